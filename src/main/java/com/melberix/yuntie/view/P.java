/*
 * Plain mutable holder for X and Y coordinates plus a radius.
 */
package com.melberix.yuntie.view;

public class P {
    public float X;
    public float Y;
    public float radius;


    public P() {
    }
}

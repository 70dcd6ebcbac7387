/*
 * View contract for selecting a part by id and setting a visibility value.
 */
package com.melberix.yuntie.ui.parts.view;

public interface PartsView {

    void selectPart(String id);

    void hideOrShow(int visibility);

}

package com.melberix.yuntie.bean;

/**
 * Server command score_add: the points just added.
 */
public class ScoreBean {
    private int score;

    public int getScore() {
        return score;
    }
}

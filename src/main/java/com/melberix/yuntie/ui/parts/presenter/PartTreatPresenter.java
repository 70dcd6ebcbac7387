/*
 * Presenter contract for body-part clicks, identified by view id, and for teardown through
 * onDestory.
 */
package com.melberix.yuntie.ui.parts.presenter;

public interface PartTreatPresenter {
    void onClick(int id);

    void onDestory();
}

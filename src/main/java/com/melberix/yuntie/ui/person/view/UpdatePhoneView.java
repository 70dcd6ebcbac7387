/*
 * Declares progress methods itself rather than extending BaseView, plus two code callbacks.
 */
package com.melberix.yuntie.ui.person.view;

public interface UpdatePhoneView {
    void showProgress();

    void hideProgress();

    void setCode(String code);

    void successCode();
}

/*
 * Callbacks a phone-binding screen receives for progress, binding-login outcome and verification
 * codes.
 */
package com.melberix.yuntie.ui.login.view;

public interface BindPhoneView {
    void showProgress();

    void hideProgress();

    void onBindingLoginSuccess();

    void onBindingLoginFailure(int code, String msg);

    void successCode();

    void setCode(String c);
}

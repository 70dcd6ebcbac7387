package com.melberix.yuntie.ui.login.presenter;

import java.util.Map;

/**
 * Bind-phone screen: SMS code, and binding (or skipping it) to finish a third-party login.
 */
public interface BindPhonePresenter {
    void onClick(int id, Map<String, String> params);

    void bindingLogin(Map<String, String> params);
}

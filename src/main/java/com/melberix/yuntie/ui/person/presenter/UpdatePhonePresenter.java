/*
 * Phone change actions: request a code, submit the new number, release the SMS receiver.
 */
package com.melberix.yuntie.ui.person.presenter;

import java.util.Map;

public interface UpdatePhonePresenter {
    void onClick(int id, Map<String, String> params);

    void updatephone(Map<String, String> body, String phone);

    void unRegister();
}

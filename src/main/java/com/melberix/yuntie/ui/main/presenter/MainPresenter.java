/*
 * Declares the main screen's presenter operations: switching tabs through a FragmentManager,
 * loading app, member and socket data, forwarding permission results, and teardown.
 */
package com.melberix.yuntie.ui.main.presenter;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

public interface MainPresenter {
    void setTabSelection(final int index, FragmentManager fm);


    void checkAppInfo();

    void getMemberconfig();

    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    void getSocketInfo();

    void onDestroy();

    void unRegister();
}

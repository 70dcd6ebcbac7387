/*
 * Callbacks a main screen offers to show one of four fragments, open another activity by class,
 * and close the app.
 */
package com.melberix.yuntie.ui.main.view;

import android.support.v4.app.Fragment;

public interface MainView {

    void selectIndex(Fragment fragment);//首页

    void selectDisease(Fragment fragment);//疾病

    void selectAcupuncture(Fragment fragment);//穴位

    void selectPersonal(Fragment fragment);//个人

    void openActivity(Class<?> clazz);

    void closeApp(int code);
}

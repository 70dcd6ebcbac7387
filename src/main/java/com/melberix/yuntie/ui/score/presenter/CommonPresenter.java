/*
 * Common entry point that runs the action chosen by Type with string params.
 */
package com.melberix.yuntie.ui.score.presenter;

import com.melberix.yuntie.ui.score.Type;

import java.util.Map;

public interface CommonPresenter {

    void operate(Map<String,String> params, Type type);
}

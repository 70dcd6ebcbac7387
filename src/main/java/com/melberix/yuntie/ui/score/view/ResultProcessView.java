/*
 * Callbacks for a view that reports results per Type and toggles a progress indicator.
 */
package com.melberix.yuntie.ui.score.view;

import com.melberix.yuntie.ui.score.Type;

public interface ResultProcessView {
    void loadSuccess(Object object, Type type);

    void showProgress();

    void hideProgress();

    void loadFail(Type type);
}

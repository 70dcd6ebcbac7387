/*
 * Callbacks for a view that is told only of success or failure per Type.
 */
package com.melberix.yuntie.ui.score.view;

import com.melberix.yuntie.ui.score.Type;

public interface ResultView {
    void loadSuccess(Object object, Type type);

    void loadFail(Type type);
}

/*
 * Presenter contract for click handling and a face/back switch given as a RadioGroup.
 */
package com.melberix.yuntie.ui.parts.presenter;

import android.widget.RadioGroup;

public interface PartsPresenter {
    void onClick(int id);

    void onChangeFaceOrBack(RadioGroup group);
}

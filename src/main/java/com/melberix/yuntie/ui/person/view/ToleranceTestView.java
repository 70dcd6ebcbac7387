/*
 * Success-only callbacks for a tolerance test screen, with no failure callback; it does not extend
 * BaseView.
 */
package com.melberix.yuntie.ui.person.view;

import com.melberix.yuntie.bean.AcuLibraryBean;
import com.melberix.yuntie.bean.ToleranceBean;

public interface ToleranceTestView {
    void getToleranceAcuSuccess(AcuLibraryBean.DataBean dataBean);

    void postToleranceSuccess(ToleranceBean.ValueBean valueBean);
}

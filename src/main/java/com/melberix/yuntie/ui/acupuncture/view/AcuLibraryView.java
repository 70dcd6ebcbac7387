/*
 * Receives either the loaded library programs or a notice that loading failed.
 */
package com.melberix.yuntie.ui.acupuncture.view;

import com.melberix.yuntie.bean.AcuLibraryBean;

import java.util.List;

public interface AcuLibraryView {

    void getSystemAcuSuccess(List<AcuLibraryBean.DataBean> list);
    void getSystemAcuFail();



}

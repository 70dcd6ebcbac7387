/*
 * Presenter contract for custom stimulation: one click handler and three methods that fill default
 * option lists.
 */
package com.melberix.yuntie.ui.acupuncture.presenter;

public interface AcuCustomPresenter {

    void onClick(int id);

    /**
     * 设置默认脉宽
     */
    void setDefaultPulseWidth();

    /**
     * 设置默认脉冲频率
     */
    void setDefaultFrequency();

    /**
     * 设置默认间歇
     */
    void setDefaultStall();



}

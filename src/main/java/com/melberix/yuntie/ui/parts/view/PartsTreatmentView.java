/*
 * Callback the presenter uses to highlight a part by view position and part id.
 */
package com.melberix.yuntie.ui.parts.view;

public interface PartsTreatmentView {

    void selectPart(String viewPosition, String id);

}

/*
 * Receives the chosen waveform number and the three option lists for display.
 */
package com.melberix.yuntie.ui.acupuncture.view;

import java.util.ArrayList;

public interface AcuCustomView {
    void setWaveForm(int id);

    void setUIPluse(ArrayList<Integer> list);

    void setUIfrequency(ArrayList<Integer>list);

    void setUIStall(ArrayList<Integer>list);

}

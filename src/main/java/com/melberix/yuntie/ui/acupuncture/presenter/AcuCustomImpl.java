/*
 * Supplies the custom-stimulation screen with its waveform choice and its option lists. Each
 * setDefault method builds a new list of integers and passes it to the view. onClick turns a
 * tapped layout id into a waveform number. The three list fields are replaced on every call, and
 * the methods can be called in any order.
 */
package com.melberix.yuntie.ui.acupuncture.presenter;

import android.content.Context;

import com.melberix.yuntie.R;
import com.melberix.yuntie.ui.acupuncture.view.AcuCustomView;

import java.util.ArrayList;

public class AcuCustomImpl implements AcuCustomPresenter {

    private Context context;
    private AcuCustomView mView;

    private ArrayList<Integer> pluseList;
    private ArrayList<Integer> frequencyList;
    private ArrayList<Integer> stallList;

    public AcuCustomImpl(Context context, AcuCustomView mView) {
        this.context = context;
        this.mView = mView;
    }

    @Override
    public void onClick(int id) {
        // Ids other than the three wave layouts do nothing.
        switch (id) {
            case R.id.linear_hand_wave_1:
                mView.setWaveForm(1);
                break;
            case R.id.linear_hand_wave_2:
                mView.setWaveForm(2);
                break;
            case R.id.linear_hand_wave_3:
                mView.setWaveForm(3);
                break;
        }
    }

    @Override
    public void setDefaultPulseWidth() {
        pluseList = new ArrayList<>();
        // Counts from 0 through 1000 inclusive in steps of 50, giving 21 entries: 0, 50, 100, ...,
        // 1000.
        for (int i = 0; i <= 1000; i = i + 50) {
            pluseList.add(i);
        }
        mView.setUIPluse(pluseList);
    }

    /**
     * 默认显示脉冲频率
     */
    @Override
    public void setDefaultFrequency() {
        frequencyList = new ArrayList<>();
        // Adds 0 to 199 one by one (200 entries), then 200 to 1000 in steps of 50 (17 entries),
        // for 217 in all; 200 appears once because this loop stops at 199.
        for (int i = 0; i < 200; i++) {
            frequencyList.add(i);
        }
        for (int j = 200; j <= 1000; j = j + 50) {
            frequencyList.add(j);
        }
        mView.setUIfrequency(frequencyList);
    }

    @Override
    public void setDefaultStall() {
        stallList = new ArrayList<>();
        // Adds 0 through 20, which is 21 entries.
        for (int i = 0; i < 21; i++) {
            stallList.add(i);
        }
        mView.setUIStall(stallList);
    }
}

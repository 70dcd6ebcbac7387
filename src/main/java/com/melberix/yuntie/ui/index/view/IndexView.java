/*
 * Display contract for a screen, made up mostly of setters that push progress, countdown, level,
 * time, battery and Bluetooth state into its widgets, plus a single getter that reads the current
 * progress back.
 */
package com.melberix.yuntie.ui.index.view;

public interface IndexView {
    String BT_STATUS = "Bluetooth_status";
    String DESTROY = "onDestroy";

    void setGrade(int progress, int colorId);

    void setOnOff(int imgId);

    void setPart();

    void setCountDown(String timeSpan);

    void setLevel(int colorId, String text);   //换级

    void setChangeData();

    void setTime(String time, int imgId, String colorId);

    void setPower(int power);

    void setBatteryVisible();

    int getprogress();

    void setMaxprogress(int steplenth);

    void setBTConnectedStatus();

    void setBTNotConnectedStatus();
}

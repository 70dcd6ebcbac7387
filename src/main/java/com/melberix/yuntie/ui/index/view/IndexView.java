package com.melberix.yuntie.ui.index.view;

/**
 * Screen-update contract for the index view; BT_STATUS and DESTROY are string constants that every
 * implementer can use.
 */
public interface IndexView {
    String BT_STATUS = "Bluetooth_status";
    String DESTROY = "onDestroy";

    void setGrade(int grade, int runfor);

    void setOnOff(int connected);

    void setPart();

    void setCountDown(String yu_shi_duration);

    void setLevel(int level_num, String level_img);   //换级

    void setChangeData();

    void setTime(String time, int part_num, String part_img);

    void setPower(int power);

    void setBatteryVisible();

    int getprogress();

    void setMaxprogress(int t);

    void setBTConnectedStatus();

    void setBTNotConnectedStatus();
}

/*
 * Splits device use into segments by intensity. The first message starts a segment. A later
 * message with a different qiangDu closes the segment, sends it over the socket session as a
 * '#'-joined record, and starts a new segment, but only when a login token is stored. report is
 * synchronized, so the segment fields change together.
 */
package com.melberix.yuntie.ui.index.presenter;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.melberix.yuntie.bean.DeviceMessage;
import com.melberix.yuntie.socketclient.SessionManager;
import com.melberix.yuntie.utils.DateUtils;
import com.melberix.yuntie.utils.JStringKit;
import com.melberix.yuntie.utils.ParamsUtils;
import com.melberix.yuntie.utils.SPUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 登陆用户上报使用记录
 */

public class UserReportBLL {
    private Context mContext;
    /**
     * The message that opened the current segment. Its intensity and battery, not those of the
     * newer message, go into the submitted record.
     */
    private DeviceMessage mDeviceMessage;
    private String mStartTime;
    private String mEndTime;
    /**
     * 运行模式
     */
    private int mRunType;
    /**
     * 舒适模式
     */
    private int mFeelType;


    public UserReportBLL(Context context) {
        // Both times start at construction, so neither is null before the first report.
        mStartTime = DateUtils.getCurrentTime();
        mEndTime = DateUtils.getCurrentTime();
        mContext = context;
    }

    /**
     * 强度改变时更新记录
     */
    public synchronized void report(DeviceMessage deviceMessage, int runType) {
        // The first call only records the baseline and sends nothing.
        if (mDeviceMessage == null) {
            mDeviceMessage = deviceMessage;
            mStartTime = DateUtils.getCurrentTime();
            mRunType = runType;
        } else if (deviceMessage.getQiangDu() != mDeviceMessage.getQiangDu()) {
            // 登录了
            String token = SPUtil.getString(mContext, "token", "");

            // When a token is present, an intensity change submits the finished segment and starts a
            // new one from now. Without a token nothing changes, so the old message stays the baseline.
            if (!JStringKit.isEmpty(token)) {
                mEndTime = DateUtils.getCurrentTime();
                // Uses the run type stored when the segment opened, so the record describes the
                // segment that just ended.
                submitRecord(mDeviceMessage, mStartTime, mEndTime, mDeviceMessage.getAddress(), mRunType);
                mStartTime = DateUtils.getCurrentTime();
                mDeviceMessage = deviceMessage;
                mRunType = runType;
            }
        }

    }

    /**
     * 通过 socket 上报
     */
    private void submitRecord(DeviceMessage deviceMessage, String startTime, String endTime, String mac,
                              int num) {

        // Fields in order are user_id, part_id, sick_id, the intensity twice, battery, mac, run
        // type, acu_id, start time and end time. Missing part, sick and acu ids default to "1".
        // For example, user 7 at intensity 3 with battery 80 gives "7#1#1#3#3#80#...".
        String dataStr = SPUtil.getString(mContext, "user_id", "") + "#" + SPUtil.getString(mContext, "part_id", "1") + "#"
                + SPUtil.getString(mContext, "sick_id", "1") + "#" +
                deviceMessage.getQiangDu() + "#" + deviceMessage.getQiangDu() +
                "#" + deviceMessage.getBattery() + "#" + mac + "#" +
                num + "#" + SPUtil.getString(mContext, "acu_id", "1") + "#" + DateUtils.data(startTime) + "#" + DateUtils.data(endTime);

        String log = ParamsUtils.UserReportLog(dataStr, mContext);

        SessionManager.getInstance().writeToServer(log, mContext);
    }

    /**
     * 时间间隔不少于10秒 time1<time2
     */
    private static boolean dateCompare(String time1, String time2) {
        try {
            SimpleDateFormat myFormatter = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            Date begin = myFormatter.parse(time1);
            Date end = myFormatter.parse(time2);
            // The difference is in whole seconds. For example, 12:00:00 to 12:00:09 gives 9 and
            // returns false, while 12:00:10 gives 10 and returns true. Reversed times give a
            // negative number and return false, and so does a parse failure.
            long between = (end.getTime() - begin.getTime()) / (1000);
            if (between >= 10) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    private String getInfo() {
        String imei;
        try {
            // Reads IMEI, subscriber ID, model, brand and line number only to log them. The return
            // value is the IMEI alone.
            TelephonyManager mTm = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            imei = mTm.getDeviceId();
            String ismi = mTm.getSubscriberId();
            String mtype = Build.MODEL; // 手机型号
            String mtyb = Build.BRAND;//手机品牌
            String numer = mTm.getLine1Number(); // 手机号码，有的可得，有的不可得
            Log.i("UserReportBLL", "手机IMEI号：" + imei + "手机IESI号：" + ismi + "手机型号：" + mtype
                    + "手机品牌：" + mtyb + "手机号码" + numer);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as a SecurityException when the phone-state permission is
            // missing, makes the method return this fixed fallback instead of the IMEI.
            imei = "000000000000000";
        }
        return imei;
    }
}

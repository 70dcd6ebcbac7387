/*
 * Builds request parameters for server calls in two forms. Map-returning methods hold form fields
 * under the server's key names, and some fields are left out when empty or zero. String-returning
 * methods fill an AcuLibraryBean.DataBean or SocketParamsBean with an action name and message id.
 * They serialize it with Gson, then AES-encrypt the JSON with the swoole_secretkey string read
 * from SPUtil. Every call builds fresh objects, and no state is kept between calls.
 */
package com.melberix.yuntie.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.melberix.yuntie.bean.AcuLibraryBean;
import com.melberix.yuntie.bean.SocketParamsBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParamsUtils {

    /**
     * Maps the four share inputs onto the keys title, targetUrl, summary and imageUrl; null inputs
     * are stored as null values.
     */
    public static HashMap<String, Object> shareContent(String shareTitle, String shareDesp, String shareUrl, String shareHeadUrl) {

        HashMap<String, Object> paramsMap = new HashMap<>();

        paramsMap.put("title", shareTitle);
        paramsMap.put("targetUrl", shareUrl);
        paramsMap.put("summary", shareDesp);
        paramsMap.put("imageUrl", shareHeadUrl);
        return paramsMap;
    }

    public static HashMap<String, Object> thirdSina(String access_token, String uid) {
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("access_token", access_token);
        paramsMap.put("uid", uid);
        return paramsMap;
    }

    public static HashMap<String, Object> thirdQQ(String access_token, String openid) {
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("access_token", access_token);
        paramsMap.put("openid", openid);
        return paramsMap;
    }

    /**
     * account_id and type are always present. code, phone and no_binding are added only when they
     * are not the empty string. For example, code "" with no_binding "1" gives a map with
     * account_id, type and no_binding only. Callers must pass "" rather than null for these three,
     * since equals is called on them.
     */
    public static Map<String, String> BindPhone(String account_id, String type, String code, String phone, String no_binding) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("account_id", account_id);
        paramsMap.put("type", type);
        // code和phone可能是空字符串
        if (!code.equals("")) {
            paramsMap.put("code", code);
        }
        if (!phone.equals("")) {
            paramsMap.put("phone", phone);
        }
        if (!no_binding.equals("")) {
            paramsMap.put("no_binding", no_binding);
        }
        return paramsMap;
    }

    /**
     * Both keys are always put, even when a value is null or empty.
     */
    public static Map<String, String> UpdatePhone(String phone, String code) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("code", code);
        paramsMap.put("phone", phone);
        return paramsMap;
    }

    /**
     * The four pulse settings are passed through as strings, unchanged.
     */
    public static Map<String, String> addCollection(String name, String pulsewidth, String waveform, String pulserate) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("name", name);
        paramsMap.put("pulsewidth", pulsewidth);
        paramsMap.put("waveform", waveform);
        paramsMap.put("pulserate", pulserate);
        return paramsMap;
    }

    public static Map<String, String> ToleranceParams(String data) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("data", data);
        return paramsMap;
    }

    /**
     * Zero means "not given": AcuParams(0, 2) yields only {type=2}, and AcuParams(0, 0) yields an
     * empty map.
     */
    public static Map<String, String> AcuParams(int id, int type) {
        Map<String, String> paramsMap = new HashMap<>();
        if (id != 0) {
            paramsMap.put("id", "" + id);
        }
        if (type != 0) {
            paramsMap.put("type", "" + type);
        }
        return paramsMap;
    }

    /**
     * id is dropped when it equals "" and must not be null. The three region ids are dropped when
     * null or empty via TextUtils. The other fields always go in under bracketed keys, and
     * county_id is sent under address[area_id].
     */
    public static Map<String, String> NewAddress(String id, String name, String phone, String province_id, String city_id, String county_id, String address, String zipcode) {
        Map<String, String> paramsMap = new HashMap<>();
        if (!id.equals("")) {
            paramsMap.put("id", id);
        }
        paramsMap.put("address[name]", name);
        paramsMap.put("address[phone]", phone);
        if (!TextUtils.isEmpty(province_id)) {
            paramsMap.put("address[province_id]", province_id);
        }
        if (!TextUtils.isEmpty(city_id)) {
            paramsMap.put("address[city_id]", city_id);
        }
        if (!TextUtils.isEmpty(county_id)) {
            paramsMap.put("address[area_id]", county_id);
        }
        paramsMap.put("address[address]", address);
        paramsMap.put("address[zip_code]", zipcode);
        return paramsMap;
    }


    /**
     * 穴位库上传的参数封装--------获取穴位列表
     */
    public static String KeepAcuParams(String action, int msgid, int id, Context mContext) {
        // Only action, msgId and id are set on the bean before Gson turns it into the JSON that
        // gets encrypted.
        AcuLibraryBean.DataBean dataBean = new AcuLibraryBean.DataBean();
        dataBean.setAction(action);
        dataBean.setMsgId(msgid);
        dataBean.setId(id);
        String json = new Gson().toJson(dataBean);
        // The key is read from SPUtil on each call, so a newly stored key applies from the next
        // call on.
        String params = AES.encrypt(json, SPUtil.getString(mContext, "swoole_secretkey", ""));
        return params;
    }

    /**
     * 穴位库上传的参数封装--------获取穴位使用记录
     */
    public static String UserAcuLog(int therapy_id, Context mContext) {
        // Fixed action use_log, message id 3 and type system; only therapy_id varies between
        // calls.
        AcuLibraryBean.DataBean dataBean = new AcuLibraryBean.DataBean();
        dataBean.setAction("use_log");
        dataBean.setMsgId(3);
        dataBean.setTherapy_id(therapy_id);
        dataBean.setType("system");
        String json = new Gson().toJson(dataBean);
        String params = AES.encrypt(json, SPUtil.getString(mContext, "swoole_secretkey", ""));
        return params;
    }

    /**
     * 上报数据封装
     */
    public static String UserReportLog(String use_data, Context mContext) {
        // Message id 4 with action userecordreport; use_data is placed in the bean as a ready-made
        // string.
        SocketParamsBean dataBean = new SocketParamsBean();
        dataBean.setAction("userecordreport");
        dataBean.setMsgId(4);
        dataBean.setUse_data(use_data);
        LogUtil.e("tag", "上报数据：" + new Gson().toJson(dataBean));
        String params = AES.encrypt(new Gson().toJson(dataBean), SPUtil.getString(mContext, "swoole_secretkey", ""));
        return params;
    }

    /**
     *
     * 目的是判断是否是最新版本
     * @param msgid             请求的消息号 +
     * @param type              请求类型： app 服务器的版本号 + version_num APP的版本号 + firmware_revision固件编号 +
     * @param mac               固件mac地址
     * @param firmwarenum      固件编号
     * */
    public static String AppnoticeParams(int msgid, String type, String versionnum, String[] firmwarenum, String[] mac, Context mContext) {
        // For type version_num, the bean carries the app version and phone type "2". Any other
        // type instead carries a grep list that pairs firmwarenum[i] with mac[i].
        SocketParamsBean dataBean = new SocketParamsBean();
        dataBean.setAction("notice");
        dataBean.setMsgId(msgid);
        dataBean.setType(type);
        List<SocketParamsBean.GrepBean> mList = new ArrayList<>();
        if (type.equals("version_num")) {
            dataBean.setNum(versionnum);
            dataBean.setPhoneType("2");
        } else {
            // mac must be at least as long as firmwarenum, or mac[i] throws
            // ArrayIndexOutOfBoundsException; extra mac entries are ignored.
            for (int i = 0; i < firmwarenum.length; i++) {
                SocketParamsBean.GrepBean valueBean = new SocketParamsBean.GrepBean();
                valueBean.setNum(firmwarenum[i]);
                valueBean.setMac(mac[i]);
                mList.add(valueBean);
            }
            // An empty firmwarenum array still sets a grep list, just an empty one.
            dataBean.setGrep(mList);
        }
        LogUtil.e("tag", "版本更新：" + new Gson().toJson(dataBean));
        String json = new Gson().toJson(dataBean);
        String params = AES.encrypt(json, SPUtil.getString(mContext, "swoole_secretkey", ""));
        return params;
    }

    /**
     * Unlike the other methods, this one is an instance method and returns the bean list rather
     * than encrypted text.
     */
    public List<SocketParamsBean.GrepBean> initBean(String... contents){
        List<SocketParamsBean.GrepBean> valueBeanList = new ArrayList<>();
        // Arguments are read as num, mac pairs: ("n1","m1","n2","m2") gives two beans. An odd
        // count drops the last value, since 5 / 2 is 2.
        for (int i = 0;i < contents.length / 2;i++){
            SocketParamsBean.GrepBean valueBean = new SocketParamsBean.GrepBean();
            valueBean.setNum(contents[i * 2]);
            valueBean.setMac(contents[i * 2 + 1]);
            valueBeanList.add(valueBean);
        }
        return valueBeanList;
    }

    /**
     * 记录手机登录信息
     */
    public static String PhoneLoginInfo(Context mContext) {
        SocketParamsBean dataBean = new SocketParamsBean();
        dataBean.setAction("tcp_log");
        dataBean.setMsgId(7);
        // Converted to a string because the bean field holds text.
        dataBean.setVersion_num(AndroidUtil.getVersionCode(mContext)+"");
        dataBean.setType("2");
        // Screen size is sent as width x height in pixels, e.g. "1080x1920".
        dataBean.setScreen(AndroidUtil.getScreenWidth(mContext)+"x"+AndroidUtil.getScreenHeight(mContext));
        // The channel comes from the application's manifest meta-data, read through AndroidUtil.
        dataBean.setChannel(AndroidUtil.getMetaData(mContext,"UMENG_CHANNEL"));
        dataBean.setOs(Build.VERSION.RELEASE);
        dataBean.setModel(Build.MODEL);
        LogUtil.e("tag", "记录用户登录时的设备信息：" + new Gson().toJson(dataBean));
        String params = AES.encrypt(new Gson().toJson(dataBean), SPUtil.getString(mContext, "swoole_secretkey", ""));
        return params;
    }
    /**
     * 用户意见反馈
     */
    public static String UserFeedBack(String contents, String contact, Context mContext) {
        SocketParamsBean dataBean = new SocketParamsBean();
        dataBean.setAction("feedback");
        dataBean.setMsgId(8);
        dataBean.setContent(contents);
        // contact is optional and left unset when null or empty, while contents is always set.
        if (!TextUtils.isEmpty(contact)) {
            dataBean.setContact(contact);
        }
        LogUtil.e("tag", "意见反馈：" + new Gson().toJson(dataBean));
        String params = AES.encrypt(new Gson().toJson(dataBean), SPUtil.getString(mContext, "swoole_secretkey", ""));
        return params;
    }

    /**
     * 测试推动
     */
    public static String Test(String type, Context mContext) {
        // Only action auto_test and type are set; no message id is put on this bean.
        SocketParamsBean dataBean = new SocketParamsBean();
        dataBean.setAction("auto_test");
        dataBean.setType(type);
        LogUtil.e("tag", "测试推动：" + new Gson().toJson(dataBean));
        String params = AES.encrypt(new Gson().toJson(dataBean), SPUtil.getString(mContext, "swoole_secretkey", ""));
        return params;
    }

    /**
     * 重命名
     */
    public static String Devicename(String mac, String name, Context mContext) {
        SocketParamsBean dataBean = new SocketParamsBean();
        dataBean.setAction("yuntie_rename");
        // Rename, connect and upgrade log all use message id 10 and are told apart by their action
        // string.
        dataBean.setMsgId(10);
        dataBean.setName(name);
        dataBean.setMac(mac);
        String params = AES.encrypt(new Gson().toJson(dataBean), SPUtil.getString(mContext, "swoole_secretkey", ""));
        return params;
    }

    /**
     * 设备连接
     */
    public static String DeviceConnet(String mac, String name, String model, String firmware_revision, Context mContext) {
        SocketParamsBean dataBean = new SocketParamsBean();
        dataBean.setAction("yuntie_connec");
        dataBean.setMsgId(10);
        dataBean.setName(name);
        dataBean.setMac(mac);
        dataBean.setModelStr(model);
        dataBean.setFirmware_revision(firmware_revision);
        String params = AES.encrypt(new Gson().toJson(dataBean), SPUtil.getString(mContext, "swoole_secretkey", ""));
        return params;
    }

    /**
     * 设备升级成功记录升级日志
     */
    public static String DeviceUpgradeLog(String type, String mac, String old_version, String new_version, Context mContext) {
        SocketParamsBean dataBean = new SocketParamsBean();
        dataBean.setAction("upgrade_log");
        dataBean.setMsgId(10);
        dataBean.setType(type);
        // mac is left unset when it equals "", and it must not be null.
        if (!mac.equals("")) {
            dataBean.setMac(mac);
        }
        dataBean.setOld_version(old_version);
        dataBean.setNew_version(new_version);
        String params = AES.encrypt(new Gson().toJson(dataBean), SPUtil.getString(mContext, "swoole_secretkey", ""));
        return params;
    }


    /**
     * 传递和接收推广状态的参数封装
     */
    public static String spreadParams(String type, Context mContext) {
        SocketParamsBean dataBean = new SocketParamsBean();
        dataBean.setAction("spread");
        // Type "1" uses message id 11 and any other type uses 10; type itself is sent either way
        // and must not be null.
        if (type.equals("1")) {
            dataBean.setMsgId(11);
        } else {
            dataBean.setMsgId(10);
        }
        dataBean.setType(type);
        LogUtil.e("tag", "fanhui:" + new Gson().toJson(dataBean));
        String params = AES.encrypt(new Gson().toJson(dataBean), SPUtil.getString(mContext, "swoole_secretkey", ""));
        return params;
    }
    /**
     * 上传用户信息参数的封装
     */
    public static String UpdataUserInfoParams(String nickname, int age, int sex, String job, String birthdayYear, String birthdayMday, Context mContext) {
        SocketParamsBean dataBean = new SocketParamsBean();
        dataBean.setAction("member_update");
        dataBean.setMsgId(12);
        // Sentinels mark fields to leave out: "" for the strings and -1 for age and sex. For
        // example, ("", 30, -1, "", "", "") sets only ages=30 besides action and msgId.
        if (!nickname.equals("")) {
            dataBean.setNickname(nickname);
        }
        if (age != -1) {
            dataBean.setAges(age);
        }
        if (sex != -1) {
            dataBean.setGender(sex);
        }
        if (!job.equals("")) {
            dataBean.setJobs(job);
        }
        if (!birthdayYear.equals("")) {
            dataBean.setBirthday_year(birthdayYear);
        }
        if (!birthdayMday.equals("")) {
            dataBean.setBirthday_mday(birthdayMday);
        }
        LogUtil.e("tag", "修改用户信息：" + new Gson().toJson(dataBean));
        String params = AES.encrypt(new Gson().toJson(dataBean), SPUtil.getString(mContext, "swoole_secretkey", ""));
        return params;
    }
}

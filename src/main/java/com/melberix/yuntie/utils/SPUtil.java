/*
 * Wraps one private SharedPreferences file in static put, get, remove and clear helpers, and
 * defines the key names the app stores under. Each method opens the file lazily on first use and
 * then reuses the cached handle. Every write goes through commit(), so the value is on disk when
 * the call returns. The OAuth token helpers at the end read and write the same file as the other
 * keys, using their own four key names. A few mutable static fields sit among the keys but are
 * kept only in memory.
 */
package com.melberix.yuntie.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * SharedPreferences工具类
 */
public class SPUtil {

	private static final String SP_NAME = "user";
	/**
	 * The handle shared by every method. It stays null until the first call opens it, and after
	 * that the Context passed to later calls is no longer used.
	 */
	private static SharedPreferences sp = null;

	/**
	 * Each put method follows the same pattern: open the file if needed, then write one key and
	 * commit it.
	 */
	public static void putString(Context cxt, String key, String value) {
		if (sp == null)
			initSharedPref(cxt);
		// commit() writes synchronously before returning. Its boolean success result is not passed
		// back to the caller.
		sp.edit().putString(key, value).commit();
	}

	public static String getString(Context cxt, String key, String defValue) {
		if (sp == null)
			initSharedPref(cxt);
		// Returns defValue when the key is absent. SharedPreferences throws ClassCastException if
		// the key holds a different type, for example when getString reads a key that was written
		// with putInt.
		return sp.getString(key, defValue);
	}

	public static void putInt(Context cxt, String key, int value) {
		if (sp == null)
			initSharedPref(cxt);
		sp.edit().putInt(key, value).commit();
	}

	public static int getInt(Context cxt, String key, int defValue) {
		if (sp == null)
			initSharedPref(cxt);
		return sp.getInt(key, defValue);
	}

	public static void putLong(Context cxt, String key, long value) {
		if (sp == null)
			initSharedPref(cxt);
		sp.edit().putLong(key, value).commit();
	}

	public static long getLong(Context cxt, String key, long defValue) {
		if (sp == null)
			initSharedPref(cxt);
		return sp.getLong(key, defValue);
	}

	public static void putFloat(Context cxt, String key, float value) {
		if (sp == null)
			initSharedPref(cxt);
		sp.edit().putFloat(key, value).commit();
	}

	public static float getFloat(Context cxt, String key, float defValue) {
		if (sp == null)
			initSharedPref(cxt);
		return sp.getFloat(key, defValue);
	}

	public static void putBoolean(Context cxt, String key, boolean value) {
		if (sp == null)
			initSharedPref(cxt);
		sp.edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context cxt, String key, boolean defValue) {
		if (sp == null)
			initSharedPref(cxt);
		return sp.getBoolean(key, defValue);
	}

	/**
	 * Removes every key in the file, including the uid and token entries written by
	 * writeAccessToken, because they share this file.
	 */
	public static void clear(Context cxt) {
		if (sp == null)
			initSharedPref(cxt);
		sp.edit().clear().commit();
	}

	public static void remove(Context cxt, String key) {
		if (sp == null)
			initSharedPref(cxt);
		sp.edit().remove(key).commit();
	}

	public static boolean contains(Context cxt, String key) {
		if (sp == null)
			initSharedPref(cxt);
		return sp.contains(key);
	}

	/**
	 * All methods, including the token helpers, reach the file through here. MODE_PRIVATE limits
	 * it to this app, and the name comes from SP_NAME.
	 */
	private static void initSharedPref(Context cxt) {
		sp = cxt.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	// 存储的KEY值
	public static final String IS_FIRST_USE_APP = "is_first_use_app";// 是否第一次进入应用
	public static final String USER_ID = "user_id";// 用户ID
	public static final String TOKEN = "token";// token
	public static final String USE_COUNT = "use_count";// 使用次数
	public static final String INTEGRAL = "integral";// 积分
	public static final String EXCHANGE = "exchange";// 兑换积分
	public static final String INIT_RUN_STATUS = "init_run_status";// 轮巡状态
	public static final String INIT_GEAR = "init_gear";// 设置档位
	public static final String INIT_TIMER = "init_timer";// 设置时间
	public static final String MESSAGE_COUNT = "message_count";// 消息条数

	public static final String NICKNAME = "nickname"; // 昵称
	public static final String AVATAR = "avatar"; // 头像
	public static final String GENDER = "gender"; // 性别
	public static final String JOBS = "jobs"; // 职业
	public static final String PHONE = "phone"; // 手机号
	public static final String BIRTHDAY_YEAR = "birthday_year"; // 出生年
	public static final String BIRTHDAY_MDAY = "birthday_mday"; // 出生月日
	public static final String AGE = "age"; // 年龄

	public static final String DW = "dangwei";// 档位
	public static final String StepLenth = "steplenth";// 步长
	public static final String PART_ID = "part_id"; // 设备对应的部位名称id
	public static final String PART_NAME = "part_name"; // 设备对应的部位名称
	public static final String SICK_ID = "sick_id"; // 设备对应的病症id
	public static final String SICK_NAME = "sick_name"; // 设备对应的病症名称
	public static final String ACU_ID = "acu_id"; // 设备对应的穴位id
	public static final String ACU_NAME = "acu_name"; // 设备对应的穴位名称

	/**
	 * These static fields are not persisted. They live only in memory and return to their initial
	 * values when the process restarts.
	 */
	public static String contect_device_name = "";
	public static int AcuParams = 0;

	public static boolean isToleance = false;

	public static final String FEEL_ID = "feel_id";
	public static final String FEEL_NAME = "feel_name";

	public static final String ACU_TYPE = "acu_type";

	// 用来接收推送socket：
	public static final String SOCKET_IP = "swoole_ip";
	public static final String SOCKET_PORT = "swoole_port";
	public static final String SOCKET_SECRETKRY = "swoole_secretkey";
	public static final String IF_FIRMWARE_UPDATE = "if_firmware_update";// 是否有固件的更新

	// 设置选项：
	public static final String TOGGLE_STATE_SYSTEM_MSG = "toggle_state_system_msg";// 状态消息通知开关
	public static final String TOGGLE_OPEN = "open";// 打开
	public static final String TOGGLE_CLOSE = "close";// 关闭
	public static final String TOGGLE_AUTO_COMMENT = "toggle_auto_comment";// 动态自动刷新开关
	public static final String TOGGLE_STATE_COMMENT = "toggle_state_comment";// 评论消息通知开关
	public static final String PART_VIEW_POSITION = "part_view_position";// 部位view的层级图片
	public static final String AVATAR_UPDATE_TIME = "avatar_update_time";// 头像的更新时间
	public static final String Guide_Dialog = "guide_dialog";// 引导图第一次进来的时候的dialog
	public static boolean isDeviceStatus = false;

	/**
	 * Key. 授权回调页 openId.
	 */
	private static final String KEY_UID = "uid";
	/**
	 * Key. token过期时间.
	 */
	private static final String KEY_EXPIRES_IN = "expires_in";
	/**
	 * Key. token
	 */
	private static final String KEY_ACCESS_TOKEN = "access_token";
	/**
	 * Key. 授权回调页 分享信息.
	 */
	private static final String KEY_REFRESH_TOKEN = "refresh_token";
	/**
	 * 存放token相关信息的文件
	 */
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	/**
	 * 保存 Token 对象到 SharedPreferences。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @param token
	 *            Token 对象
	 */
	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// A null context or token makes the call a silent no-op, so nothing is written.
		if (null == context || null == token) {
			return;
		}
		if (sp == null)
			initSharedPref(context);
		// One editor collects all four fields, so a single commit writes them together.
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY_UID, token.getUid());
		editor.putString(KEY_ACCESS_TOKEN, token.getToken());
		editor.putString(KEY_REFRESH_TOKEN, token.getRefreshToken());
		editor.putLong(KEY_EXPIRES_IN, token.getExpiresTime());
		editor.commit();
	}

	/**
	 * 从 SharedPreferences 读取 Token 信息。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * 
	 * @return 返回 Token 对象
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		// Returns null only for a null context. Otherwise it always returns a new token object,
		// even if nothing was ever saved.
		if (null == context) {
			return null;
		}
		Oauth2AccessToken token = new Oauth2AccessToken();
		if (sp == null)
			initSharedPref(context);
		// Missing entries come back as empty strings and an expiry of 0. Callers therefore have to
		// inspect the fields, because a null check alone does not show whether a token was saved.
		token.setUid(sp.getString(KEY_UID, ""));
		token.setToken(sp.getString(KEY_ACCESS_TOKEN, ""));
		token.setRefreshToken(sp.getString(KEY_REFRESH_TOKEN, ""));
		token.setExpiresTime(sp.getLong(KEY_EXPIRES_IN, 0));
		return token;
	}

}

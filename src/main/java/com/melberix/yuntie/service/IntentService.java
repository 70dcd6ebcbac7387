/*
 * Receives push-SDK callbacks, sends a feedback report for each transmitted message, and turns the
 * message's JSON payload into navigation. Depending on msgType, the payload either brings
 * MainActivity to the front or opens WebviewActivity with a comment id. Every callback stores the
 * latest Context in a field, which the payload handler later uses to look up the foreground
 * activity. Data flows from onReceiveMessageData to sendMessage to analyticalData within the same
 * callback. Command results are dispatched by action code to a tag-result logger or a feedback
 * logger, and both only write to the log.
 */
package com.melberix.yuntie.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.melberix.yuntie.ui.main.MainActivity;
import com.melberix.yuntie.ui.webview.WebviewActivity;
import com.melberix.yuntie.utils.AndroidUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class IntentService extends GTIntentService {
    private static int cnt = 0;
    private static final String TAG = "GetuiSdkDemo";
    /**
     * Holds the latest Context handed to any callback and is null until the first one arrives.
     * While it is null, analyticalData cannot name the foreground activity and so always starts
     * MainActivity for the types that use it.
     */
    private Context context;

    public void onReceiveServicePid(Context context, int pid) {
        this.context = context;
    }

    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        this.context = context;
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        // Reports the message back to the push service by task id and message id with a fixed
        // action id; the boolean outcome is only logged.
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        StringBuilder sb = new StringBuilder();
        sb.append("call sendFeedbackMessage = ");
        sb.append(result ? "success" : "failed");
        Log.d(TAG, sb.toString());
        sb = new StringBuilder();
        sb.append("onReceiveMessageData -> appid = ");
        sb.append(appid);
        sb.append("\ntaskid = ");
        sb.append(taskid);
        sb.append("\nmessageid = ");
        sb.append(messageid);
        sb.append("\npkg = ");
        sb.append(pkg);
        sb.append("\ncid = ");
        sb.append(cid);
        Log.d(TAG, sb.toString());
        // A message without payload is logged and goes no further; otherwise the bytes are decoded
        // with the platform default charset before parsing.
        if (payload == null) {
            Log.e(TAG, "receiver payload = null");
        } else {
            String data = new String(payload);
            Log.d(TAG, "receiver payload = " + data);
            sendMessage(data, 0);
        }

        Log.d(TAG, "----------------------------------------------------------------------------------------------");
    }

    public void onReceiveClientId(Context context, String clientid) {
        this.context = context;
        StringBuilder sb = new StringBuilder();
        sb.append("onReceiveClientId -> clientid = ");
        sb.append(clientid);
        Log.e(TAG, sb.toString());
    }

    public void onReceiveOnlineState(Context context, boolean online) {
        this.context = context;
    }

    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        this.context = context;
        StringBuilder sb = new StringBuilder();
        sb.append("onReceiveCommandResult -> ");
        sb.append(cmdMessage);
        Log.d(TAG, sb.toString());

        // The action code picks the concrete message subclass to cast to; any other action is only
        // logged above.
        int action = cmdMessage.getAction();

        if (action == 10009) {
            setTagResult((SetTagCmdMessage) cmdMessage);
        } else if (action == 10006) {
            feedbackResult((FeedbackCmdMessage) cmdMessage);
        }
    }

    /**
     * Parses the decoded payload and starts an activity from this service. title, body, msgType
     * and data must all be present, because getString throws JSONException for a missing key and
     * the catch below then drops the whole message without navigating.
     */
    private void analyticalData(String data) {
        try {
            String currentActiivty = "";
            // Without a stored context the name stays empty, which never ends with MainActivity,
            // so the MainActivity branches below always start it.
            if (context != null) {
                currentActiivty = AndroidUtil.getCurrentActivity(context);
            }
            JSONObject jo = new JSONObject(data);
            jo.getString("title");
            jo.getString("body");
            String msgType = jo.getString("msgType");
            // data is read as text and parsed again, so it must hold a JSON object even for
            // message types that ignore its contents.
            JSONObject jo_in = new JSONObject(jo.getString("data"));
            // Only the four msgType values below cause any action; any other type is parsed and
            // then ignored.
            if (msgType.equals("general_message")) {
                // Skips the launch when the foreground activity's name already ends with
                // MainActivity, so a visible MainActivity is not started again.
                if (!currentActiivty.endsWith("MainActivity")) {
                    Intent intent = new Intent(getBaseContext(), MainActivity.class);
                    // NEW_TASK is required to start an activity from a service context; CLEAR_TOP
                    // reuses an existing MainActivity and removes the activities above it in its
                    // task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getApplication().startActivity(intent);
                }
            } else if (msgType.equals("member_message")) {
                jo_in.getString("id");
            } else if (msgType.equals("timed_expire")) {
                // Requires expire_time to be present, then behaves like general_message.
                jo_in.getString("expire_time");
                if (!currentActiivty.endsWith("MainActivity")) {
                    Intent intent = new Intent(getBaseContext(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getApplication().startActivity(intent);
                }
            } else if (msgType.equals("health_evaluate")) {
                // Opens the web view whatever activity is in front, unlike the MainActivity
                // branches. For example, data {"id":"42"} gives the extra health_comment_id "42"
                // together with come_where 1.
                String comment_id = jo_in.getString("id");
                Intent intent = new Intent(getBaseContext(), WebviewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("health_comment_id", comment_id);
                intent.putExtra("come_where", 1);

                getApplication().startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Logs the outcome of a tag-setting command by mapping the SDK result code to a Chinese
     * description; nothing else reacts to it.
     */
    private void setTagResult(SetTagCmdMessage setTagCmdMsg) {
        String sn = setTagCmdMsg.getSn();
        String code = setTagCmdMsg.getCode();

        // Default text, kept for any code the switch does not list, for example 20007.
        String text = "设置标签失败, 未知异常";
        // code must be a decimal integer string; otherwise Integer.valueOf throws
        // NumberFormatException, and nothing in this class catches it.
        switch (Integer.valueOf(code).intValue()) {
            case 0:
                text = "设置标签成功";
                break;
            case 20001:
                text = "设置标签失败, tag数量过大, 最大不能超过200个";
                break;
            case 20002:
                text = "设置标签失败, 频率过快, 两次间隔应大于1s且一天只能成功调用一次";
                break;
            case 20003:
                text = "设置标签失败, 标签重复";
                break;
            case 20004:
                text = "设置标签失败, 服务未初始化成功";
                break;
            case 20005:
                text = "设置标签失败, 未知异常";
                break;
            case 20006:
                text = "设置标签失败, tag 为空";
                break;
            case 20008:
                text = "还未登陆成功";
                break;
            case 20009:
                text = "该应用已经在黑名单中,请联系售后支持!";
                break;
            case 20010:
                text = "已存 tag 超过限制";
                break;
            default:
                break;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("settag result sn = ");
        sb.append(sn);
        sb.append(", code = ");
        sb.append(code);
        sb.append(", text = ");
        sb.append(text);
        Log.d(TAG, sb.toString());
    }

    /**
     * Logs every field of a feedback command result; no other state changes.
     */
    private void feedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
        String appid = feedbackCmdMsg.getAppid();
        String taskid = feedbackCmdMsg.getTaskId();
        String actionid = feedbackCmdMsg.getActionId();
        String result = feedbackCmdMsg.getResult();
        long timestamp = feedbackCmdMsg.getTimeStamp();
        String cid = feedbackCmdMsg.getClientId();

        StringBuilder sb = new StringBuilder();
        sb.append("onReceiveCommandResult -> appid = ");
        sb.append(appid);
        sb.append("\ntaskid = ");
        sb.append(taskid);
        sb.append("\nactionid = ");
        sb.append(actionid);
        sb.append("\nresult = ");
        sb.append(result);
        sb.append("\ncid = ");
        sb.append(cid);
        sb.append("\ntimestamp = ");
        sb.append(timestamp);
        Log.d(TAG, sb.toString());
    }

    /**
     * Called from onReceiveMessageData with the decoded payload, which is passed straight to
     * analyticalData.
     */
    private void sendMessage(String data, int what) {
        analyticalData(data);

    }

}

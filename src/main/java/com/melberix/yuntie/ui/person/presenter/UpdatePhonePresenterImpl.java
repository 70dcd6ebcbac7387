/*
 * Handles changing the member's phone number: a click on the get-code view posts an SMS code
 * request, and updatephone submits the new number. Before the code request is sent, a receiver for
 * incoming SMS is registered so that the code can be read from the message and filled into the
 * view. The receiver is released when the request fails, when a code is extracted, or when
 * unRegister is called from outside. Any successful update response finishes the activity, but the
 * phone is stored only when status is 1.
 */
package com.melberix.yuntie.ui.person.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsMessage;

import com.melberix.yuntie.R;
import com.melberix.yuntie.base.BaseBean;
import com.melberix.yuntie.network.HttpManager;
import com.melberix.yuntie.network.IJSONCallback;
import com.melberix.yuntie.ui.person.view.UpdatePhoneView;
import com.melberix.yuntie.utils.JStringKit;
import com.melberix.yuntie.utils.SPUtil;
import com.melberix.yuntie.utils.ToastUtils;

import java.util.Map;

public class UpdatePhonePresenterImpl implements UpdatePhonePresenter {
    private Activity mContext;
    private UpdatePhoneView mView;
    /**
     * Holds the one registered receiver or null; register and unRegister keep this field in step
     * with the Activity's registration.
     */
    private SmsReceiver smsReceiver;

    public UpdatePhonePresenterImpl(Activity context, UpdatePhoneView view) {
        mContext = context;
        mView = view;
    }


    public void codePost(Map<String, String> body) {
        register();//注册短信接受广播
        mView.showProgress();

        HttpManager.getInstance().post(mContext, "https://api.example/v3/login/smscode", false, body, new IJSONCallback() {
            @Override
            public void onSuccess(Object json) {
                mView.hideProgress();
                mView.successCode();

            }

            @Override
            public void onFailure(int errorCode, String desc) {
                unRegister();
                mView.hideProgress();
                ToastUtils.makeText(mContext, desc);
            }
        }, Object.class);
    }

    @Override
    public void onClick(int id, Map<String, String> params) {
        // Only the get-code id triggers anything; other ids pass through the switch with no
        // effect.
        switch (id) {

            case R.id.tv_updatephone_getcode:
                codePost(params);
                break;
        }
    }

    @Override
    public void updatephone(Map<String, String> body, final String phone) {
        mView.showProgress();

        HttpManager.getInstance().post(mContext, "https://api.example/v3/member/updatephone", true, body, new IJSONCallback() {
            @Override
            public void onSuccess(Object json) {
                mView.hideProgress();
                BaseBean bean = (BaseBean) json;
                if (bean.getStatus() == 1) {
                    ToastUtils.makeText(mContext, bean.getMsg());
                    SPUtil.putString(mContext, "phone", phone);
                }
                // Finishing happens for any successful response, whatever its status; only status
                // 1 shows the message and stores the phone.
                mContext.finish();
            }

            @Override
            public void onFailure(int errorCode, String desc) {
                mView.hideProgress();
                ToastUtils.makeText(mContext, desc);
            }
        }, BaseBean.class);
    }

    private void register() {//注册短信接受广播
        // Each call first unregisters the receiver held, so at most one is registered.
        unRegister();
        smsReceiver = new SmsReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        mContext.registerReceiver(smsReceiver, intentFilter);//注册一个拿短信的广播
    }

    @Override
    public void unRegister() {
        if (smsReceiver != null) {
            mContext.unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    //短信广播接收类
    private class SmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Object[] pdus = (Object[]) intent.getExtras().get("pdus");

            String body = null;
            // Only the last PDU's body survives the loop, so for a message split over several PDUs
            // only the final part is searched.
            for (Object pdu : pdus) {
                byte[] pdusmessage = (byte[]) pdu;
                SmsMessage sms = SmsMessage.createFromPdu(pdusmessage);
                body = sms.getMessageBody();   //短信内容
                String address = sms.getOriginatingAddress(); //短信来自

            }

            // the verification code sits between the full-width colon and the following full-width comma
            if (!JStringKit.isEmpty(body)) {
                int index = body.indexOf("：");
                int last_index = body.indexOf("，");
                // indexOf finds the first colon and the first comma, so a body such as
                // code：4821，valid yields 4821. A comma directly after the colon gives an empty
                // code. A missing comma, or one before the colon, leaves the receiver registered
                // for the next SMS.
                if (index >= 0 && last_index >= index + 1) {
                    String codeStr = body.substring(index + 1, last_index);
                    mView.setCode(codeStr);
                    unRegister();
                }


            }

        }
    }
}

/*
 * Fetches therapy program lists from the server and saves or deletes a member's own programs. It
 * reports results through an AcuLibraryView and toasts. Every request goes through the HttpManager
 * singleton with an IJSONCallback, and each callback casts the parsed reply to the bean class
 * passed as the last argument, so the two must match. GetAcuLibrary and GetMedicine differ only in
 * endpoint and share the same view callbacks, so the view cannot tell which one answered.
 * AddCollection first checks for a stored login token and shows a login prompt, handled by
 * dialogCallBack, when there is none.
 */
package com.melberix.yuntie.ui.acupuncture.presenter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.melberix.yuntie.base.BaseBean;
import com.melberix.yuntie.bean.AcuLibraryBean;
import com.melberix.yuntie.bean.ShareBean;
import com.melberix.yuntie.network.HttpManager;
import com.melberix.yuntie.network.IJSONCallback;
import com.melberix.yuntie.ui.acupuncture.view.AcuLibraryView;
import com.melberix.yuntie.ui.login.LoginActivity;
import com.melberix.yuntie.utils.JStringKit;
import com.melberix.yuntie.utils.ParamsUtils;
import com.melberix.yuntie.utils.SPUtil;
import com.melberix.yuntie.utils.ToastUtils;
import com.melberix.yuntie.view.DialogMaker;

import java.util.HashMap;
import java.util.Map;

public class AcuLibraryPresenterImpl implements AcuLibraryPresenter {
    private Context mContext;
    private AcuLibraryView acuLibraryView;

    public AcuLibraryPresenterImpl(Context context, AcuLibraryView acuLibraryView) {
        this.mContext = context;
        this.acuLibraryView = acuLibraryView;
    }

    @Override
    public void GetAcuLibrary() {

        HttpManager.getInstance().get(mContext,
                "https://api.acuserver.example/v3/therapysystem/index", new IJSONCallback() {
                    @Override
                    public void onSuccess(Object json) {
                        AcuLibraryBean acuBean = (AcuLibraryBean) json;
                        // A reply whose status is not 1 is dropped: neither view callback runs, so
                        // the view keeps what it already showed.
                        if (acuBean.getStatus() == 1) {
                            acuLibraryView.getSystemAcuSuccess(acuBean.getData());
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String desc) {
                        // A failure first shows the server's description and then signals the
                        // view.
                        ToastUtils.makeText(mContext, desc);
                        acuLibraryView.getSystemAcuFail();
                    }
                }, AcuLibraryBean.class);


    }

    @Override
    public void GetMedicine() {

        HttpManager.getInstance().get(mContext,
                "https://api.acuserver.example/v3/therapysystem/get_kinect", new IJSONCallback() {
                    @Override
                    public void onSuccess(Object json) {
                        AcuLibraryBean acuBean = (AcuLibraryBean) json;
                        if (acuBean.getStatus() == 1) {
                            // Same view callback as GetAcuLibrary, so the results from both
                            // requests land in the same place.
                            acuLibraryView.getSystemAcuSuccess(acuBean.getData());
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String desc) {
                        ToastUtils.makeText(mContext, desc);
                        acuLibraryView.getSystemAcuFail();
                    }
                }, AcuLibraryBean.class);


    }

    /**
     * 收藏
     *
     * @param name
     * @param pulsewidth
     * @param pulserate
     */
    @Override
    public void AddCollection(String name, String pulsewidth, String waveform, String pulserate) {
        // Reads the saved token with an empty default, so a missing or empty token counts as
        // logged out.
        if (JStringKit.isEmpty(SPUtil.getString(mContext, "token", ""))) {
            // The button labels are in the order cancel, confirm, so position 1 in dialogCallBack
            // is the confirm button.
            DialogMaker.showCommonAlertDialog(mContext, "提示", "您还未登录，是否登录", new String[]{"取消", "确定"}, dialogCallBack, true, true, "", true);
        } else {
            // Appending "" turns each argument into a String; a null argument becomes the text
            // "null" and does not throw.
            Map<String, String> params = ParamsUtils.addCollection(name, pulsewidth + "", waveform + "", pulserate + "");
            HttpManager.getInstance().post(mContext, "https://api.acuserver.example/v3/memberprogram/add", true, params, new IJSONCallback() {
                @Override
                public void onSuccess(Object json) {
                    ShareBean bean = (ShareBean) json;
                    if (bean.getStatus() == 1) {
                        // On success only the server's message is shown; nothing on the view is
                        // refreshed.
                        ToastUtils.makeText(mContext, bean.getMsg());
                        if (bean.getData() != null) {



                        }
                    }

                }

                @Override
                public void onFailure(int errorCode, String desc) {
                    ToastUtils.makeText(mContext, desc);
                }
            }, ShareBean.class);
        }
    }

    /**
     * Posts the id to the delete endpoint. Unlike AddCollection, it does not check the login token
     * first, and it reports the outcome only through fixed toasts, not through the view.
     */
    public void DeleteCollection(String id) {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        HttpManager.getInstance().post(mContext, "https://api.acuserver.example/v3/memberprogram/delete/", params,
                new IJSONCallback() {

                    @Override
                    public void onSuccess(Object json) {
                        BaseBean bean = (BaseBean) json;
                        // A status other than 1 shows no message at all.
                        if (bean.getStatus() == 1) {
                            ToastUtils.show(mContext,
                                    "删除成功", Toast.LENGTH_SHORT);

                        }

                    }

                    @Override
                    public void onFailure(int errorCode, String desc) {

                        // The server's error description is ignored here, and a fixed failure text
                        // is shown.
                        ToastUtils.show(mContext,
                                "删除失败", Toast.LENGTH_SHORT);
                    }
                }, BaseBean.class, true);

    }

    /**
     * Handles the login prompt from AddCollection. The dialog is dismissed before the switch, so
     * it closes whichever button was pressed.
     */
    private DialogMaker.DialogCallBack dialogCallBack = new DialogMaker.DialogCallBack() {
        @Override
        public void onButtonClicked(Dialog dialog, int position, Object tag) {
            dialog.dismiss();
            // Position 1 is the second label, the confirm button, and opens login; position 0
            // (cancel) only closes the dialog.
            switch (position) {
                case 1:
                    mContext
                            .startActivity(new Intent(mContext, LoginActivity.class));
                    break;
            }
        }

        @Override
        public void onCancelDialog(Dialog dialog, Object tag) {
            dialog.dismiss();
        }
    };
}

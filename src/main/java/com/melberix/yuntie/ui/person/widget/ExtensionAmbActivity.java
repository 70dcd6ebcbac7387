/*
 * Runs a promotion screen whose navigation button opens a ShareWindow for sharing to WeChat or QQ.
 * The WeChat items call ShareWindow directly. The QQ item only writes a spreadParams("1") request
 * to the server. Separately, a "spreadsuccess" broadcast supplies an image URL in imgpath. That
 * starts a storage-permission check, then a worker thread that downloads the image into file. The
 * main-thread handler then passes the file's path to shareQQ or shows an error toast. QQ results
 * come back through onActivityResult into qqShareListener, whose onComplete writes
 * spreadParams("2") to the server.
 */
package com.melberix.yuntie.ui.person.widget;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melberix.yuntie.R;
import com.melberix.yuntie.base.BaseActivity;
import com.melberix.yuntie.socketclient.SessionManager;
import com.melberix.yuntie.utils.DownloadFile;
import com.melberix.yuntie.utils.LogUtil;
import com.melberix.yuntie.utils.ParamsUtils;
import com.melberix.yuntie.utils.SDCardUtil;
import com.melberix.yuntie.utils.ToastUtils;
import com.melberix.yuntie.view.ForwardDialog;
import com.melberix.yuntie.view.ShareWindow;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.HashMap;

public class ExtensionAmbActivity extends BaseActivity implements IWXAPIEventHandler {
    private TextView tv_forward;
    private ShareWindow mShareWindow;
    /**
     * Share parameters built in the handler just before shareQQ; rebuilt for every download that
     * succeeds.
     */
    HashMap<String, Object> map;
    private String imgpath;
    private ImgBroadcastReceiver imgBroadcastReceiver;
    private Context context;
    private File file;
    /**
     * Created with no explicit Looper while the activity is constructed, so messages from
     * DownLoadThread are handled on the main thread. what 0 means the download wrote more than
     * zero bytes; what 1 means it failed.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Any exception from building the parameters or from shareQQ is swallowed, so
                    // the user sees nothing in that case.
                    try {
                        // file was assigned by DownLoadThread before it sent this message, so it
                        // is set here.
                        map = ParamsUtils.shareContent("","","", file.getAbsolutePath());
                        mShareWindow.shareQQ(map);
                    } catch (Exception e) {

                    }
                    break;
                case 1:
                    ToastUtils.makeText(ExtensionAmbActivity.this, "分享出错");
                    break;
            }
        }
    };

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return LayoutInflater.from(this).inflate(R.layout.activity_extension_amb, null);
    }

    @Override
    protected void initView() {
        super.initView();
        context = ExtensionAmbActivity.this;
        setTitle(getResources().getString(R.string.extension_title));
        setLeftDrawable(R.drawable.selector_back);
        setRightDrawable(R.drawable.tgds_fx);
        tv_forward = (TextView) findViewById(R.id.tv_extesion_forward);
        tv_forward.setOnClickListener(this);
        imgBroadcastReceiver = new ImgBroadcastReceiver();
        // Only the "spreadsuccess" action reaches ImgBroadcastReceiver.
        IntentFilter intentFilter = new IntentFilter("spreadsuccess");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and later the receiver is not exported. Earlier versions register it with
            // the app's BROADCAST permission, so only senders holding that permission are
            // delivered.
            registerReceiver(imgBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(imgBroadcastReceiver, intentFilter, com.melberix.yuntie.Manifest.permission.BROADCAST, null);
        }

        mShareWindow = new ShareWindow((Activity) mContext, new qqShareListener(),ExtensionAmbActivity.this);

    }

    @Override
    protected void onRightClick() {
        super.onRightClick();

        // Checks for null and for an already showing window, so repeated taps do not show it
        // twice.
        if (mShareWindow != null && !mShareWindow.isShowing()) {
            mShareWindow.showAtDecorView();
        }
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_extesion_forward:
                ForwardDialog.showForwardDialog(mContext);
                break;
            // WXSceneSession sends to a single chat, while the tv_pop_wxfriend branch below uses
            // WXSceneTimeline; both pass null as the first argument to shareWechat.
            case R.id.tv_pop_wechat:
                //微信好友分享
                int mTargetScene = SendMessageToWX.Req.WXSceneSession;
                mShareWindow.shareWechat(null,mTargetScene);
                mShareWindow.dismiss();
                break;
            case R.id.tv_pop_qq:
                // Unlike the WeChat branches, this one does not share anything itself; it writes a
                // spread request with "1" to the server. The actual QQ share only happens in the
                // handler once an image has been downloaded.
                String free_params = ParamsUtils.spreadParams("1",mContext);
                SessionManager.getInstance().writeToServer(free_params, mContext);
                mShareWindow.dismiss();
                break;
            case R.id.tv_pop_wxfriend:
                //微信朋友圈分享
                mTargetScene = SendMessageToWX.Req.WXSceneTimeline;
                mShareWindow.shareWechat(null,mTargetScene);
                mShareWindow.dismiss();
                break;
            default:
                break;
        }
    }


    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        Toast.makeText(this, "成功", Toast.LENGTH_LONG).show();

    }

    /**
     * Holds no state, so the separate instances created in initView and onActivityResult all
     * behave the same. onComplete reports with "2" where the QQ menu item reports with "1".
     */
    public class qqShareListener implements IUiListener {

        @Override
        public void onCancel() {
            ToastUtils.makeText(ExtensionAmbActivity.this, "分享取消");
            Log.e("tag", "onCancel----------");
        }

        @Override
        public void onComplete(Object response) {
            ToastUtils.makeText(ExtensionAmbActivity.this, "分享完成");
            String free_params = ParamsUtils.spreadParams("2",mContext);
            SessionManager.getInstance().writeToServer(free_params, mContext);
        }

        @Override
        public void onError(UiError e) {
            ToastUtils.makeText(ExtensionAmbActivity.this, "分享出错");
            Log.e("tag", "onError----------" + e.errorMessage);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is first handed to the Tencent SDK. For request code 10100 with one of the
        // three listed result codes, handleResultData also passes the data to a fresh listener.
        Tencent.onActivityResultData(requestCode, resultCode, data, new qqShareListener());
        if (requestCode == 10100) {
            if (resultCode == 10103 || resultCode == 10104 || resultCode == 11103) {
                Tencent.handleResultData(data, new qqShareListener());
            }
        }
    }

    /**
     * Saves the image URL from the "spread" extra, then starts the permission check that leads to
     * the download.
     */
    private class ImgBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("spreadsuccess")) {
                imgpath = intent.getStringExtra("spread");
                LogUtil.e("tag", "分享的图片地址：" + imgpath);
                checkWriteSdcardPermission();
            }
        }
    }

    /**
     * Runs off the main thread and reports back only through handler messages. It always writes to
     * the fixed name share_QQ.jpg, so each download replaces the previous one. For example, a
     * download that returns 0 bytes sends what 1 and produces the error toast.
     */
    private class DownLoadThread extends Thread {
        @Override
        public void run() {
            Message message = new Message();
            try {
                //下载分享图片
                file = new File(SDCardUtil.getSplashBgDir(), "share_QQ.jpg");
                long total = DownloadFile.downloadUpdateFile(context,imgpath,
                        file.getAbsolutePath(), false);
                message.what = total > 0 ? 0 : 1;
                handler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                message.what = 1;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Each call starts a new thread.
     */
    private void getQQShareFile() {
        new DownLoadThread().start();
    }

    /**
     * 检查、请求读写sd卡权限。
     */
    private void checkWriteSdcardPermission() {
        // Runtime permission is requested only on API 23 and later; older versions download
        // immediately. Request code 110 must match the case in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (result != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) mContext, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 110);
            } else {
                getQQShareFile();
            }
        } else {
            getQQShareFile();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 110:
                // An empty grantResults array, which is what an interrupted request yields, is
                // treated as a denial and shows the toast instead of downloading.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getQQShareFile();
                } else {
                    Toast.makeText(mContext, "没有获取手机存储权限无法存储", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls return the newest one.
        setIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any exception, for example when the receiver was never registered, is ignored so
            // that destruction finishes.
            unregisterReceiver(imgBroadcastReceiver);
        } catch (Exception e) {
        }
    }
}

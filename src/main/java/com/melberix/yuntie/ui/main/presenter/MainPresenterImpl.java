/*
 * Runs the main screen. It switches four tab fragments inside one container and loads member,
 * socket and app-init settings over HTTP into shared preferences or the database. It also drives
 * the app, splash-image and firmware downloads. The constructor registers a receiver for three
 * actions and builds two update dialogs. The receiver stores a download URL and shows the matching
 * dialog. The shared dialogCallBack handles the second button by tag: it sets downloadKind and
 * checks storage permission, and startDownload then picks the download from downloadKind, either
 * at once or later from onRequestPermissionsResult. unRegister releases the receiver.
 */
package com.melberix.yuntie.ui.main.presenter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.melberix.yuntie.R;
import com.melberix.yuntie.bean.Config;
import com.melberix.yuntie.db.dao.AppInfoDao;
import com.melberix.yuntie.network.HttpManager;
import com.melberix.yuntie.network.IJSONCallback;
import com.melberix.yuntie.service.UpdateService;
import com.melberix.yuntie.socketclient.MinaService;
import com.melberix.yuntie.ui.acupuncture.AcupunctureFragment;
import com.melberix.yuntie.ui.index.IndexFragment;
import com.melberix.yuntie.ui.login.LoginActivity;
import com.melberix.yuntie.ui.main.model.MainModel;
import com.melberix.yuntie.ui.main.view.MainView;
import com.melberix.yuntie.ui.parts.SickTreatmentFragment;
import com.melberix.yuntie.ui.person.widget.FirmwareUpdateActivity;
import com.melberix.yuntie.ui.person.widget.PersonalFragment;
import com.melberix.yuntie.utils.DownloadFile;
import com.melberix.yuntie.utils.JStringKit;
import com.melberix.yuntie.utils.LogUtil;
import com.melberix.yuntie.utils.SDCardUtil;
import com.melberix.yuntie.utils.SPUtil;
import com.melberix.yuntie.utils.ToastUtils;
import com.melberix.yuntie.view.DialogMaker;

import java.io.File;
import java.io.IOException;

/**
 * mContext is cast to Activity for permission requests and the login launch, so the presenter must
 * be created with an Activity.
 */
public class MainPresenterImpl implements MainPresenter {
    private MainView mView;
    private Context mContext;
    /**
     * Tags passed to DialogMaker and handed back to dialogCallBack as its object argument, so one
     * callback can tell the four dialogs apart.
     */
    private static final String FIRMWARE_TAG = "firmware";
    private static final String UPDATE_TAG = "update";
    private static final String L_TAG = "login";
    private static final String D_TAG = "destroy";
    private MainModel mainModel;
    /**
     * Download selector read by startDownload: 1 app package, 2 splash image, 3 firmware. It must
     * be set before checkWriteSdcardPermission, because the download may only run later from the
     * permission result.
     */
    private int downloadKind;
    /**
     * code and appurl are filled from a "versionsuccess" broadcast, and firewareUrl from a
     * "noticesuccess" broadcast, before their dialogs are shown; the download methods read them
     * when the user confirms.
     */
    private String code;
    private String appurl;
    private String firewareUrl;
    /**
     * Fragments are created lazily on first selection and kept, so later selections show the
     * existing instance instead of adding a new one.
     */
    private IndexFragment mIndexFragment;
    private AcupunctureFragment mAcupFragment;
    private SickTreatmentFragment mSickTreatmentFragment;
    private PersonalFragment mPersonalFragment;
    public int type;
    private VersionBroadcastReceiver versionBroadcastReceiver;
    /**
     * Both dialogs are built once in the constructor and reused; the receiver only shows them
     * again.
     */
    private Dialog appdialog;
    private Dialog firmwaredailog;

    public MainPresenterImpl(Context context, MainView mainView, int jumType) {
        this.mContext = context;
        this.mView = mainView;
        this.type = jumType;
        versionBroadcastReceiver = new VersionBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("follow_up_upgrade");
        intentFilter.addAction("versionsuccess");
        intentFilter.addAction("noticesuccess");
        // From Android 13 the receiver is registered as not exported. Older versions instead
        // require senders to hold the app's BROADCAST permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(versionBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(versionBroadcastReceiver, intentFilter, com.melberix.yuntie.Manifest.permission.BROADCAST, null);
        }

        // Created with FIRMWARE_TAG, so choosing the second button in this dialog leads to the
        // firmware download path.
        firmwaredailog = DialogMaker.showCommonAlertDialog(mContext, "温馨提示"
                , "固件发现最新版本，是否更新？", new String[]{"暂不更新", "立即更新"},
                dialogCallBack, true, true, FIRMWARE_TAG, false);

        // Created with UPDATE_TAG, so confirming here starts the app-package download path.
        appdialog = DialogMaker.showCommonAlertDialog(context, "版本更新", "检测到有新版本，是否进行更新？", new String[]{"暂不更新", "立即更新"},
                dialogCallBack, true, true, UPDATE_TAG, false);
    }




    /**
     * Hides every created fragment, then adds or shows the chosen one in R.id.main_fragment and
     * tells the view. For example, choosing the acupuncture tab twice adds the fragment the first
     * time and only shows it the second time.
     */
    @Override
    public void setTabSelection(int checkedId, FragmentManager mFragmentManager) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // Hiding first keeps only the chosen fragment visible in the shared container.
        hideFragments(transaction);
        switch (checkedId) {
            case R.id.rb_main_state:
                if (mIndexFragment == null) {
                    mIndexFragment = new IndexFragment();
                    transaction.add(R.id.main_fragment, mIndexFragment);
                } else {
                    transaction.show(mIndexFragment);
                }
                mView.selectIndex(mIndexFragment);
                break;
            case R.id.rb_main_acupuncture:
                if (mAcupFragment == null) {
                    mAcupFragment = new AcupunctureFragment();
                    transaction.add(R.id.main_fragment, mAcupFragment);
                } else {
                    transaction.show(mAcupFragment);
                }
                mView.selectAcupuncture(mAcupFragment);
                break;
            case R.id.rb_main_disease:
                if (mSickTreatmentFragment == null) {
                    mSickTreatmentFragment = new SickTreatmentFragment();
                    transaction.add(R.id.main_fragment, mSickTreatmentFragment);
                } else {
                    transaction.show(mSickTreatmentFragment);
                }
                mView.selectDisease(mSickTreatmentFragment);
                break;
            case R.id.rb_main_me:
                // The personal tab needs a non-empty stored "token". Without one, a login prompt
                // opens and the method returns before commit, so the queued hides are dropped and
                // the current tab stays visible.
                if (!JStringKit.isEmpty(SPUtil.getString(mContext, "token", ""))) {
                    if (mPersonalFragment == null) {
                        mPersonalFragment = new PersonalFragment();
                        transaction.add(R.id.main_fragment, mPersonalFragment);
                    } else {
                        transaction.show(mPersonalFragment);
                    }
                    mView.selectPersonal(mPersonalFragment);
                } else {
                    DialogMaker.showCommonAlertDialog(mContext, "提示", "您还未登录，是否登录", new String[]{"取消", "确定"}, dialogCallBack, true
                            , true, L_TAG, true);
                    return;
                }

                break;
            default:
                break;
        }
        // commitAllowingStateLoss lets the switch commit even after the activity has saved its
        // state.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction 用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mIndexFragment != null) {
            transaction.hide(mIndexFragment);
        }
        if (mAcupFragment != null) {
            transaction.hide(mAcupFragment);
        }
        if (mSickTreatmentFragment != null) {
            transaction.hide(mSickTreatmentFragment);
        }
        if (null != mPersonalFragment) {
            transaction.hide(mPersonalFragment);
        }
    }

    /**
     * 通知首页返回扫描
     */
    public void indexScan() {
        if (mIndexFragment != null) {
            mIndexFragment.backScan();
        }
    }

    @Override
    public void onDestroy() {
        // If "is_connect" is false, the app closes at once with 1. Otherwise a confirm dialog
        // tagged D_TAG opens, and its second button closes with 0 through dialogCallBack.
        if (!SPUtil.getBoolean(mContext, "is_connect", false)) {
            mView.closeApp(1);
        } else {
            DialogMaker.showCommonAlertDialog(mContext, "提示", "产品运行中，是否停止", new String[]{"取消", "确定"}, dialogCallBack, true
                    , true, D_TAG, true);
        }
    }

    @Override
    public void unRegister() {
        try {
            // unregisterReceiver throws if the receiver is not registered; the catch lets repeat
            // calls pass quietly.
            mContext.unregisterReceiver(versionBroadcastReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * 首页请求接口
     *
     */
    @Override
    public void getMemberconfig() {
        HttpManager.getInstance().get(mContext, "https://api.service.example/v3/memberconfig/info",
                new IJSONCallback() {

                    @Override
                    public void onSuccess(Object json) {
                        // Stores the part, feel and sick ids. A null response or null data leaves
                        // the earlier preference values unchanged.
                        if (json != null) {
                            Config config = (Config) json;
                            if (config.getData() != null) {
                                SPUtil.putString(mContext, "part_id", config.getData().getParts_id());
                                SPUtil.putString(mContext, "feel_id", config.getData().getKinect_id());
                                SPUtil.putString(mContext, "sick_id", config.getData().getDisease_id());
                                Log.e("getMemberconfig",json.toString());
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String desc) {
                        Log.e("getMemberconfig",errorCode+"--"+desc);
                    }
                }, Config.class);
    }

    /**
     * 获取socket配置并启动服务
     *
     * */
    @Override
    public void getSocketInfo(){
        HttpManager.getInstance().get(mContext, "https://api.service.example/v3/member/get_swoole",
                new IJSONCallback() {

                    @Override
                    public void onSuccess(Object json) {
                        // Writes the host, port and key to preferences before startService, so
                        // they are already stored when MinaService is started.
                        if (json != null) {
                            Config config = (Config) json;
                            if (config.getData() != null) {
                                SPUtil.putString(mContext, "swoole_ip", config.getData().getSwoole_ip());
                                String swoole_port = config.getData().getSwoole_port();
                                // An empty port is skipped, so any earlier "swoole_port" value is
                                // kept.
                                if(!TextUtils.isEmpty(swoole_port)){
                                    SPUtil.putInt(mContext, "swoole_port", Integer.parseInt(swoole_port));
                                }
                                SPUtil.putString(mContext, "swoole_secretkey", config.getData().getSwoole_secretkey());
                                Intent service = new Intent(mContext, MinaService.class);
                                mContext.startService(service);
                            }
                        }
                    }

                    // On failure nothing is stored and the service is not started.
                    @Override
                    public void onFailure(int errorCode, String desc) {
                    }
                }, Config.class);
    }

    /*
       *获取app初始化配置
       */
    @Override
    public  void checkAppInfo(){
        HttpManager.getInstance().get(mContext, "https://api.service.example/v3/public/appinit", new IJSONCallback() {
            @Override
            public void onSuccess(Object json) {
                mainModel= (MainModel) json;
                // A start-page status of "1" stores the duration and requests the splash download
                // with downloadKind 2. Any other value deletes the cached splash image and stores
                // duration "0" to mark that there is no image.
                if(mainModel.getData().getStartpage_status().equals("1")){
                    //获取开机启动图
                    downloadKind=2;
                    checkWriteSdcardPermission();
                    SPUtil.putString(mContext,"splash_duration",mainModel.getData().getStartpage_duration());
                }else{
                    File file = new File(SDCardUtil.getSplashBgDir() + "/" + "splash_bg.png");
                    SPUtil.putString(mContext,"splash_duration","0");   //0代表是没有图片
                    if(file.exists()){
                        file.delete();
                    }
                }

                // Runs for both branches: timing and custom mode go to the database, and the two
                // default step values go to preferences.
                AppInfoDao dao = new AppInfoDao(mContext);
                dao.insertInputTime(mainModel.getData().getApp_timing());
                dao.insertAutoDefault(mainModel.getData().getCustom_mode());
                SPUtil.putString(mContext,"default_step",mainModel.getData().getCustom_mode().getDefault_step());
                SPUtil.putString(mContext,"default_step_all",mainModel.getData().getCustom_mode().getDefault_step_all());

            }

            @Override
            public void onFailure(int errorCode, String desc) {

            }
        },MainModel.class);
    }

    /**
     * 根据downloadKind执行对应的下载
     */
    private void startDownload() {
        // Values other than 1, 2 and 3 start nothing.
        if (downloadKind == 1) {
            getAppFile();
        } else if(downloadKind==2){
            getSplashFile();
        }else if(downloadKind==3){
            getFiremareFile();
        }
    }

    /**
     * Matched against requestCode in onRequestPermissionsResult to find this file's storage
     * request.
     */
    private static final int REQUEST_CODE = 110;
    private void checkWriteSdcardPermission() {
        // Before Android 6, or when write permission is already granted, the download starts at
        // once. Otherwise permission is requested and startDownload waits for
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查存储权限
            int checkStoragePermission = ContextCompat.checkSelfPermission(mContext,Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(checkStoragePermission != PackageManager.PERMISSION_GRANTED){
                //申请存储权限，结果在onRequestPermissionsResult中处理
                ActivityCompat.requestPermissions((Activity) mContext, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
            }else{
                startDownload();
            }
        } else {
            //直接执行相应操作
            startDownload();
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE:
                // An empty grantResults array, as when the request is interrupted, is treated as
                // denied and only shows a toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //申请成功，进行相应操作
                    startDownload();
                } else {
                    //申请失败
                    Toast.makeText(mContext, "没有获取手机存储权限无法存储", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 获取最新应用包
     */
    private void getAppFile() {
        //版本更新
        if(!UpdateService.IS_DOWNING){
            // Starts UpdateService with the app name, URL and code only when
            // UpdateService.IS_DOWNING is false; otherwise it only shows a toast.
            Intent updaterIntent = new Intent(mContext, UpdateService.class);
            updaterIntent.putExtra("key_app_name", "智能云贴");
            updaterIntent.putExtra("key_down_url", appurl);
            updaterIntent.putExtra("key_down_code", code);
            mContext.startService(updaterIntent);
            ToastUtils.makeText(mContext,"开始下载新版本",Toast.LENGTH_LONG);
        }else{
            ToastUtils.makeText(mContext,"正在下载新版本，请稍等!");
        }
    }
    /**
     * 下载开机启动图
     */
    private void getSplashFile() {
        //开机启动图下载
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty .nomedia file in the splash directory keeps media scanners from listing
                // the image. If it cannot be created, the error is printed and the download still
                // goes ahead.
                File file1=new File(SDCardUtil.getSplashBgDir(),".nomedia");
                try {
                    file1.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                File file=new File(SDCardUtil.getSplashBgDir(),"splash_bg.png");
                try {
                    // The download runs on a worker thread and writes to the same splash_bg.png
                    // path that checkAppInfo deletes when the start page is off.
                    DownloadFile.downloadUpdateFile(mContext, mainModel.getData().getStartpage_image(), file.getAbsolutePath(),false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }




    /**
     * 下载固件到本地
     */
    private void getFiremareFile() {
        //固件下载
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                // The firmware always lands at the same file name under the data path. Any earlier
                // copy is deleted first, so the download writes a fresh file.
                String filePath=SDCardUtil.getDataPath()+"updatafile.img";
                File file=new File(filePath);
                if(file.exists()){
                    file.delete();
                }
                try {
                    DownloadFile.downloadUpdateFile(mContext, firewareUrl, file.getAbsolutePath(),true);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.makeText(mContext, "固件下载失败");
                }
            }
        });
        thread.start();
    }


    /**
     * Reacts to the three actions registered in the constructor, using the presenter's context and
     * dialogs.
     */
    private class VersionBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "follow_up_upgrade":
                    // Opens FirmwareUpdateActivity with "firmware_force_undate" set to false.
                    mContext.startActivity(new Intent(mContext,
                            FirmwareUpdateActivity.class).
                            putExtra("firmware_force_undate",false));
                    break;
                case "versionsuccess":
                    // The app URL comes from the "version_num" extra, and the code from the extra
                    // named after the action itself.
                    appurl=intent.getStringExtra("version_num");
                    code=intent.getStringExtra("versionsuccess");
                    if(appdialog!=null){
                        // The isShowing check keeps repeated broadcasts from showing the same
                        // dialog twice.
                        if(!appdialog.isShowing()){
                            appdialog.show();
                        }
                    }
                    break;
                case "noticesuccess":
                    firewareUrl=intent.getStringExtra("firmware_num");
                    if(firmwaredailog!=null){
                        if(!firmwaredailog.isShowing()){
                            firmwaredailog.show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * which == 1 is the second button in every dialog. The dialog is dismissed first, then the tag
     * picks the action; the first button only dismisses.
     */
    private DialogMaker.DialogCallBack dialogCallBack = new DialogMaker.DialogCallBack() {
        @Override
        public void onButtonClicked(Dialog dialog, int which, Object object) {
            dialog.dismiss();
            if (D_TAG.equals(object) && which == 1) {
                mView.closeApp(0);
            } else if (L_TAG.equals(object) && which == 1) {
                // The login screen starts with request code 1002, so the activity gets its result.
                Intent intent = new Intent(mContext, LoginActivity.class);
                ((Activity) mContext).startActivityForResult(intent, 1002);
            }else if(UPDATE_TAG.equals(object)&& which==1){
                //软件升级
                downloadKind=1;
                // downloadKind must be set before this call, because startDownload may run later
                // from the permission callback.
                checkWriteSdcardPermission();
                LogUtil.e("tag","有新app");
            }else if(FIRMWARE_TAG.equals(object)&&which==1){
                //固件升级
                downloadKind=3;
                checkWriteSdcardPermission();
            }
        }

        @Override
        public void onCancelDialog(Dialog dialog, Object tag) {
            // Cancelling any dialog only dismisses it; no tag action runs.
            dialog.dismiss();
        }
    };
}

/*
 * Shows the user's personal center screen and acts as the view for two presenters:
 * `UserInfoPresenter` supplies profile data and logout results, and a result callback carries
 * firmware-check responses. `initView` must run first, because it binds every view and creates
 * `mPresenter`, which later callbacks use. Profile data is re-requested on resume, when the
 * fragment is shown again, through `refreshMyData`, and after a successful login result, and
 * `loadUserInfo` writes it into the views. Logout goes from a confirmation dialog to
 * `mPresenter.logout()` and then to `onLogoutCallback`. A firmware response with status 1 leads to
 * a storage permission check, a background download and a handler message that opens the update
 * screen on the main thread.
 */
package com.melberix.yuntie.ui.person.widget;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.easeui.utils.EaseSPUtils;
import com.melberix.yuntie.R;
import com.melberix.yuntie.base.BaseFragment;
import com.melberix.yuntie.bean.CheckFirmWareBean;
import com.melberix.yuntie.bean.UserInfo;
import com.melberix.yuntie.ui.login.LoginActivity;
import com.melberix.yuntie.ui.person.presenter.UserInfoPresenter;
import com.melberix.yuntie.ui.person.view.UserInfoView;
import com.melberix.yuntie.ui.score.Type;
import com.melberix.yuntie.ui.score.presenter.CommonPresenter;
import com.melberix.yuntie.ui.score.view.ResultView;
import com.melberix.yuntie.ui.score.widget.ScoreMallActivity;
import com.melberix.yuntie.ui.webview.WebviewActivity;
import com.melberix.yuntie.utils.DownloadFile;
import com.melberix.yuntie.utils.LogUtil;
import com.melberix.yuntie.utils.SDCardUtil;
import com.melberix.yuntie.utils.SPUtil;
import com.melberix.yuntie.utils.ToastUtils;
import com.melberix.yuntie.utils.YTImageLoader;
import com.melberix.yuntie.view.DialogMaker;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PersonalFragment extends BaseFragment implements UserInfoView, ResultView {

    private static final String TAG = "PersonalFragment";
    /**
     * Static reference that `initView` points at the fragment whose views were bound most
     * recently; nothing in this class clears it.
     */
    public static PersonalFragment mPersonFragment;
    private CircleImageView ivAvatar;
    private TextView tvUsername, tvEditInfo, tvMyScore;
    private RelativeLayout rl_my_score, rl_shopping_mall, rl_my_records, rlAbout, rlUpgrade,
            rlTolerance_test, rlYunTie_mall;
    private ImageView iv_have_good;
    private ImageView iv_have_test;
    /**
     * Set only by `resetFragmentView` on KitKat and later, so the status-bar padding is applied
     * once; on older devices it stays false and the reset is tried on every `initView`.
     */
    private boolean isInitStatusBar = false;

    /**
     * Written by `loadSuccess` on the main thread and read by `DownLoadThread` on its background
     * thread.
     */
    private String mDownUrl;
    private String mSoftRevision = "";
    /**
     * Score text handed to the score mall; `loadUserInfo` stores "0" when the server sends no
     * integral, but it is null until the first profile load.
     */
    private String mUserScore;
    private UserInfoPresenter mPresenter;
    private CommonPresenter mCheckFirmwarePresenter;
    /**
     * Whole firmware-check response, kept so its status can be read.
     */
    private CheckFirmWareBean code;
    /**
     * Child object of `code`; the handler reads its content text after the download finishes, so
     * it must be set before a download starts.
     */
    private CheckFirmWareBean data;
    private UMShareAPI mShareAPI = null;

    /**
     * Map key used by `getParams`.
     */
    private static final String NUM = "num";

    /**
     * Attaches an empty arguments bundle; the fragment reads no arguments back.
     */
    public static PersonalFragment newInstance() {
        Bundle args = new Bundle();
        PersonalFragment fragment = new PersonalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personal, container, false);
    }

    @Override
    public void initView() {
        super.initView();
        // Moves the status-bar padding onto this fragment only once, since `resetFragmentView`
        // sets the flag.
        if (!this.isInitStatusBar) {
            resetFragmentView();
        }

        mPersonFragment = this;

        setTitle("个人中心");
        setRightTitle("推广大使");

        ivAvatar = (CircleImageView) getView().findViewById(R.id.iv_avatar);
        tvUsername = (TextView) getView().findViewById(R.id.tv_username);
        tvEditInfo = (TextView) getView().findViewById(R.id.tv_edit_info);

        rl_my_score = (RelativeLayout) getView().findViewById(R.id.rl_my_score);
        rl_shopping_mall = (RelativeLayout) getView().findViewById(R.id.rl_shopping_mall);
        iv_have_good = (ImageView) getView().findViewById(R.id.iv_have_good);
        tvMyScore = (TextView) getView().findViewById(R.id.tv_score);
        rl_my_records = (RelativeLayout) getView().findViewById(R.id.rl_my_records);
        rlAbout = (RelativeLayout) getView().findViewById(R.id.rl_about);
        rlTolerance_test = (RelativeLayout) getView().findViewById(R.id.rl_my_tolerance_test);
        iv_have_test = (ImageView) getView().findViewById(R.id.iv_hava_test);
        rlYunTie_mall = (RelativeLayout) getView().findViewById(R.id.rl_shopping_mall_yuntie);

        rlTolerance_test.setOnClickListener(this);

        ivAvatar.setOnClickListener(this);
        tvUsername.setOnClickListener(this);
        tvEditInfo.setOnClickListener(this);
        rlYunTie_mall.setOnClickListener(this);

        rl_my_score.setOnClickListener(this);
        rl_shopping_mall.setOnClickListener(this);
        rl_my_records.setOnClickListener(this);
        rlAbout.setOnClickListener(this);

        getView().findViewById(R.id.rl_logout).setOnClickListener(this);

        // Shows the cached avatar address right away, before the network profile arrives, with the
        // default image as placeholder.
        if (SPUtil.getString(getContext(), "avatar", "") != null) {
            YTImageLoader.display(getActivity(), ivAvatar, SPUtil.getString(getContext(), "avatar", ""), R.mipmap.avatar_default);
        }


        // `onResume` and `onHiddenChanged` call `mPresenter` with no null check, so they rely on
        // this assignment; `refreshMyData` does check.
        mPresenter = new UserInfoPresenter(getActivity(), this);
        // Share API handle used only to delete third-party authorizations after logout.
        mShareAPI = UMShareAPI.get(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.getUserInfo();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The window belongs to the host activity, so each time this fragment becomes visible
            // it re-applies the layout flags and the blue status bar colour on Lollipop and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View decorView = getActivity().getWindow().getDecorView();
                Window window = getActivity().getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.blue_3e));
            }

            // Refreshes the profile every time the fragment is shown, not only on first display.
            mPresenter.getUserInfo();
        }
    }

    /**
     * 刷新我的资料
     */
    public void refreshMyData() {
        if (mPresenter != null) {
            mPresenter.getUserInfo();
        }
    }

    //右上角事件，跳推广大使页面
    @Override
    protected void onRightClick() {
        super.onRightClick();
        startActivity(new Intent(getActivity(), ExtensionAmbActivity.class));
    }

    /**
     * Wraps the value under the "num" key, e.g. `getParams("3")` gives {num="3"}.
     */
    private Map<String, String> getParams(String num) {

        Map<String, String> params = new HashMap<>();
        params.put(NUM, "" + num);

        return params;
    }

    @Override
    public void onClick(View v) {
        // Lets the base class handle shared clicks, such as its title bar, before this switch
        // handles the page's own rows.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_avatar:
            case R.id.tv_username:
            case R.id.tv_edit_info:
                Intent personInfoIntent = new Intent(getActivity(), PersonalInfoActivity.class);
                getActivity().startActivity(personInfoIntent);
                break;
            case R.id.rl_my_score:
                Intent scoreIntent = new Intent(getActivity(), ScoreActivity.class);
                getActivity().startActivity(scoreIntent);
                break;
            case R.id.rl_shopping_mall:
                Intent mallIntent = new Intent(getActivity(), ScoreMallActivity.class);
                // May still be null if the row is tapped before the first `loadUserInfo` has run.
                mallIntent.putExtra("user_score", mUserScore);
                getActivity().startActivity(mallIntent);
                break;
            case R.id.rl_shopping_mall_yuntie:
                startActivity(new Intent(getActivity(), WebviewActivity.class).putExtra("activie_url", "yunTieMall"));
                break;
            case R.id.rl_my_tolerance_test:
                // The stored "is_connect" flag gates the tolerance test; when the key is unset the
                // default of false shows the connect-device toast instead.
                if (SPUtil.getBoolean(getActivity(), "is_connect", false)) {
                    Intent feedbackIntent = new Intent(getActivity(), ToleranceProblemActivity.class);//耐受性测试
                    startActivity(feedbackIntent);
                } else {
                    ToastUtils.show(getActivity(), "请连接设备", Toast.LENGTH_SHORT);
                }


                break;
            case R.id.rl_my_records:
                Intent treatRecordIntent = new Intent(getActivity(), TreatmentRecordActivity.class);//治疗记录
                getActivity().startActivity(treatRecordIntent);
                break;
            case R.id.rl_about:
                Intent aboutIntent = new Intent(getActivity(), AboutUsActivity.class);
                getActivity().startActivity(aboutIntent);
                break;

            case R.id.rl_logout://退出登录
                // The button array order sets the positions that `dialogCallBack` receives: 0 is
                // cancel and 1 is confirm.
                DialogMaker.showCommonAlertDialog(getActivity(), "提示", "确定退出登录吗？", new String[]{"取消", "确定"}, dialogCallBack, true, true, "", true);
                break;
        }
    }

    @Override
    public void loadSuccess(Object object, Type type) {
        // The object is cast directly to `CheckFirmWareBean`, and only a status of 1 starts the
        // download path; any other status leaves the screen unchanged.
        code = (CheckFirmWareBean) object;
        data= code.getData();
        if(code.getStatus()==1){
            mDownUrl = data.getUrl();
            checkWriteSdcardPermission();
        }
    }

    @Override
    public void loadFail(Type type) {

    }

    /**
     * On KitKat and later, removes top padding from the activity's root layout and gives this
     * fragment's own view a top padding equal to the status bar height, so the content starts
     * below the status bar without doubling the offset.
     */
    public void resetFragmentView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View contentView = getActivity().findViewById(android.R.id.content);
            if (contentView != null) {
                ViewGroup rootView = (ViewGroup) ((ViewGroup) contentView).getChildAt(0);
                // Clears the root padding only when it is non-zero, so the status bar height is
                // never counted twice.
                if (rootView.getPaddingTop() != 0)
                    rootView.setPadding(0, 0, 0, 0);
            }

            if (getView() != null)
                getView().setPadding(0, getStatusBarHeight(getActivity()), 0, 0);

            LogUtil.e("frag", "personal set statusbar");

            isInitStatusBar = true;
        }
    }

    private static int getStatusBarHeight(Context context) {
        // Looks up the platform's status bar height dimension by name and converts it to whole
        // pixels for `setPadding`.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    @Override
    public void loadUserInfo(UserInfo userInfo) {
        UserInfo.DataBean dataBean = userInfo.getData();
        // Returns before any view is touched when the response carries no profile.
        if (dataBean == null) return;
        //这里进行判断 是否需要进行头像刷新
        if (dataBean != null && dataBean.getUpdate_time() != SPUtil.getInt(getContext(), "avatar_update_time", 0)) {
            YTImageLoader.display(getActivity(), ivAvatar, dataBean.getAvatar(), R.mipmap.avatar_default);
        }
        if (TextUtils.isEmpty(dataBean.getNickname())) {
            tvUsername.setText("未填写");
        } else {
            tvUsername.setText(dataBean.getNickname());
        }
        // A null integral shows empty text, while the next line falls back to "0" for the mall
        // extra.
        tvMyScore.setText(dataBean.getIntegral());
        mUserScore = (dataBean.getIntegral() == null ? "0" : dataBean.getIntegral());
        // An exchange value of -1 hides the goods badge, and any other value shows it.
        if (userInfo.getData().getExchange() != -1) {
            iv_have_good.setVisibility(View.VISIBLE);
        } else {
            iv_have_good.setVisibility(View.GONE);
        }

        // A `my_therapy` value of 1 hides the test badge, and any other value shows it.
        if (userInfo.getData().getMy_therapy() == 1) {
            iv_have_test.setVisibility(View.GONE);
        } else {
            iv_have_test.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onLogoutCallback(int status, String message) {
        // Status 1, 301 or 302 all count as logged out: the stored token and socket settings are
        // emptied, the login screen opens and this activity finishes.
        if (status == 1 || status == 301 || status == 302) {
            SPUtil.putString(getActivity(), "token", "");
            SPUtil.putString(getActivity(), "swoole_ip", "");
            SPUtil.putInt(getActivity(), "swoole_port", 0);
            SPUtil.putString(getActivity(), "swoole_secretkey", "");
            EaseSPUtils.putString(getActivity(), "avatar", "");

            Intent logoutIntent = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivity(logoutIntent);
            getActivity().finish();

            //删除授权
            mShareAPI.deleteOauth(getActivity(), SHARE_MEDIA.SINA, umdelAuthListener);
            // Each deletion reports only to `umdelAuthListener`, which logs the outcome and
            // changes no state.
            mShareAPI.deleteOauth(getActivity(), SHARE_MEDIA.QQ, umdelAuthListener);
            mShareAPI.deleteOauth(getActivity(), SHARE_MEDIA.WEIXIN, umdelAuthListener);

        } else {
            // For any other status the user stays logged in and sees the server's message.
            ToastUtils.makeText(getActivity(), message);
        }
    }

    /**
     * Both paths dismiss the dialog first; only position 1 calls logout, whose result comes back
     * in `onLogoutCallback`.
     */
    private DialogMaker.DialogCallBack dialogCallBack = new DialogMaker.DialogCallBack() {
        @Override
        public void onButtonClicked(Dialog dialog, int position, Object tag) {
            dialog.dismiss();
            switch (position) {
                case 0:

                    break;
                case 1:
                    mPresenter.logout();

                    break;
            }
        }

        @Override
        public void onCancelDialog(Dialog dialog, Object tag) {
            dialog.dismiss();
        }
    };

    /**
     * 删除授权成功与失败的回调
     */
    private UMAuthListener umdelAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            LogUtil.i(TAG, "delete Authorize succeed");//删除授权成功
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            LogUtil.i(TAG, "delete Authorize fail");//删除授权失败
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            LogUtil.i(TAG, "delete Authorize cancel");//取消授权
        }
    };

    @Override
    public void showNoNetwork() {

    }

    @Override
    public void showProgress() {
        showLoadingDialog();
    }

    @Override
    public void hideProgress() {
        hideLoadingDialog();

    }

    /**
     * Created with no explicit Looper, so it is bound to the thread that builds the fragment;
     * `DownLoadThread` posts to it so that the toast and the activity start run on that thread.
     * Message 0 means the download succeeded and 1 means it failed.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {

            switch (message.what) {
                case 0:
                    Log.e("tag","下载成功");
                    final Intent intent = new Intent(getActivity(),FirmwareUpdateActivity.class);
                    // `data` here is the `CheckFirmWareBean` field, not an intent; its content
                    // text is passed to the update screen.
                    intent.putExtra("Content",data.getContent());
                    startActivity(intent);
                    break;
                case 1:

                    ToastUtils.makeText(getActivity(), "升级文件下载失败，请重试");
                    break;
            }
        }
    };



    /**
     * 固件更新时的子线程
     */
    private class DownLoadThread extends Thread {
        /**
         * Downloads the firmware image to a fixed file name under `SDCardUtil.getDataPath()` and
         * reports the outcome through `handler`: a positive byte result posts 0 and any exception
         * posts 1.
         */
        @Override
        public void run() {
            long result = 0;
            // A new Message is created on each run, because a Message must not be sent twice.
            Message msg = new Message();
            // 在线程中下载升级内容
            String filepath = SDCardUtil.getDataPath() + "updatafile.img";

            // Deletes any file left by an earlier attempt so that the new download starts from an
            // empty file.
            File file = new File(filepath);
            if (file.exists()) {
                file.delete();
            }
            try {
                result = DownloadFile.downloadUpdateFile(getContext(), mDownUrl, filepath, false);
                if (result > 0) {
                    // 启动升级Activity
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * From Android M on, write access is granted at runtime; without it the request uses code 100
     * and the download waits for `onRequestPermissionsResult`, while older versions start the
     * download straight away.
     */
    private void checkWriteSdcardPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int hasWriteStoragePermission = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        100);
            } else {
                DownLoadThread sr = new DownLoadThread();
                sr.start();

            }

        } else {
            DownLoadThread sr = new DownLoadThread();
            sr.start();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only code 100, the storage request, is handled; an empty result array, which means
            // the request was cancelled, counts as denied.
            case 100:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DownLoadThread sr = new DownLoadThread();
                    sr.start();
                } else {
                    Toast.makeText(getActivity(), "没有获取手机存储权限无法存储", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 1002 with result 2000, a failed login passes result 2000 with login=false up
        // to the host activity, and a successful one reloads the profile; the intent is read
        // without a null check.
        if (requestCode == 1002) {
            switch (resultCode) {
                case 2000:
                    boolean isSuccess = data.getBooleanExtra("login", false);
                    if (!isSuccess) {
                        Intent intent = new Intent();
                        intent.putExtra("login", false);
                        getActivity().setResult(2000, intent);
                    } else {
                        mPresenter.getUserInfo();
                    }
                    break;
            }
        }
        // Forwarded to the base class for every request code, including ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}

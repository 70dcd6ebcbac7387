/*
 * Login screen offering phone-and-code login plus QQ, WeChat and Weibo sign-in, handing each
 * request to a LoginPresenter and acting on the LoginView callbacks it receives. Phone login sends
 * the trimmed phone and code keyed by the clicked view id; success types start a code countdown,
 * save the phone and finish, or close every activity. QQ and Weibo replies return through
 * onActivityResult into their listener callbacks, and a "code" extra arriving through onNewIntent
 * is passed on as a WeChat login, so each flow ends in a presenter call. A quick-login errorCode
 * of -1 carries user JSON whose account_id and type open BindTelPhoneActivity for request 1002,
 * and its result 2000 completes login. Back, from the key or the title bar, goes to the presenter
 * as GO_BACK.
 */
package com.melberix.yuntie.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melberix.yuntie.R;
import com.melberix.yuntie.base.BaseActivity;
import com.melberix.yuntie.bean.UserBean;
import com.melberix.yuntie.ui.login.presenter.LoginPresenter;
import com.melberix.yuntie.ui.login.presenter.LoginPresenterImpl;
import com.melberix.yuntie.ui.login.view.LoginView;
import com.melberix.yuntie.ui.main.MainActivity;
import com.melberix.yuntie.utils.ActivityStack;
import com.melberix.yuntie.utils.LogUtil;
import com.melberix.yuntie.utils.ProcessJson;
import com.melberix.yuntie.utils.SPUtil;
import com.melberix.yuntie.utils.TimeCount;
import com.melberix.yuntie.utils.ToastUtils;
import com.melberix.yuntie.view.ClearEditText;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录之后跳转
 */
public class LoginActivity extends BaseActivity implements LoginView, IUiListener, WeiboAuthListener {

    // APP_ID 替换为你的应用从官方网站申请到的合法appId
    public static String mAppid;
    /**
     * Created in initView from mAppid; thirdLogin, onComplete(Object) and onActivityResult all use
     * it.
     */
    private Tencent mTencent;
    private static final String TAG = "LoginActivityTAG";

    private ClearEditText mEtMoblie;
    private EditText mEtCode;
    private TextView mTvCode; // 获取验证码
    private int LoginOverdue; //判断这个Activity是从哪个跳转过来的
    /**
     * Set from the trimmed field on each code or login click and saved to SP only on LOGIN
     * success, so the saved number is the one last submitted.
     */
    private String phone;
    private View mLineMoblie;
    private View mLineCode;
    /**
     * 相关变量{微博}
     */
    /**
     * 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能
     */
    private Oauth2AccessToken mAccessToken;
    /**
     * 注意：SsoHandler 仅当 SDK 支持 SSO 时有效
     */
    private SsoHandler mSsoHandler;
    /**
     * 微博 Web 授权类，提供登陆等功能
     */
    private AuthInfo mAuthInfo;
    /**
     * Created in initView and released with unRegister in onDestroy.
     */
    private LoginPresenter mPresenter;
    //相关函数{qq}
    private static final int QQ = 1;
    /**
     * 相关变量{微信}
     */
    private static final int WX = 2;
    /**
     * QQ, WX and SINA only select a branch in thirdLogin; they are not request codes.
     */
    private static final int SINA = 3;
    /**
     * 微信 API 实例
     */
    private IWXAPI wxApi;

    @Override
    protected View onCreateView(Bundle savedInstanceState) {
        return LayoutInflater.from(this).inflate(R.layout.activity_login, null);
    }

    @Override
    protected void initView() {
        super.initView();
        getNavigationBar().setBackgroundResource(R.color.login_bg);
        // wxApi must exist before thirdLogin(WX) calls sendReq on it.
        regToWx();
        setStatusColor(Color.parseColor("#425765"));
        showStatusColor();
        /**
         * qq 控件初始化
         */
        mAppid = "YOUR_QQ_APP_ID";
        mTencent = Tencent.createInstance(mAppid, mContext);
        LoginOverdue = getIntent().getIntExtra("LoginOverdue", 1);//过期登录 1

        /**
         * 微博 控件初始化
         */
        mAuthInfo = new AuthInfo(this, "YOUR_SINA_APP_KEY", "http://sns.whalecloud.com/sina2/callback",
                "all");
        // Built here; thirdLogin rebuilds it only when it is null.
        mSsoHandler = new SsoHandler(this, mAuthInfo);

        mEtMoblie = (ClearEditText) findViewById(R.id.et_login_moblie);
        mEtCode = (EditText) findViewById(R.id.et_login_code);
        mTvCode = (TextView) findViewById(R.id.tv_identifying_code);
        mLineMoblie = findViewById(R.id.line_login_moblie);
        mLineCode = findViewById(R.id.line_login_code);
        // An alpha of 125 out of 255 makes both underlines roughly half transparent.
        mLineMoblie.getBackground().setAlpha(125);
        mLineCode.getBackground().setAlpha(125);
        //从SP读取上次登录的手机号
        if (!SPUtil.getString(mContext, "phone", "").equals("")) {
            // Pre-fills the number saved under "phone" by the last LOGIN success, with the cursor
            // placed after its last digit.
            String stringPhone = SPUtil.getString(mContext, "phone", "");
            mEtMoblie.setText(stringPhone);
            mEtMoblie.setSelection(stringPhone.length());
        }
        mPresenter = new LoginPresenterImpl(this, this);
        mTvCode.setOnClickListener(this);
        findViewById(R.id.ib_qq).setOnClickListener(this);
        findViewById(R.id.ib_sina).setOnClickListener(this);
        findViewById(R.id.bt_login).setOnClickListener(this);
        findViewById(R.id.ib_wenxin).setOnClickListener(this);
    }

    /**
     * 注册应用到微信
     */
    private void regToWx() {
        //通过WXAPIFactory工厂,第三个参数用于设置当前wxapi是否是debug模式,获取ISWAPI实例
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        //把当前应用的appID注册到微信
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_identifying_code:
                // The code request sends the same map as login, the code field included even when
                // empty; the presenter tells the two apart by the view id.
                phone = mEtMoblie.getText().toString().trim();
                Map<String, String> params = new HashMap<>();
                params.put("phone", phone);
                params.put("code", mEtCode.getText().toString().trim());
                mPresenter.onClick(v.getId(), params);
                break;
            case R.id.bt_login://登录按钮
                phone = mEtMoblie.getText().toString().trim();
                Map<String, String> params2 = new HashMap<>();
                params2.put("phone", phone);
                params2.put("code", mEtCode.getText().toString().trim());
                mPresenter.onClick(v.getId(), params2);
                return;
            case R.id.ib_wenxin:
                thirdLogin(WX);
                break;
            case R.id.ib_sina:
                thirdLogin(SINA);
                break;
            case R.id.ib_qq:
                thirdLogin(QQ);
                break;
            default:
                break;
        }
    }

    @Override
    public void success(int successType, String therapy_test) {
        // CODE means the code was sent, LOGIN means logged in, and GO_BACK matches the code this
        // screen passes to the presenter on back.
        switch (successType) {
            case LoginView.CODE:
                // Same 60-step countdown as on the bind screen, shown on the get-code text.
                TimeCount timeCount = new TimeCount(mTvCode, 60000, 1000);
                timeCount.start();
                break;
            case LoginView.LOGIN:
                // Saves the phone captured at the last click, not whatever the field holds now.
                SPUtil.putString(mContext, "phone", phone);
                onQuickLoginSuccess();
                break;
            case LoginView.GO_BACK:
                finish();
                // Closes this screen and then every activity held by ActivityStack.
                ActivityStack.getInstance().finishAllActivity();
                break;
            default:
                break;

        }
    }

    @Override
    public void showProgress() {
        showLoadingDialog();
    }

    @Override
    public void hideProgress() {
        hideLoadingDialog();
    }

    @Override
    public void setCode(String code) {
        mEtCode.setText(code);
    }

    @Override
    public void onQuickLoginSuccess() {
        // The login=true extra is both the result for a caller and, when there is no caller, the
        // extras given to MainActivity.
        Intent intent = new Intent();
        intent.putExtra("login", true);
        setResult(2000, intent);
        // Opened from the launcher (not for a result): nothing would open the main screen.
        if (getCallingActivity() == null) {
            startActivity(new Intent(this, MainActivity.class).putExtras(intent));
        }
        finish();
    }

    @Override
    public void onQuickLoginFailure(int errorCode, String desc) {

        // With -1, desc holds user JSON rather than a message; the account_id and type under its
        // data go to the bind screen.
        if (errorCode == -1) {
            //此处展示 错误结果  跳转到下一个界面
            //获取desc 实体类 保存 id type
            Log.e("tag", "desc-----:" + desc);
            UserBean userBean = (UserBean) ProcessJson.processMyJson(desc, UserBean.class);
            String account_id = userBean.getData().getAccount_id();
            String type = userBean.getData().getType();
            Intent intent = new Intent(mContext, BindTelPhoneActivity.class);
            intent.putExtra("account_id", account_id);
            intent.putExtra("type", type);
            // Request 1002 is matched in onActivityResult together with result 2000.
            startActivityForResult(intent, 1002);//必须用重写这个方法
            return;
        }
        // Any other error code shows desc as it is.
        ToastUtils.makeText(this, desc);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is released after the base class has handled its own teardown.
        mPresenter.unRegister();
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        // The title-bar back button takes the same path as the hardware back key, code GO_BACK.
        mPresenter.onClick(LoginView.GO_BACK, new HashMap<String, String>());
    }

    /**
     * 第三方登录
     */
    private void thirdLogin(int thirdId) {
        switch (thirdId) {
            case QQ:
                // With a valid session it logs out first, so both branches start a fresh login
                // whose reply reaches onComplete(Object), onError or onCancel.
                if (!mTencent.isSessionValid()) {
                    mTencent.login(this, "all", this);
                } else {
                    mTencent.logout(this);
                    mTencent.login(this, "all", this);
                }
                break;
            case WX:
                // Asks for the user-info scope; nothing in this class takes a WeChat reply except
                // onNewIntent, which reads a "code" extra.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "none";
                wxApi.sendReq(req);
                break;
            case SINA:
                // Rebuilt from mAuthInfo if it is missing, casting mContext to Activity; the reply
                // reaches onComplete(Bundle) or onWeiboException.
                if (mSsoHandler == null && mAuthInfo != null) {
                    mSsoHandler = new SsoHandler((Activity) mContext, mAuthInfo);
                }
                if (mSsoHandler != null) {
                    mSsoHandler.authorize(this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ 登录和应用栏的请求码
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, this);
        }
        // Result 2000 from BindTelPhoneActivity means the phone was bound or skipped, so login
        // finishes here.
        if (requestCode == 1002 && resultCode == 2000) {
            onQuickLoginSuccess();
        }
        // Every result, whatever its request code, is also handed to the Weibo handler.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onComplete(Object response) {
        // QQ reply; a null response only shows a toast.
        if (response == null) {
            ToastUtils.makeText(this, "获取用户信息失败");
            return;
        }
        // A missing access_token, expires_in or openid key throws JSONException, which is only
        // printed, so neither login nor a toast follows.
        JSONObject jsonObject = (JSONObject) response;
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            // The token and openid are set on mTencent before the presenter receives them.
            mTencent.setAccessToken(token, expires);
            mTencent.setOpenId(openId);
            mPresenter.loginThirdQQ(token, openId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(UiError uiError) {
        Log.e("tag", "QQ登陆失败：" + uiError.toString());
        ToastUtils.makeText(this, "登录失败");
    }

    @Override
    public void onCancel() {
        ToastUtils.makeText(this, "登录取消");
    }

    @Override
    public void onComplete(Bundle bundle) {
        // Weibo reply; a valid token is saved to SP and its token and uid go to the presenter.
        mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
        if (mAccessToken.isSessionValid()) {
            Log.e("tag", "获取TOken成功");
            SPUtil.writeAccessToken(mContext, mAccessToken);
            mPresenter.loginThirdSina(mAccessToken.getToken(), mAccessToken.getUid());
        } else {
//               当您注册的应用程序签名不正确时，就会收到 Code，请确保签名正确
            String code = bundle.getString("code");
            // An invalid token brings a failure toast, with the returned code appended when there
            // is one.
            String message = "授权失败";
            Log.e("tag", "获取的code：" + code);
            if (!TextUtils.isEmpty(code)) {
                message = message + "\nObtained the code: " + code;
            }
            ToastUtils.makeText(this, message);
        }
    }


    @Override
    public void onWeiboException(WeiboException e) {
        LogUtil.e("tag", "微博登陆失败：" + e.toString());
        // The exception message is appended to the failure toast.
        ToastUtils.makeText(this, "登录失败" + e.getMessage());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and handed to the presenter as GO_BACK, so the screen never closes
        // directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mPresenter.onClick(LoginView.GO_BACK, new HashMap<String, String>());   // 登录之后返回
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The presenter sees the permission result before the base class does.
        mPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes later getIntent calls return this one.
        setIntent(intent);
        // If the extra is absent the code is null and is still passed to the presenter.
        String code = intent.getStringExtra("code");
        mPresenter.loginThirdWechat(code);
    }
}

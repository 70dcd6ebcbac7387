/*
 * A full-screen, transparent popup that shows a bottom menu of share buttons and sends content to
 * WeChat chats or Moments, QQ, Qzone or Weibo through their SDKs. Each constructor stores the
 * activity, the share map and any listeners, and creates the QQ and WeChat handles. Each then
 * calls initView to bind the buttons and initData to fill in a default QQ callback. Share content
 * comes from a map with the keys title, summary, targetUrl and imageUrl. The WeChat buttons always
 * send a bundled image, while the QQ button sends the map's imageUrl as a local image.
 */
package com.melberix.yuntie.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melberix.yuntie.R;
import com.melberix.yuntie.socketclient.SessionManager;
import com.melberix.yuntie.utils.ParamsUtils;
import com.melberix.yuntie.utils.SPUtil;
import com.melberix.yuntie.utils.ToastUtils;
import com.melberix.yuntie.utils.Util;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描述：自定义popupwindow，用于底部选择分享
 */
public class ShareWindow extends PopupWindow implements View.OnClickListener {
    /**
     * Cancel is always bound to this listener; the other three buttons use the listener passed to
     * the first constructor, or this one when the window is built from a map.
     */
    private TextView mQQ, mWx, mCancel, mwxfriend;//QQ,微信会话,取消,朋友圈
    private View contentView;
    public static final String imgUrl = "http://inews.gtimg.com/newsapp_bt/0/876781763/1000";
    private Tencent mTencent;
    /**
     * Share content keyed by title, summary, targetUrl and imageUrl. It stays empty unless a
     * constructor replaces it, and the QQ button reads it through shareQQ.
     */
    public HashMap<String, Object> map = new HashMap<String, Object>();
    private Activity activity;
    private IWeiboShareAPI mWeiboShareAPI;
    private IWXAPI api;
    /**
     * Written by onClick before each WeChat share and passed on as that request's scene.
     */
    private int mTargetScene;//0 微信，1 朋友圈
    private View.OnClickListener onClickListener;
    /**
     * Callback for QQ and Qzone shares; initData fills it in only when no constructor supplied
     * one.
     */
    private IUiListener qqShareListener;

    /**
     * onClickListener must be assigned before initView(), because initView binds it to the share
     * buttons at that moment (this window itself when it is null). Later changes to the field are
     * not seen.
     */
    public ShareWindow(Activity activity, IUiListener qqShareListener, View.OnClickListener onClickListener) {
        this.activity = activity;
        this.mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        this.qqShareListener = qqShareListener;
        this.onClickListener = onClickListener;
        this.api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
        // initView must run after the listener fields are set because it reads onClickListener.
        // initData runs after qqShareListener is set, so a listener from the caller is kept.
        initView();
        initData();
    }

    /**
     * The buttons are handled by this window's onClick, because onClickListener is still null when
     * initView runs. mWeiboShareAPI is not set here, so shareSina needs the four-argument
     * constructor.
     */
    public ShareWindow(Activity activity, HashMap<String, Object> map) {
        this.activity = activity;
        this.map = map;
        this.mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        this.api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
        initView();
        initData();
    }

    /**
     * The only constructor that sets mWeiboShareAPI, which shareSina calls without a null check.
     */
    public ShareWindow(Activity context, HashMap<String, Object> map,
                       IUiListener qqShareListener, IWeiboShareAPI mWeiboShareAPI) {
        this.activity = context;
        this.map = map;
        this.mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        this.mWeiboShareAPI = mWeiboShareAPI;
        this.qqShareListener = qqShareListener;
        this.api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
        initView();
        initData();
    }

    private void initView() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.pop_share_window, null);

        mQQ = (TextView) contentView.findViewById(R.id.tv_pop_qq);
        mWx = (TextView) contentView.findViewById(R.id.tv_pop_wechat);
        mCancel = (TextView) contentView.findViewById(R.id.tv_pop_cancel);
        mwxfriend = (TextView) contentView.findViewById(R.id.tv_pop_wxfriend);

        if (onClickListener == null) onClickListener = this;
        mWx.setOnClickListener(onClickListener);
        mQQ.setOnClickListener(onClickListener);
        mwxfriend.setOnClickListener(onClickListener);
        mCancel.setOnClickListener(this);

        // 设置弹出窗体的View
        this.setContentView(contentView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.setOutsideTouchable(true);//设置外部可以点击
        // A focusable popup takes key events, so the back key can dismiss it.
        this.setFocusable(true);//设置可以获取焦点
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(0x00ffffff);
        this.setBackgroundDrawable(dw);
        // contentView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // If contentView is the menu's parent, getTop is the menu's offset in the same
                // coordinates as event.getY. For example, with the top at 1500 px, an ACTION_UP at
                // y=800 dismisses the popup, while one at y=1600 does nothing here.
                int height = contentView.findViewById(R.id.linear_pop_bottom).getTop();//菜单顶部位置
                int y = (int) event.getY();//手指的纵坐标
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {//点击的是菜单外面。触发响应事件
                        ShareWindow.this.dismiss();
                    }
                }
                // Child buttons get their touches before this listener, so only touches that no
                // child handled arrive here and are consumed.
                return true;//消费触摸事件
            }
        });
    }

    private void initData() {
        // A listener the caller passed in is kept; only otherwise does this window report shares.
        if (qqShareListener != null) return;
        // The default callback toasts the outcome. On completion it also reports the share to the
        // server.
        qqShareListener = new IUiListener() {
            @Override
            public void onCancel() {
                ToastUtils.makeText(activity, "分享取消");
                Log.e("tag", "onCancel----------");
            }

            @Override
            public void onComplete(Object response) {
                ToastUtils.makeText(activity, "分享完成");
                // The report parameters are built from the fixed code "2" and the activity, then
                // written through the shared session.
                String params = ParamsUtils.spreadParams("2", activity);
                SessionManager.getInstance().writeToServer(params, activity);
                Log.e("tag", "complete----------" + response.toString());
            }

            @Override
            public void onError(UiError error) {
                ToastUtils.makeText(activity, "分享出错");
                Log.e("tag", "onError----------" + error.errorMessage);
            }
        };
    }


    @Override
    public void onClick(View view) {
        // Runs only for buttons bound to this window: Cancel always, and the other buttons when no
        // listener was passed. Cancel falls to default and only dismisses.
        switch (view.getId()) {
            // 分享到微信
            case R.id.tv_pop_wechat:
                mTargetScene = SendMessageToWX.Req.WXSceneSession;
                // A null map makes shareWechat send the bundled image instead of a webpage.
                shareWechat(null, mTargetScene);
                break;
            // 分享到微信朋友圈
            case R.id.tv_pop_wxfriend:
                mTargetScene = SendMessageToWX.Req.WXSceneTimeline;
                shareWechat(null, mTargetScene);
                break;
            // 分享到QQ好友
            case R.id.tv_pop_qq:
                // Uses the window's map. With the first constructor that map stays the empty
                // default, so imageLocalUrl becomes null.
                shareQQ(map);
                break;
            default:
                break;
        }
        // The popup closes after every click it handles. The QQ call itself runs later from a
        // posted Runnable.
        dismiss();
    }


    /**
     * 显示popupWindow 相对于Activity的DecorView
     */
    public void showAtDecorView() {
        View decorView = activity.getWindow().getDecorView();
        // Anchored to the decor view with Gravity.BOTTOM and zero offsets. Because the height is
        // MATCH_PARENT, the popup covers the whole window.
        showAtLocation(decorView, Gravity.BOTTOM, 0, 0);//底部的位置
    }

    /**
     * 分享到QQ空间
     */
    public void shareQQSpace(HashMap<String, Object> map) {
        Log.e("tag", "打印了----分享空间");
        final Bundle params = new Bundle();
        ArrayList<String> imageUrls = new ArrayList<String>();
        if (imageUrls != null) {
            imageUrls.clear();
        }
        // Title, summary and targetUrl are copied from the map without checks, so a missing key is
        // stored as null.
        params.putInt("req_type", 1);
        params.putString("title", (String) map.get("title"));// 标题
        params.putString("summary", (String) map.get("summary"));// 摘要
        params.putString("targetUrl", (String) map.get("targetUrl"));// 内容地址
        // Only an empty string selects the imgUrl fallback. A missing key fails this test and adds
        // null to the list.
        if ("".equals(map.get("imageUrl"))) {
            imageUrls.add(imgUrl);
        } else {
            imageUrls.add((String) map.get("imageUrl"));// 图片地址
        }
        params.putStringArrayList("imageUrl", imageUrls);
        // The share is posted through ThreadManager's main handler instead of running inline. The
        // Bundle is final so the Runnable can capture it.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mTencent != null) {
                    Log.e("tag", "mTencent！=null");
                    mTencent.shareToQzone(activity, params, qqShareListener);
                } else {
                    Log.e("tag", "mTencent====null");
                }
            }
        });
    }


    /**
     * 描述：QQ分享
     */
    public void shareQQ(HashMap<String, Object> map) {
        // Only the image path and req_type 5 are sent; title, summary and targetUrl in the map are
        // ignored.
        final Bundle params = new Bundle();
        params.putString("imageLocalUrl", (String) map.get("imageUrl"));
        params.putInt("req_type", 5);
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mTencent != null) {
                    mTencent.shareToQQ(activity, params, qqShareListener);
                }
            }
        });
    }

    /**
     * 描述：微博分享
     */
    public void shareSina(HashMap<String, Object> map) {
        Log.e("tag", "分享微博");
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.mediaObject = getWebpageObj(map);
        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The transaction is the current time in milliseconds as text.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        AuthInfo authInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "http://sns.whalecloud.com/sina2/callback", "all");
        // A saved token is reused if one exists; otherwise an empty string is passed as the token.
        Oauth2AccessToken accessToken = SPUtil.readAccessToken(activity);
        String token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
        }
        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(activity, request, authInfo, token, new WeiboAuthListener() {
            @Override
            public void onWeiboException(WeiboException exception) {
                Log.e("tag", "失败：" + exception.getMessage());
            }

            @Override
            public void onComplete(Bundle bundle) {
                // The token from the callback bundle is stored, so the next shareSina call finds
                // it through readAccessToken.
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                SPUtil.writeAccessToken(activity, newToken);
                Log.e("tag", "onAuthorizeComplete");
            }

            @Override
            public void onCancel() {
                Log.e("tag", "取消：");
            }
        });
    }

    /**
     * 描述：微博分享，创建网页消息对象
     */
    private WebpageObject getWebpageObj(HashMap<String, Object> map) {
        WebpageObject mediaObject = new WebpageObject();
        // A new GUID is generated on each call, so every webpage object gets its own identify
        // value.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = (String) map.get("title");
        mediaObject.description = (String) map.get("summary");
        // 设置缩略图
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.icon);
        mediaObject.setThumbImage(bitmap);
        mediaObject.actionUrl = (String) map.get("targetUrl");
        return mediaObject;
    }


    /**
     * 描述：微信分享向微信的会话或朋友圈发送一个分享内容。
     */
    public void shareWechat(HashMap<String, Object> map, int type) {
        // A non-null map builds a webpage message from targetUrl, title and summary. A null map
        // builds an image message from a bundled drawable, which is the path onClick uses.
        WXMediaMessage msg = null;
        if (map != null) {
            //初始化一个WXWebpageObject，填写url，用于分享网页
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = (String) map.get("targetUrl");
            msg = new WXMediaMessage(webpage);
            msg.title = (String) map.get("title");
            msg.description = (String) map.get("summary");
        } else {
            //加载要分享的图片
            Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.tgds_fxt);
            //初始化WXImageObject和WXMediaMessage对象
            WXImageObject imgobj = new WXImageObject(bmp);
            msg = new WXMediaMessage();
            msg.mediaObject = imgobj;
        }

        //设置缩略图

        Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.icon);
        // The icon is scaled to exactly 150×150 whatever its source size. Only thumbBmp is used
        // after this, so the source bitmap is recycled.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        if (map != null) {
            // The transaction prefix follows the message kind, for example "webpage" followed by
            // the current millisecond count.
            req.transaction = buildTransaction("webpage"); //transaction字段用于唯一标识一个请求
        } else {
            req.transaction = buildTransaction("img"); //transaction字段用于唯一标识一个请求
        }
        req.message = msg;
        // type is one of the SendMessageToWX.Req scene constants, such as WXSceneSession or
        // WXSceneTimeline from onClick.
        req.scene = type;

        //调用api接口发送数据到微信
        api.sendReq(req);
    }

    private String buildTransaction(String type) {
        // A null type gives just the millisecond count. Otherwise the type is prefixed, so "img"
        // yields "img" followed by the digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


}

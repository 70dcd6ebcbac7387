/*
 * Keeps one Apache MINA TCP connection to the server and turns each decrypted JSON reply into
 * broadcasts, toasts, dialogs or device commands. The constructor only builds the connector from a
 * ConnectionConfig. connnect() must then be called to open a session, which is also registered
 * with SessionManager so other code writes over it. Incoming lines reach
 * DefaultHandler.messageReceived on a MINA I/O thread, and any UI work is posted to the
 * main-thread handler. disContect() disposes the connector and clears the fields; a later
 * connnect() fails inside its try and returns false.
 */
package com.melberix.yuntie.socketclient;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.melberix.yuntie.bean.AcuLibraryBean;
import com.melberix.yuntie.bean.CheckUpdateModel;
import com.melberix.yuntie.bean.PartInfo;
import com.melberix.yuntie.bean.ReceiveSocketInfoBean;
import com.melberix.yuntie.bean.ScoreBean;
import com.melberix.yuntie.bean.SocketParamsBean;
import com.melberix.yuntie.ui.index.presenter.CloudPlasterBLL;
import com.melberix.yuntie.ui.login.LoginActivity;
import com.melberix.yuntie.ui.person.widget.FeedbackActivity;
import com.melberix.yuntie.ui.person.widget.UpdateNicknameOrPhoneActivity;
import com.melberix.yuntie.utils.AES;
import com.melberix.yuntie.utils.ActivityStack;
import com.melberix.yuntie.utils.AndroidUtil;
import com.melberix.yuntie.utils.ExclusiveProgrammeDialog;
import com.melberix.yuntie.utils.LogUtil;
import com.melberix.yuntie.utils.ParamsUtils;
import com.melberix.yuntie.utils.ProcessJson;
import com.melberix.yuntie.utils.SPUtil;
import com.melberix.yuntie.utils.ToastUtils;
import com.melberix.yuntie.utils.Util;
import com.melberix.yuntie.view.ScoreDialog;
import com.tencent.open.utils.ThreadManager;

import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class ConnectionManager {

    /**
     * Strong reference to the config's context. The off_line and firmware-flag paths use it, and
     * it stays set after disContect() clears the weak reference.
     */
    private Context context;
    private WeakReference<Context> mContext;
    private IoSession mSession;
    private ConnectionConfig mConfig;
    private NioSocketConnector mConnection;
    private InetSocketAddress mAddress;

    /**
     * Packets built by CloudPlasterBLL.Acupuncture for the latest therapy or default_therapy
     * message; each such message replaces the list.
     */
    private List<byte[]> acuData = new ArrayList<>();
    /**
     * Kept across endur messages until it is dismissed. The dismiss listener nulls it, so the next
     * message builds a new dialog against the then-current activity.
     */
    private Dialog mExclusiveDialog;
    /**
     * At most one score dialog is held; scoreDialog() dismisses the previous one before it creates
     * a new one.
     */
    private Dialog mScoreDialog;

    /**
     * No network I/O happens here; the connector is only configured, and connnect() opens the
     * session.
     */
    public ConnectionManager(ConnectionConfig config) {
        this.mConfig = config;
        this.mContext = new WeakReference<Context>(config.getContext());
        this.context = config.getContext();
        init();
    }

    /**
     * The text-line codec splits incoming bytes into UTF-8 lines and appends a delimiter to
     * outgoing strings, so each server message must fit on one line. The handler receives the
     * context as it is at this moment.
     */
    private void init() {
        mAddress = new InetSocketAddress(mConfig.getIp(), mConfig.getPort());
        mConnection = new NioSocketConnector();
        mConnection.getSessionConfig().setReadBufferSize(mConfig.getReadBufferSize());
        mConnection.getFilterChain().addLast("codec",
                new ProtocolCodecFilter(new TextLineCodecFactory(Charset.forName("UTF-8"))));
        mConnection.setHandler(new DefaultHandler(mContext.get()));
        mConnection.setDefaultRemoteAddress(mAddress);
    }


    /**
     * Blocks the calling thread until the connect attempt finishes, so it must not run on the main
     * thread. A failed connect makes getSession() throw; that is caught and reported as false.
     * True means a session exists and SessionManager holds it.
     */
    public boolean connnect() {
        boolean isConnected = false;
        LogUtil.e("tag", "准备连接");
        try {
            ConnectFuture future = mConnection.connect();
            future.awaitUninterruptibly(); // 等待连接创建完成
            mSession = future.getSession();
            // Registered before the null check, so SessionManager's writes go through this
            // session.
            SessionManager.getInstance().setSeesion(mSession);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("tag", "连接失败");
            return isConnected;
        }
        if (mSession != null) {
            isConnected = true;
        }

        return isConnected;
    }

    /**
     * After dispose() the nulled connector and address leave this instance unusable; create a new
     * ConnectionManager to reconnect.
     */
    public void disContect() {
        mConnection.dispose();
        mConnection = null;
        mSession = null;
        mAddress = null;
        mContext = null;
        LogUtil.e("tag", "断开连接");
    }

    /**
     * 主线程更新UI
     */
    private void toastOnMainThread(final Context context, final String text) {
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(context, text, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * 排他式编程弹窗
     */
    private void exclusiveDialog() {

        if (mExclusiveDialog == null) {
            mExclusiveDialog = ExclusiveProgrammeDialog.createDialog(ActivityStack.getInstance().FirstActivity());
        }
        mExclusiveDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mExclusiveDialog = null;
            }
        });


    }


    /**
     * Replaces any score dialog with a new one showing the given text, for example "+ 10积分" for a
     * score of 10. show() is called only when showScoreDialog returned a dialog that is not
     * already visible.
     */
    private void scoreDialog(String score) {
        if (mScoreDialog != null && mScoreDialog.isShowing()) {
            mScoreDialog.dismiss();
        }
        if (mScoreDialog != null) {
            mScoreDialog = null;
        }
        mScoreDialog = ScoreDialog.showScoreDialog(ActivityStack.getInstance().FirstActivity(), score);
        if (mScoreDialog != null && !mScoreDialog.isShowing()) {
            mScoreDialog.show();
        }
        mScoreDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mScoreDialog = null;
            }
        });

    }


    /**
     * 消息处理
     */
    private class DefaultHandler extends IoHandlerAdapter {

        /**
         * Captured at construction, so clearing the outer weak reference in disContect() does not
         * affect this handler.
         */
        private Context mContext;

        private DefaultHandler(Context context) {
            this.mContext = context;
        }

        @Override
        public void sessionOpened(IoSession session) throws Exception {
            LogUtil.e("tag", "sessionOpened");
            super.sessionOpened(session);
        }

        @Override
        public void sessionClosed(IoSession session) throws Exception {
            LogUtil.e("tag", "sessionClosed");
            super.sessionClosed(session);
        }

        @Override
        public void messageReceived(IoSession session, Object message) throws Exception {
            String messageinfo = AES.decrypt(message.toString(), SPUtil.getString(mContext, "swoole_secretkey", ""));
            LogUtil.e("tag", "接收到服务器端消息解密之后：" + messageinfo);
            ReceiveSocketInfoBean socketInfoBean = (ReceiveSocketInfoBean) ProcessJson.processMyJson(messageinfo, ReceiveSocketInfoBean.class);
            if (socketInfoBean.getErrCode() == 0) {
                switch (socketInfoBean.getMsgId()) {
                    case 4://上报
                        LogUtil.e("tag", "用户上报成功");
                        break;
                    case 5://盒子检测更新
                        CheckUpdateModel checkUpdateModel = (CheckUpdateModel) ProcessJson.processMyJson(messageinfo, CheckUpdateModel.class);
                        if (checkUpdateModel.getData() != null && checkUpdateModel.getData().size() > 0) {
                            String code = checkUpdateModel.getData().get(0).getNum();
                            LogUtil.e("tag", "code1:" + code);
                            LogUtil.e("tag", "code2:" + AndroidUtil.getVersionCode(mContext));
                            LogUtil.e("tag", "code3:" + AndroidUtil.getVersionName(mContext));
                            // Broadcasts only when the server's num differs from the installed
                            // versionCode compared as a string; num "12" with versionCode 12 sends
                            // nothing.
                            if (!code.equals("" + AndroidUtil.getVersionCode(mContext))) {
                                Intent intent = new Intent("versionsuccess");
                                intent.setPackage(mContext.getPackageName());
                                // The extra named version_num carries the URL field and
                                // versionsuccess carries the code field, so receivers must read
                                // them under these keys.
                                intent.putExtra("version_num", checkUpdateModel.getData().get(0).getUrl());
                                intent.putExtra("versionsuccess", checkUpdateModel.getData().get(0).getCode());
                                mContext.sendBroadcast(intent);
                            }
                        }
                        break;
                    case 6://盒子固件检测更新
                        CheckUpdateModel firmwareUpdateModel = (CheckUpdateModel) ProcessJson.processMyJson(messageinfo, CheckUpdateModel.class);
                        if (firmwareUpdateModel.getData() != null && firmwareUpdateModel.getData().size() > 0) {
                            Intent intent = new Intent("noticesuccess");
                            intent.setPackage(mContext.getPackageName());
                            intent.putExtra("firmware_num", firmwareUpdateModel.getData().get(0).getUrl());
                            mContext.sendBroadcast(intent);
                            // The userecordreport handler below checks this flag and skips
                            // RunNoteReport while it is true.
                            SPUtil.putBoolean(context, "if_firmware_update", true);
                        }

                        break;
                    case 8:
                        // If the feedback screen is no longer alive, nothing happens; otherwise
                        // finish() is called from the I/O thread.
                        if (FeedbackActivity.instance != null) {
                            toastOnMainThread(mContext, "反馈成功");
                            FeedbackActivity.instance.finish();//返回当前页面销毁
                        }
                        break;
                    case 9://APP检测更新
                        CheckUpdateModel latestCheckModel = (CheckUpdateModel) ProcessJson.processMyJson(messageinfo, CheckUpdateModel.class);
                        if (latestCheckModel.getData() != null && latestCheckModel.getData().size() > 0) {
                            String code = latestCheckModel.getData().get(0).getNum();
                            // Unlike msgId 5, this broadcasts versionsuccess_1, and it shows a
                            // toast when the versions match or when the data list is empty.
                            if (!code.equals("" + AndroidUtil.getVersionCode(mContext))) {
                                Intent intent = new Intent("versionsuccess_1");
                                intent.setPackage(mContext.getPackageName());
                                intent.putExtra("version_num", latestCheckModel.getData().get(0).getUrl());
                                intent.putExtra("versionsuccess", latestCheckModel.getData().get(0).getCode());
                                mContext.sendBroadcast(intent);
                            } else {
                                toastOnMainThread(mContext, "当前已是最新版本~");
                            }
                        } else {
                            toastOnMainThread(mContext, "当前已是最新版本~");
                        }
                        break;
                    case 11://获取推广二维码
                        SocketParamsBean spreadBean = (SocketParamsBean) ProcessJson.processMyJson(messageinfo, SocketParamsBean.class);
                        Intent intent = new Intent("spreadsuccess");
                        intent.setPackage(mContext.getPackageName());
                        // getData() is read without a null check, so the reply must contain a data
                        // object with an image.
                        intent.putExtra("spread", spreadBean.getData().getImage());
                        mContext.sendBroadcast(intent);
                        break;
                    case 12://修改
                        toastOnMainThread(mContext, "修改成功");
                        // Requires the edit screen instance to still be held; it is finished first
                        // and then removed from ActivityStack.
                        UpdateNicknameOrPhoneActivity.getInstance().finish();
                        ActivityStack.getInstance().removeActivity(UpdateNicknameOrPhoneActivity.getInstance());
                        break;

                }
            } else if (socketInfoBean.getErrCode() == -1) {
                LogUtil.e("tag", "错误信息：" + socketInfoBean.getErrMsg());
            } else if (socketInfoBean.getErrCode() == 999) {

                switch (socketInfoBean.getType()) {
                    case "part"://部位
                        PartInfo partInfo = (PartInfo) ProcessJson.processMyJson(messageinfo, PartInfo.class);
                        Intent intent1 = new Intent("part");
                        intent1.setPackage(mContext.getPackageName());
                        intent1.putExtra("part", partInfo.getData());
                        mContext.sendBroadcast(intent1);
                        break;
                    case "therapy"://治疗
                        // Static flag shared with other code; only this path sets it to 1, and
                        // default_therapy leaves it unchanged.
                        SPUtil.AcuParams = 1;
                        AcuLibraryBean.DataBean acubean = (AcuLibraryBean.DataBean) ProcessJson.processMyJson(messageinfo, AcuLibraryBean.DataBean.class);
                        acuData.clear();
                        acuData = CloudPlasterBLL.getInstance(mContext)
                                .Acupuncture(1, 0, acubean.getData().getStudied());
                        // The loop sends entries 1 to n-1 through setComment, 300 ms apart; index
                        // 0 is not passed here. A list of 4 sends indices 1, 2 and 3 over about
                        // 900 ms.
                        for (int i = 0; i < acuData.size() - 1; i++) {
                            try {
                                Thread.sleep(300);
                                CloudPlasterBLL.getInstance(mContext).setComment(acuData.get(i + 1));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case "gear"://强度
                        int gear = ((SocketParamsBean) ProcessJson.processMyJson(messageinfo, SocketParamsBean.class)).getData().getGear();
                        LogUtil.e("tag", "强度：" + gear);
                        // The first argument of setGear selects which setting is written: 5 here,
                        // 6 for default_gear and 7 for default_step.
                        CloudPlasterBLL.getInstance(mContext).setGear(5, gear);
                        break;

                    case "default_therapy"://默认治疗
                        AcuLibraryBean.DataBean defaultacubean = (AcuLibraryBean.DataBean) ProcessJson.processMyJson(messageinfo, AcuLibraryBean.DataBean.class);
                        acuData.clear();
                        acuData = CloudPlasterBLL.getInstance(mContext)
                                .Acupuncture(2, 0, defaultacubean.getData().getStudied());
                        for (int i = 0; i < acuData.size() - 1; i++) {
                            try {
                                Thread.sleep(300);
                                CloudPlasterBLL.getInstance(mContext).setComment(acuData.get(i + 1));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case "default_gear"://默认强度
                        int defaultgear = ((SocketParamsBean) ProcessJson.processMyJson(messageinfo, SocketParamsBean.class)).getData().getGear();
                        LogUtil.e("tag", "默认强度：" + defaultgear);
                        CloudPlasterBLL.getInstance(mContext).setGear(6, defaultgear);
                        break;
                    case "default_step"://默认强度步长
                        int defaultstep = ((SocketParamsBean) ProcessJson.processMyJson(messageinfo, SocketParamsBean.class)).getData().getStep();
                        LogUtil.e("tag", "默认强度步长：" + defaultstep);
                        // The step is saved under the key steplenth before it is sent to the
                        // device.
                        SPUtil.putInt(mContext, "steplenth", defaultstep);
                        CloudPlasterBLL.getInstance(mContext).setGear(7, defaultstep);
                        break;
                    case "timing"://定时
                        int minutes = ((SocketParamsBean) ProcessJson.processMyJson(messageinfo, SocketParamsBean.class)).getData().getMinutes();
                        LogUtil.e("tag", "定时：" + minutes);
                        // Converts minutes to milliseconds, so 30 becomes 1,800,000. The int
                        // arithmetic overflows above 35,791 minutes.
                        CloudPlasterBLL.getInstance(mContext).setRunTime(minutes * 60 * 1000);
                        break;
                    case "off_line":
                        // On the main thread, this clears the stored token and opens LoginActivity
                        // as a new task with LoginOverdue=100. If Util.isForeground reports that
                        // the login activity is already in front, only the toast is shown.
                        Runnable mRunnable = new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(context, "登录过期，请重新登录", Toast.LENGTH_SHORT);
                                //在后台
                                if (!Util.isForeground(context, "com.melberix.yuntie.ui.login.LoginActivity")) {//登陆页面不在栈顶才做跳转
                                    SPUtil.putString(context, "token", "");
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    intent.putExtra("LoginOverdue", 100);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                    LogUtil.e("tag", "不是在前端");
                                }
                            }
                        };
                        ThreadManager.getMainHandler().post(mRunnable);
                        break;
                    case "score_add":
                        // The bean is parsed on the I/O thread; only dialog creation is posted to
                        // the main thread, and any exception there is swallowed.
                        ScoreBean score = (ScoreBean) ProcessJson.processMyJson(messageinfo, ScoreBean.class);
                        Runnable mRunnablescore = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    scoreDialog("+ " + score.getScore() + "积分");
                                } catch (Exception e) {

                                }
                            }
                        };
                        ThreadManager.getMainHandler().post(mRunnablescore);
                        break;
                    case "endur":
                        // Builds the dialog if needed, then shows it unless it is already visible;
                        // exceptions are swallowed.
                        Runnable mRunnableendur = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    exclusiveDialog();
                                    if (mExclusiveDialog != null && !mExclusiveDialog.isShowing()) {
                                        mExclusiveDialog.show();
                                    }
                                } catch (Exception e) {

                                }
                            }
                        };
                        ThreadManager.getMainHandler().post(mRunnableendur);

                        break;
                    case "tcp_log"://APP登陆上线记录
                        // The reply goes back through SessionManager, over the session that
                        // connnect() registered.
                        String loginfo = ParamsUtils.PhoneLoginInfo(mContext);
                        SessionManager.getInstance().writeToServer(loginfo, mContext);
                        break;
                    case "version_num"://盒子固件检测回复指令
                        // Replies with the installed versionCode under the version_num key.
                        String version = ParamsUtils.AppnoticeParams(5, "version_num",
                                "" + AndroidUtil.getVersionCode(mContext), null, null, mContext);
                        SessionManager.getInstance().writeToServer(version, mContext);
                        break;
                    case "close":
                        // Power-off is sent only when the stored is_connect flag is true.
                        if (SPUtil.getBoolean(mContext, "is_connect", false)) {
                            CloudPlasterBLL.getInstance(mContext).powerOff("S");
                        }
                        break;
                    case "userecordreport":
                        // Skipped while the if_firmware_update flag set by msgId 6 is true.
                        if (!SPUtil.getBoolean(context, "if_firmware_update", false)) {
                            CloudPlasterBLL.getInstance(mContext).RunNoteReport();
                        } else {
                            LogUtil.e("BluetoothLEClient", "----------------------------------------------------------------------设备升级中");
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void sessionCreated(IoSession session) throws Exception {
            // A session counts as idle after 15 s with neither reads nor writes, and sessionIdle
            // then sends a keep-alive.
            session.getConfig().setIdleTime(IdleStatus.BOTH_IDLE, 15);// 设置会话15s没有操作则进入空闲状态
            super.sessionCreated(session);
        }

        @Override
        public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
            if (status == IdleStatus.BOTH_IDLE) {
                // The keep-alive is the plain, unencrypted line "{}", sent after each 15 s of
                // silence; the write itself restarts the idle timer.
                session.write("{}");
            }
        }

        @Override
        public void exceptionCaught(IoSession session, Throwable cause)
                throws Exception {
            // Exceptions are only logged; this handler neither closes the session nor reconnects.
            LogUtil.e("tag", "客户端发生异常" + cause.getMessage());
            super.exceptionCaught(session, cause);
        }
    }
}

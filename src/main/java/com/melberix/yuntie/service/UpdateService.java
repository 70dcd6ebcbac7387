/*
 * Downloads an APK in a started service, shows its progress in a notification, and then launches
 * the package installer. onStartCommand reads the app name, URL and code extras, prepares the
 * target file, posts the first notification and starts DownLoadThread. That thread streams the
 * response to the file and posts DOWN_OK or DOWN_ERROR to a Handler bound to the thread that
 * created the service. On success the handler opens the installer, stops the service and sends an
 * upgrade log to the server. On failure it turns the notification into a tap-to-retry that
 * restarts the service with the same extras.
 */
package com.melberix.yuntie.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.melberix.yuntie.socketclient.SessionManager;
import com.melberix.yuntie.utils.AndroidUtil;
import com.melberix.yuntie.utils.LogUtil;
import com.melberix.yuntie.utils.ParamsUtils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {

    private static final String TAG = "UpdateService";
    private NotificationManager notificationManager;// 状态栏通知
    /**
     * One id is used for every notification this service posts, so progress, completion and
     * failure each replace the previous one.
     */
    private int notificationID = 110;
    /**
     * Public and static so other code can see whether a download is running. It is set in
     * downloadUpdateFile and cleared only by the handler, not in onDestroy.
     */
    public static boolean IS_DOWNING = false;
    private String mAppName;
    private String mDownUrl;
    private String mcode;

    private PendingIntent pendingIntent;
    private NotificationCompat.Builder mBuilder;

    private static final int TIMEOUT = 10 * 1000;// 超时
    /**
     * Percentage step between progress updates shown in the notification.
     */
    private static final int down_step_custom = 2;// 提示step
    private static final int DOWN_OK = 1;// 下载完成
    private static final int DOWN_ERROR = 0;
    public static final String Install_Apk = "Install_Apk";

    /**
     * Created during construction, so it uses the looper of the thread that builds the service.
     * Results from DownLoadThread are therefore handled there rather than on the download thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_OK:

                    installApkN();
                    // 停止掉service
                    stopSelf();
                    IS_DOWNING = false;
                    //下载成功后
                    String params = ParamsUtils.DeviceUpgradeLog("1", "", AndroidUtil.getVersionName(UpdateService.this), mcode, UpdateService.this);
                    SessionManager.getInstance().writeToServer(params, UpdateService.this);

                    break;
                case DOWN_ERROR:
                    // Rebuilds the start intent with the same three extras so that tapping the
                    // notification restarts the download. FLAG_UPDATE_CURRENT replaces the extras
                    // of any earlier PendingIntent with request code 0.
                    Intent intent = new Intent(UpdateService.this,
                            UpdateService.class);
                    intent.putExtra("key_app_name", mAppName);
                    intent.putExtra("key_down_url", mDownUrl);
                    intent.putExtra("key_down_code", mcode);
                    PendingIntent pendingIntent2 = PendingIntent
                            .getService(UpdateService.this, 0, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                    mBuilder.setContentText("下载失败,点击重新下载");
                    mBuilder.setAutoCancel(true);
                    mBuilder.setContentIntent(pendingIntent2);

                    notificationManager.notify(notificationID, mBuilder.build());

                    stopSelf();// 停掉服务自身
                    IS_DOWNING = false;
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate() {

        LogUtil.i(TAG, "onCreate");


        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {

        LogUtil.i(TAG, "onBind");

        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent means the system restarted the service after killing it, since the default
        // result of super.onStartCommand is sticky. The stale notification is cancelled and the
        // service stops; a manager fetched only for this is dropped again, so the field stays
        // null.
        if (intent == null) {
            LogUtil.i(TAG, "intent==null");
            if (notificationManager != null)
                notificationManager.cancel(notificationID);
            else {
                LogUtil.i(TAG, "notificationManager==null");
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notificationID);
                notificationManager = null;
            }
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        } else {
            LogUtil.i(TAG, "onStartCommand");
        }
        // Extras are read without defaults; a missing URL makes new URL fail inside the thread,
        // which ends as DOWN_ERROR.
        mAppName = intent.getStringExtra("key_app_name");
        mDownUrl = intent.getStringExtra("key_down_url");
        mcode = intent.getStringExtra("key_down_code");
        // 创建文件
        AppUpdateFileUtil.createFile(mAppName);

        // The creation result is read from a static flag on AppUpdateFileUtil right after
        // createFile. The notification must exist before the thread starts, because
        // downloadUpdateFile updates mBuilder and notificationManager.
        if (AppUpdateFileUtil.isCreateFileSucess) {
            LogUtil.i(TAG, "isCreateFileSucess");
            // 创建通知
            createMyNotification();
            // 开始下载
            createThread();
        } else {
            LogUtil.i(TAG, "stopSelf");
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {

        LogUtil.i(TAG, "onUnbind");

        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {

        LogUtil.i(TAG, "onDestroy");

        super.onDestroy();
    }

    /**
     * 开启更新文件下载线程
     */
    public void createThread() {
        // Network I/O runs off the calling thread; the result comes back through handler.
        new DownLoadThread().start();
    }

    private class DownLoadThread extends Thread {
        @Override
        public void run() {

            // One message per run, created before the try, so the success, empty and exception
            // paths each send exactly one result.
            Message message = new Message();
            try {

                long downloadSize = downloadUpdateFile(mDownUrl,
                        AppUpdateFileUtil.updateFile.toString());

                // Zero bytes written counts as failure, for example an empty response body.
                if (downloadSize > 0) {
                    // 下载成功
                    message.what = DOWN_OK;
                    handler.sendMessage(message);
                } else {
                    message.what = DOWN_ERROR;
                    handler.sendMessage(message);
                }

            } catch (Exception e) {

                e.printStackTrace();
                message.what = DOWN_ERROR;
                handler.sendMessage(message);
            }

        }

    }

    /**
     * 安装最新apk
     */

    private void installApkN() {
        // From Android 7 a file:// address may not leave the app: the installer reads the file through the FileProvider.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", AppUpdateFileUtil.updateFile)
                : Uri.fromFile(AppUpdateFileUtil.updateFile);
        // NEW_TASK allows starting the installer from a service, and the read grant lets the
        // installer open the content URI on Android 7 and later.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri,
                "application/vnd.android.package-archive");
        // Tapping the finished notification reopens the installer with the same intent.
        pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        mBuilder.setContentText("下载完成");
        mBuilder.setTicker(mAppName + "下载完成");
        // A zero maximum in determinate mode removes the progress bar from the notification.
        mBuilder.setProgress(0, 0, false);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setAutoCancel(true);
        notificationManager.notify(notificationID, mBuilder.build());

        //启动新安装app界面
        startActivity(intent);
    }

    /**
     * 创建通知栏
     */
    private void createMyNotification() {

        // Builder and manager are kept in fields that downloadUpdateFile and the handler reuse for
        // later updates to this notification.
        mBuilder = new NotificationCompat.Builder(this);

        int appIconID = android.R.drawable.stat_sys_download;

        mBuilder.setSmallIcon(appIconID);
        mBuilder.setContentTitle(mAppName);
        mBuilder.setContentText("正在下载");
        mBuilder.setTicker(mAppName + "正在下载");
        mBuilder.setAutoCancel(true);


        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notificationID, mBuilder.build());

    }

    /**
     * 下载更新文件
     *
     * @param down_url 下载链接
     * @param file     apk保存路径
     * @return 已下载的字节数
     * @throws Exception
     */
    public long downloadUpdateFile(String down_url, String file)
            throws Exception {

        // Raised before the connection opens; if anything below throws, the handler's DOWN_ERROR
        // branch clears it again.
        IS_DOWNING = true;

        int down_step = down_step_custom;// 提示step

        int totalSize;// 文件总大小
        int downloadCount = 0;// 已经下载好的大小
        int updateCount = 0;// 已显示的下载进度

        URL url = new URL(down_url);

        HttpURLConnection httpURLConnection = (HttpURLConnection) url
                .openConnection();

        httpURLConnection.setConnectTimeout(TIMEOUT);
        httpURLConnection.setReadTimeout(TIMEOUT);

        // 获取下载文件的size
        totalSize = httpURLConnection.getContentLength();
        // getContentLength returns -1 when the server sends no length. Only 404 is rejected here;
        // other error statuses make getInputStream throw an IOException, which also ends as
        // DOWN_ERROR.
        if (httpURLConnection.getResponseCode() == 404) {
            throw new Exception("fail!");
        }
        InputStream is = httpURLConnection.getInputStream();
        // Passing false truncates any existing file instead of appending to it.
        OutputStream os = new FileOutputStream(file, false);

        byte buffer[] = new byte[1024];
        int readsize = 0;

        try {
            while ((readsize = is.read(buffer)) != -1) {

                os.write(buffer, 0, readsize);
                downloadCount += readsize;// 时时获取下载到的大小
                /**
                 * 每次增长down_step%；长度未知（-1）时显示不定进度
                 */
                if (updateCount == 0
                        || ((long) downloadCount * 100 / totalSize - down_step) >= updateCount) {
                    // With totalSize 10000 and full 1024-byte reads, the first chunk sets
                    // updateCount to 2. At 2048 bytes, 2048*100/10000-2 = 18 ≥ 2, so updateCount
                    // becomes 4; the shown value grows at most one step per read and can trail the
                    // real percentage. With a length of -1 the quotient is negative, so only the
                    // first read updates and the bar is indeterminate. The long cast keeps
                    // downloadCount*100 from overflowing an int past about 21 MB.
                    updateCount += down_step;
                    mBuilder.setProgress(100, updateCount, totalSize <= 0);
                    notificationManager.notify(notificationID, mBuilder.build());
                }
            }
        } finally {
            // Disconnecting and closing the streams happen even when a read or write throws,
            // before the exception reaches DownLoadThread.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }

            is.close();
            os.close();
        }

        // Returns the number of bytes actually written; DownLoadThread treats only a positive
        // count as success.
        return downloadCount;

    }

}

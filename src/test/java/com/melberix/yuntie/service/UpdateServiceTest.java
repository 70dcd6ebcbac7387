/*
 * Tests run UpdateService against a local Backend whose socket stub announces a release and whose
 * HTTP route serves the APK. The first test follows the whole path: socket command, update dialog,
 * started service, a download held by a latch, an upgrade log sent over the socket, the file on
 * external storage, the installer intent and the final notification. The second starts the service
 * with no download route and checks the retry notification. setUp mounts external storage and
 * grants write permission before starting the backend; tearDown destroys the socket service and
 * finishes all activities before stopping the backend.
 */
package com.melberix.yuntie.service;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;

import com.google.gson.JsonObject;
import com.melberix.yuntie.Async;
import com.melberix.yuntie.Linked;
import com.melberix.yuntie.Member;
import com.melberix.yuntie.socketclient.MinaService;
import com.melberix.yuntie.stubs.Backend;
import com.melberix.yuntie.stubs.SocketServer;
import com.melberix.yuntie.ui.main.MainActivity;
import com.melberix.yuntie.utils.ActivityStack;
import com.melberix.yuntie.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import static com.melberix.yuntie.Linked.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    Application app = RuntimeEnvironment.getApplication();
    Backend backend;
    ServiceController<MinaService> mina;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        backend = new Backend().start();
    }

    @After
    public void tearDown() {
        if (mina != null) mina.destroy();
        ActivityStack.getInstance().finishAllActivity();
        backend.stop();
    }

    static String text(Notification n) {
        // Reads the notification's main text; String.valueOf turns a missing text into "null"
        // rather than throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    JsonObject upgradeLog() {
        // First message the socket stub received whose JSON mentions upgrade_log, or null until
        // one arrives.
        for (JsonObject o : backend.socket.received) if (o.toString().contains("\"upgrade_log\"")) return o;
        return null;
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedReportedAndHandedToTheInstaller() throws Exception {
        byte[] apk = new byte[5000];
        // A varied byte pattern (i * 31, cut to a byte) makes a truncated or reordered copy fail
        // the equality checks below.
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 31);
        backend.socket.app = new SocketServer.Release("9999", "2.0.0", apk);
        // The download route blocks on this latch, keeping the service in its downloading state
        // until the test has tried a second tap.
        CountDownLatch held = new CountDownLatch(1);
        backend.route("download/app.apk", r -> {
            held.await();
            return new Backend.Raw("application/vnd.android.package-archive", apk);
        });
        SPUtil.putString(app, "token", backend.accounts.signIn("13800138000"));
        Robolectric.buildActivity(MainActivity.class).setup();
        // Linked.socket runs MinaService against the stub's socket, so the command below reaches
        // the app.
        mina = Linked.socket(backend);

        // The version_num command makes the app offer the release in a dialog with the 立即更新
        // button.
        backend.socket.command("version_num", null);
        Async.until(() -> Member.find(Member.dialog(), "立即更新") != null);
        Member.tap(Member.dialog(), "立即更新");
        // Robolectric only records started services, so the service is built from the recorded
        // intent and run by hand; the URL is the backend's base plus /v3/download/app.apk.
        Intent start = started(UpdateService.class);
        assertEquals(backend.baseUrl() + "/v3/download/app.apk", start.getStringExtra("key_down_url"));
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);

        // Once IS_DOWNING is true, showing the dialog again and tapping its button only shows a
        // toast.
        Async.until(() -> UpdateService.IS_DOWNING);
        ShadowDialog.getLatestDialog().show();
        Member.tap(Member.dialog(), "立即更新");
        assertEquals("正在下载新版本，请稍等!", ShadowToast.getTextOfLatestToast());
        // Releasing the latch lets the download finish.
        held.countDown();

        // On completion the app sends old and new version over the socket as upgrade_log, saves
        // the bytes as yuntie/智能云贴.apk on external storage, and opens the installer with a content
        // URI, read permission granted and the package-archive type; the bytes behind that URI
        // match the APK.
        Async.until(() -> upgradeLog() != null);
        assertEquals("2.0.0", upgradeLog().get("new_version").getAsString());
        assertEquals("1.0", upgradeLog().get("old_version").getAsString());
        File file = new File(Environment.getExternalStorageDirectory(), "yuntie/智能云贴.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(apk, app.getContentResolver().openInputStream(install.getData()).readAllBytes());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Notification 110 ends with the completed text.
        assertEquals("下载完成", text(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(110)));
    }

    @Test
    public void aFailedDownloadOffersToTryAgain() {
        // Built by hand with app name, URL and version code; no route serves download/app.apk in
        // this test.
        Intent start = new Intent(app, UpdateService.class).putExtra("key_app_name", "智能云贴")
                .putExtra("key_down_url", backend.baseUrl() + "/v3/download/app.apk").putExtra("key_down_code", "2.0.0");
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Async.until(() -> "下载失败,点击重新下载".equals(text(shadowOf(nm).getNotification(110))));
        // Tapping the failure notification starts UpdateService again with the same URL and
        // version code.
        Intent again = shadowOf(shadowOf(nm).getNotification(110).contentIntent).getSavedIntent();
        assertEquals(UpdateService.class.getName(), again.getComponent().getClassName());
        assertEquals(start.getStringExtra("key_down_url"), again.getStringExtra("key_down_url"));
        assertEquals("2.0.0", again.getStringExtra("key_down_code"));
    }
}

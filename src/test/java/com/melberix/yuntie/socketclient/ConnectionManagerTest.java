/*
 * Tests bring up the app's socket link to the Backend stub's SocketServer and check
 * authentication, keep-alive, shutdown, and how server commands reach the app and a simulated
 * patch. setUp signs in so the stored token is valid and sets Async.realTime, which tearDown puts
 * back because the flag is static and TestApp does not reset it. The checks read what the server
 * received through request, the broadcasts the app sent through broadcast, and the Robolectric log
 * through logged, which IntentServiceTest also uses. tearDown removes patches, destroys the
 * service and finishes activities before stopping the backend.
 */
package com.melberix.yuntie.socketclient;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melberix.yuntie.Async;
import com.melberix.yuntie.Linked;
import com.melberix.yuntie.R;
import com.melberix.yuntie.bean.PartInfo;
import com.melberix.yuntie.stubs.Backend;
import com.melberix.yuntie.stubs.Patch;
import com.melberix.yuntie.stubs.SocketServer;
import com.melberix.yuntie.ui.login.LoginActivity;
import com.melberix.yuntie.ui.main.MainActivity;
import com.melberix.yuntie.utils.ActivityStack;
import com.melberix.yuntie.utils.SPUtil;

import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static com.melberix.yuntie.Linked.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {

    Application app;
    Backend backend;
    SocketServer server;
    ActivityController<MainActivity> main;
    ServiceController<MinaService> mina;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Async.realTime = true;
        backend = new Backend().start();
        server = backend.socket;
        SPUtil.putString(app, "token", backend.accounts.signIn("13800138000"));
    }

    @After
    public void tearDown() {
        Async.realTime = false;
        Patch.removeAll();
        if (mina != null) mina.destroy();
        ActivityStack.getInstance().finishAllActivity();
        backend.stop();
    }

    /** Starts the app's main screen, which asks member/get_swoole and starts MinaService, and runs that service. */
    void link() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // mina is kept so that tests and tearDown can destroy the service, which Robolectric does
        // not do on its own.
        mina = Linked.socket(backend);
    }

    Intent broadcast(String action) {
        // First broadcast with this action, or null.
        for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) return i;
        return null;
    }

    JsonObject request(int msgId) {
        // First message the server received with this msgId; messages without a msgId are skipped.
        for (JsonObject o : server.received) if (o.has("msgId") && o.get("msgId").getAsInt() == msgId) return o;
        return null;
    }

    static Map<String, Object> data(String key, Object value) {
        // Nests the value as {"data": {key: value}}, the shape the patch commands below use.
        return Collections.singletonMap("data", (Object) Collections.singletonMap(key, value));
    }

    @Test
    public void linkAuthenticatesKeepsAliveAndStopsWithTheApp() throws Exception {
        link();
        // The session is private in SessionManager, so it is read by reflection.
        Field f = SessionManager.class.getDeclaredField("mSession");
        f.setAccessible(true);
        IoSession session = (IoSession) f.get(SessionManager.getInstance());
        // The link uses a 15 s idle time for both directions; dropping it to 1 makes a keep-alive
        // reach the server while the test waits.
        assertEquals(15, session.getConfig().getBothIdleTime());
        session.getConfig().setIdleTime(IdleStatus.BOTH_IDLE, 1);
        Async.until(() -> server.keepAlives > 0);

        // closeApp stops MinaService; Robolectric only records the stop, so the service is
        // destroyed by hand, after which the server sees the session leave. mina is nulled so
        // tearDown does not destroy it a second time.
        main.get().closeApp(0);
        assertEquals(MinaService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        mina.destroy();
        mina = null;
        Async.until(() -> server.online.isEmpty());
    }

    @Test
    public void serverCommandsForTheAppReachTheirHandlers() {
        link();
        PartInfo part = new PartInfo();
        part.setId("3");
        // A part command becomes a broadcast with action part that carries the PartInfo as a
        // serializable extra.
        server.command("part", Collections.singletonMap("data", (Object) part));
        Async.until(() -> broadcast("part") != null);
        assertEquals("3", ((PartInfo) broadcast("part").getSerializableExtra("part")).getId());

        // tcp_log and version_num are answered with msgId 7 and msgId 5 messages; the msgId 5
        // reply has type version_num.
        server.command("tcp_log", null);
        server.command("version_num", null);
        Async.until(() -> request(7) != null && request(5) != null);
        assertEquals("version_num", request(5).get("type").getAsString());

        // score_add shows a dialog with the score as "+ 5积分".
        server.command("score_add", Collections.singletonMap("score", (Object) 5));
        Async.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_score) != null);
        Dialog score = ShadowDialog.getLatestDialog();
        assertEquals("+ 5积分", ((TextView) score.findViewById(R.id.tv_dialog_score)).getText().toString());

        // endur opens a second dialog that has the exclusive apply button.
        server.command("endur", null);
        Async.until(() -> ShadowDialog.getLatestDialog() != score && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_exclusive_apply) != null);

        // off_line empties the stored token and starts LoginActivity with LoginOverdue 100.
        server.command("off_line", null);
        Async.until(() -> SPUtil.getString(app, "token", null).isEmpty());
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(100, login.getIntExtra("LoginOverdue", 0));
    }

    @Test
    public void serverCommandsForThePatchReachIt() {
        // Location permissions are granted before the link so that the Bluetooth scan for the
        // simulated patch is permitted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Patch patch = new Patch("C0:00:00:00:00:01", "YT-01").powerOn();
        link();
        // Waits until the app has connected, turned on notifications and set is_connect, with a
        // longer 20000 limit for the scan and connection.
        Async.until(() -> patch.connected && patch.notifying && SPUtil.getBoolean(app, "is_connect", false), 20000);

        // Each command's value ends up in the patch: gear 300 as intensity, default_gear 500,
        // default_step 25, and timing 30 minutes as remaining time; the step is also saved as
        // steplenth.
        server.command("gear", data("gear", 300));
        server.command("default_gear", data("gear", 500));
        server.command("default_step", data("step", 25));
        server.command("timing", data("minutes", 30));
        Async.until(() -> patch.intensity == 300 && patch.defaultIntensity == 500 && patch.step == 25 && patch.remainingMs > 0);
        assertEquals(25, SPUtil.getInt(app, "steplenth", 0));
        // More than 29 × 60000 ms remains of the 30 minutes, so the minutes reached the patch as
        // milliseconds.
        assertTrue(patch.remainingMs > 29 * 60000);

        // One wave inside one studied program is sent as both therapy and default_therapy; both
        // reach the patch as the same 16 bytes.
        Map<String, Object> wave = new HashMap<>();
        wave.put("ktype", "1");
        wave.put("type", "1");
        wave.put("shake", 60);
        wave.put("start", 10);
        wave.put("end", 20);
        wave.put("time", 500);
        Map<String, Object> studied = new HashMap<>();
        studied.put("time", 600);
        studied.put("list", Collections.singletonList(wave));
        server.command("therapy", data("studied", Collections.singletonList(studied)));
        server.command("default_therapy", data("studied", Collections.singletonList(studied)));
        Async.until(() -> patch.therapy != null && patch.defaultTherapy != null);
        assertEquals(16, patch.therapy.length);
        assertArrayEquals(patch.therapy, patch.defaultTherapy);

        // userecordreport makes the app send a msgId 4 message whose use_data ends with # and the
        // patch's MAC.
        server.command("userecordreport", null);
        Async.until(() -> request(4) != null);
        assertTrue(request(4).get("use_data").getAsString().endsWith("#" + patch.mac));

        // close disconnects the patch.
        server.command("close", null);
        Async.until(() -> !patch.connected);
    }

    @Test
    public void errorRepliesAndLinesThatDoNotDecryptAreOnlyLogged() {
        // An unknown token fails authentication: the error is only logged, and the server lists no
        // online session.
        SPUtil.putString(app, "token", "no-such-token");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        mina = Robolectric.buildService(MinaService.class, started(MinaService.class)).create();
        Async.until(() -> logged("错误信息：认证失败"));
        assertTrue(server.online.isEmpty());

        mina.destroy();
        SPUtil.putString(app, "token", backend.accounts.signIn("13800138000"));
        // Started again without an intent and with a valid token, so this time the link comes up.
        mina = Robolectric.buildService(MinaService.class).create();
        Async.until(() -> !server.online.isEmpty());
        // A line the client cannot decrypt is logged as a client exception; the version_num reply
        // that follows shows the link keeps working.
        server.writeLine("not a line of this server");
        Async.until(() -> logged("客户端发生异常"));
        server.command("version_num", null);
        Async.until(() -> request(5) != null);
    }

    public static boolean logged(String text) {
        // Matches any log message containing the text; entries with a null message are skipped.
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) if (l.msg != null && l.msg.contains(text)) return true;
        return false;
    }
}

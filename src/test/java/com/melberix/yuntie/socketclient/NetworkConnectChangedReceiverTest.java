/*
 * Robolectric tests for how the app's socket link and patch settings react to system and app
 * broadcasts, against a stub backend. setUp starts the backend and stores a signed-in token. Each
 * test then calls link, which opens MainActivity and keeps the MinaService controller so tearDown
 * can destroy it. The first test checks that a connectivity broadcast stops and restarts the
 * service and yields a fresh session. The second checks that a "TestAcuSuccess" broadcast sends
 * the saved gear, timer and programme settings to a connected patch.
 */
package com.melberix.yuntie.socketclient;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.melberix.yuntie.Async;
import com.melberix.yuntie.Linked;
import com.melberix.yuntie.stubs.Backend;
import com.melberix.yuntie.stubs.Patch;
import com.melberix.yuntie.ui.main.MainActivity;
import com.melberix.yuntie.utils.ActivityStack;
import com.melberix.yuntie.utils.SPUtil;

import org.apache.mina.core.session.IoSession;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import static com.melberix.yuntie.Linked.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkConnectChangedReceiverTest {

    Application app = RuntimeEnvironment.getApplication();
    Backend backend;
    ServiceController<MinaService> mina;

    @Before
    public void setUp() throws Exception {
        // The backend must be running before the sign-in call, because the token it returns is
        // stored under the "token" preference before any screen or service starts.
        backend = new Backend().start();
        SPUtil.putString(app, "token", backend.accounts.signIn("13800138000"));
    }

    @After
    public void tearDown() {
        // Teardown runs in reverse of setup: stub patches first, then the service, then the
        // activities, and the backend last so nothing still open talks to a stopped server.
        Patch.removeAll();
        if (mina != null) mina.destroy();
        ActivityStack.getInstance().finishAllActivity();
        backend.stop();
    }

    void link() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Keeping the controller in the field lets tearDown destroy it even when an assertion
        // fails midway.
        mina = Linked.socket(backend);
    }

    @Test
    public void networkBackRestartsTheLink() {
        link();
        // The session open before the broadcast is kept so the later wait can tell a new session
        // from this one.
        IoSession first = backend.socket.online.values().iterator().next();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent restarted = started(MinaService.class);
        // The next stopped-service record must name MinaService, which shows the broadcast stopped
        // the running link before starting it again.
        assertEquals(MinaService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        mina.destroy();
        // Robolectric records started services without running them, so the old controller is
        // destroyed and a new one is built and created from the recorded intent.
        mina = Robolectric.buildService(MinaService.class, restarted).create();
        // All three parts must hold together: the old session is closing, the online map is not
        // empty, and its first entry is a different session.
        Async.until(() -> first.isClosing() && !backend.socket.online.isEmpty() && backend.socket.online.values().iterator().next() != first);
    }

    @Test
    public void afterTheToleranceTestTheSettingsAndTheProgrammeGoBackToThePatch() {
        // Location permissions are granted before the patch powers on and the activity opens, so
        // the app's scan for the patch is not held up asking for them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Patch patch = new Patch("C0:00:00:00:00:02", "YT-02").powerOn();
        link();
        Async.until(() -> patch.connected && patch.notifying && SPUtil.getBoolean(app, "is_connect", false), 20000);
        SPUtil.putString(app, "acu_id", "1");
        SPUtil.putInt(app, "acu_type", 1);
        SPUtil.putInt(app, "init_gear", 4);
        SPUtil.putInt(app, "steplenth", 50);
        SPUtil.putInt(app, "init_timer", 30);
        SPUtil.putInt(app, "init_run_status", 1);

        // The settings must be in preferences before this broadcast, because the patch is expected
        // to receive exactly these values.
        app.sendBroadcast(new Intent("TestAcuSuccess"));
        Async.until(() -> patch.therapy != null && patch.running && patch.remainingMs > 0);
        // The asserted 200 equals init_gear 4 times steplenth 50, and remainingMs above 29 minutes
        // follows from init_timer 30.
        assertEquals(200, patch.intensity);
        assertTrue(patch.remainingMs > 29 * 60000);
        assertEquals(32, patch.therapy.length);
        // The 32-byte therapy block is read as little-endian, and its first int must equal 20 *
        // 30000 = 600000.
        assertEquals(20 * 30000, ByteBuffer.wrap(patch.therapy).order(ByteOrder.LITTLE_ENDIAN).getInt(0));
    }
}

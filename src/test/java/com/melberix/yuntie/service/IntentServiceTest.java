/*
 * Tests feed push messages through the push SDK stub into IntentService and check which activity
 * each message type opens. push delivers a message, starts the service twice with start ids 1 and
 * 2, and returns the next activity recorded as started, or null when there is none. message builds
 * the JSON the service reads, carrying data as an escaped JSON string. tearDown finishes every
 * activity on ActivityStack and stops the backend when one was started.
 */
package com.melberix.yuntie.service;

import android.app.Application;
import android.content.Intent;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTTransmitMessage;
import com.melberix.yuntie.stubs.Backend;
import com.melberix.yuntie.ui.main.MainActivity;
import com.melberix.yuntie.ui.webview.WebviewActivity;
import com.melberix.yuntie.utils.ActivityStack;
import com.melberix.yuntie.utils.SPUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.melberix.yuntie.socketclient.ConnectionManagerTest.logged;
import static com.melberix.yuntie.Linked.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntentServiceTest {

    Application app = RuntimeEnvironment.getApplication();
    Backend backend;

    @After
    public void tearDown() {
        ActivityStack.getInstance().finishAllActivity();
        if (backend != null) backend.stop();
    }

    /** The push SDK hands the message, then the result of its feedback, to the registered service. */
    Intent push(String task, String payload) {
        PushManager.getInstance().deliver(app, new GTTransmitMessage(task, "m-" + task, payload.getBytes()));
        for (int i = 1; i <= 2; i++) {
            Robolectric.buildService(IntentService.class, started(IntentService.class)).create().startCommand(0, i);
        }
        return shadowOf(app).getNextStartedActivity();
    }

    static String message(String type, String data) {
        // data is embedded as a string: each quote in it gets a backslash, so {"id":"42"} arrives
        // as the text {\"id\":\"42\"}.
        return "{\"title\":\"云贴\",\"body\":\"消息\",\"msgType\":\"" + type + "\",\"data\":\"" + data.replace("\"", "\\\"") + "\"}";
    }

    @Test
    public void pushMessagesAreRoutedByTypeAndFedBack() throws Exception {
        backend = new Backend().start();
        // The main screen is set up with a signed-in token; its startup registers PushService with
        // the push SDK, as asserted below.
        SPUtil.putString(app, "token", backend.accounts.signIn("13800138000"));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(PushService.class, PushManager.getInstance().pushService);
        // Draining the activities that startup recorded leaves getNextStartedActivity to return
        // only what each push opens.
        started(PushService.class);
        while (shadowOf(app).getNextStartedActivity() != null) ;

        // A general message brings MainActivity back with FLAG_ACTIVITY_CLEAR_TOP, and the
        // feedback is logged with task id t1 and action id 90001.
        Intent main = push("t1", message("general_message", "{}"));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(logged("taskid = t1\nactionid = 90001"));

        // An expiry notice also opens MainActivity, while a health evaluation opens
        // WebviewActivity with the id from data as health_comment_id and come_where 1.
        assertEquals(MainActivity.class.getName(), push("t2", message("timed_expire", "{\"expire_time\":\"2030-01-01\"}")).getComponent().getClassName());
        Intent web = push("t3", message("health_evaluate", "{\"id\":\"42\"}"));
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("42", web.getStringExtra("health_comment_id"));
        assertEquals(1, web.getIntExtra("come_where", 0));
    }

    @Test
    public void aPayloadThatIsNotJsonIsDropped() {
        // Registered directly, without a main screen or a backend; a payload that is not JSON
        // opens no activity.
        PushManager.getInstance().registerPushIntentService(app, IntentService.class);
        assertNull(push("t4", "晚上好"));
    }
}

/*
 * Robolectric tests of the feedback screen against a member's stub backend and a socket service
 * bound to it. The first test fills both fields, taps "提交" and waits for the screen to close with
 * the "反馈成功" toast. It then checks that the socket received a message with msgId 8 carrying the
 * trimmed text and the contact. The second test shows that an empty text is refused with a toast,
 * leaves the screen open and sends nothing. tearDown destroys the socket service before it stops
 * the backend.
 */
package com.melberix.yuntie.ui.person.widget;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.melberix.yuntie.Async;
import com.melberix.yuntie.Linked;
import com.melberix.yuntie.Member;
import com.melberix.yuntie.R;
import com.melberix.yuntie.socketclient.MinaService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Member m;
    private ServiceController<MinaService> socket;

    @Before
    public void setUp() throws Exception {
        m = new Member();
        Member.personTab();
        // The controller is kept so that tearDown can destroy the service.
        socket = Linked.socket(m.backend);
    }

    @After
    public void tearDown() {
        socket.destroy();
        m.backend.stop();
    }

    @Test
    public void sendsTheTextOverTheSocketAndClosesOnTheReply() {
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_feedback)).setText(" 强度调节不够细 ");
        ((EditText) a.findViewById(R.id.et_contact)).setText("13800138000");
        Member.tap(a, "提交");
        // The wait holds until the screen is finishing and the latest toast is "反馈成功", so the
        // reply has come back before the sent message is looked up.
        Async.until(() -> a.isFinishing() && "反馈成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject sent = sent(8);
        // The field was filled with leading and trailing spaces, so this equality shows the text
        // is trimmed before it is sent.
        assertEquals("强度调节不够细", sent.get("content").getAsString());
        assertEquals("13800138000", sent.get("contact").getAsString());
    }

    @Test
    public void refusesEmptyText() {
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        Member.tap(a, "提交");
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        // Moving the main looper's clock on by one second lets delayed work run, so a late finish
        // or a late send would show in the two asserts below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(a.isFinishing());
        assertNull(sent(8));
    }

    /**
     * Scans the backend socket's received messages in arrival order and returns the first whose
     * msgId equals the argument. Messages without a msgId key are skipped, and null means none
     * matched.
     */
    private JsonObject sent(int msgId) {
        for (JsonObject o : m.backend.socket.received) if (o.has("msgId") && o.get("msgId").getAsInt() == msgId) return o;
        return null;
    }
}

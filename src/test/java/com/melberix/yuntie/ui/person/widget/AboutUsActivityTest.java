/*
 * Tests for the About screen, opened from the personal tab with the socket linked in setUp. The
 * contact page asks for CALL_PHONE before dialling, and only dials once the result callback
 * reports the grant. Online consult starts the chat activity with the user id. The version check
 * either offers an update that starts UpdateService with the backend's download URL, or reports
 * that the app is up to date.
 */
package com.melberix.yuntie.ui.person.widget;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.melberix.yuntie.Async;
import com.melberix.yuntie.Linked;
import com.melberix.yuntie.Member;
import com.melberix.yuntie.R;
import com.melberix.yuntie.service.UpdateService;
import com.melberix.yuntie.socketclient.MinaService;
import com.melberix.yuntie.stubs.SocketServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Member m;
    private ServiceController<MinaService> socket;
    private AboutUsActivity about;

    @Before
    public void setUp() throws Exception {
        m = new Member();
        PersonalFragment tab = Member.personTab();
        socket = Linked.socket(m.backend);
        tab.getView().findViewById(R.id.rl_about).performClick();
        about = Member.open(AboutUsActivity.class).get();
    }

    @After
    public void tearDown() {
        socket.destroy();
        m.backend.stop();
    }

    /**
     * Each poll drains every queued started-activity intent and keeps the last match, since
     * unrelated activities may be started first. The one-element array lets the lambda write a
     * result.
     */
    private Intent started(Predicate<Intent> p) {
        Intent[] found = new Intent[1];
        Async.until(() -> {
            // getNextStartedActivity removes each intent as it is read, so intents that don't
            // match are dropped for good.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) if (p.test(i)) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void callsThePhoneAfterThePermissionAndOpensTheChat() {
        Member.tap(about, "联系我们");
        ContactUsActivity contact = Member.open(ContactUsActivity.class).get();
        contact.findViewById(R.id.tv_contact_phone).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(contact).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric does not answer the request itself, so the test grants the permission and
        // then calls the result callback with request code 123.
        contact.onRequestPermissionsResult(123, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:4000000000", started(i -> Intent.ACTION_CALL.equals(i.getAction())).getDataString());

        Member.tap(about, "在线咨询");
        Intent chat = started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(ChatEaseActivity.class.getName()));
        assertEquals("1357800", chat.getStringExtra("userId"));
    }

    @Test
    public void versionCheckOffersANewerVersionElseSaysItIsTheLatest() {
        assertEquals("v1.0", ((TextView) about.findViewById(R.id.tv_version_name)).getText().toString());
        // The socket is given a release to report, so the check that follows offers an update
        // dialog over the shown v1.0.
        m.backend.socket.app = new SocketServer.Release("9999", "2.0.0", new byte[]{1});
        Member.tap(about, "检查更新");
        Async.until(() -> Member.find(Member.dialog(), "立即更新") != null);
        // Storage must be granted before the tap, or the download service is not started.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Member.tap(Member.dialog(), "立即更新");
        // The download URL is built from the backend's base URL.
        assertEquals(m.backend.baseUrl() + "/v3/download/app.apk", Linked.started(UpdateService.class).getStringExtra("key_down_url"));
        assertEquals("开始下载新版本", ShadowToast.getTextOfLatestToast());

        // With this release the check only toasts, and the last dialog is not showing.
        m.backend.socket.app = new SocketServer.Release("1", "1.0", new byte[]{1});
        Member.tap(about, "检查更新");
        Async.until(() -> "当前已是最新版本~".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

/*
 * Exercises LoginActivity and BindTelPhoneActivity against a Backend started fresh for each test,
 * with preferences cleared and the chat client logged out so no earlier session carries over.
 * Screens are built with Robolectric and filled through view ids, and next() polls for the next
 * activity they start. Success is judged by assertLoggedIn: a MainActivity intent with the login
 * flag, a stored token and user id, and a chat session. Unknown third-party users go through the
 * bind screen, whose result finishBinding hands back to LoginActivity.
 */
package com.melberix.yuntie.ui.login;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.melberix.yuntie.Async;
import com.melberix.yuntie.R;
import com.melberix.yuntie.stubs.Backend;
import com.melberix.yuntie.ui.main.MainActivity;
import com.melberix.yuntie.utils.SPUtil;
import com.melberix.yuntie.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The number whose sent code the backend records in accounts.codes.
     */
    private static final String PHONE = "13800138000";
    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = new Backend().start();
        app = RuntimeEnvironment.getApplication();
        SPUtil.clear(app);
        EMClient.getInstance().logout();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * The one-element array lets the lambda keep the intent. Each poll takes the next started
     * intent off the queue, so intents without a component are dropped and polling goes on.
     */
    private static Intent next(Activity a) {
        Intent[] i = new Intent[1];
        Async.until(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null && i[0].getComponent() != null);
        return i[0];
    }

    /**
     * The countdown text shows only once a code request has gone through, so waiting for it proves
     * the request was sent.
     */
    private static void counting(Activity a, int id) {
        TextView tv = a.findViewById(id);
        Async.until(() -> tv.getText().toString().endsWith("秒后可重新发送"));
    }

    private String token() {
        return SPUtil.getString(app, SPUtil.TOKEN, "");
    }

    /** The screen opened is MainActivity, logged in, with a token and the chat signed in. */
    private void assertLoggedIn(Intent main) {
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("login", false));
        assertNotEquals("", token());
        assertNotEquals("", SPUtil.getString(app, SPUtil.USER_ID, ""));
        assertTrue(EMClient.getInstance().isLoggedInBefore());
    }

    /** Bind screen as LoginActivity opened it; finishing it hands its result back. */
    private void finishBinding(LoginActivity login, Intent bind, BindTelPhoneActivity b) {
        Async.until(b::isFinishing);
        shadowOf(login).receiveResult(bind, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
    }

    @Test
    public void codeRequestChecksThePhoneAndCountsDown() {
        LoginActivity a = login();
        // A seven-digit number is rejected on the screen, and the empty code map shows no request
        // reached the backend.
        type(a, R.id.et_login_moblie, "1380013");
        click(a, R.id.tv_identifying_code);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.accounts.codes.isEmpty());

        type(a, R.id.et_login_moblie, PHONE);
        click(a, R.id.tv_identifying_code);
        counting(a, R.id.tv_identifying_code);
        assertTrue(backend.accounts.codes.containsKey(PHONE));
    }

    @Test
    public void phoneLoginNeedsTheSentCode() {
        LoginActivity a = login();
        type(a, R.id.et_login_moblie, PHONE);
        click(a, R.id.tv_identifying_code);
        Async.until(() -> backend.accounts.codes.containsKey(PHONE));
        String code = backend.accounts.codes.get(PHONE);

        // Picks a code guaranteed to differ from the real one: "111111" if the sent code is
        // "000000", otherwise "000000".
        type(a, R.id.et_login_code, code.equals("000000") ? "111111" : "000000");
        click(a, R.id.bt_login);
        Async.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", token());
        assertFalse(a.isFinishing());

        type(a, R.id.et_login_code, code);
        click(a, R.id.bt_login);
        assertLoggedIn(next(a));
        assertEquals(PHONE, SPUtil.getString(app, SPUtil.PHONE, ""));
        assertTrue(a.isFinishing());
    }

    @Test
    public void thirdPartyLoginsBindNewUsersAndLogInKnownOnes() {
        LoginActivity a = login();
        // A new QQ user is sent to binding with type "1", and no token is stored yet.
        click(a, R.id.ib_qq);
        Intent bind = next(a);
        assertEquals(BindTelPhoneActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("1", bind.getStringExtra("type"));
        assertEquals("", token());

        BindTelPhoneActivity b = Robolectric.buildActivity(BindTelPhoneActivity.class, bind).setup().get();
        // onRightClick finishes the bind screen without a phone, and the user must still end up
        // logged in.
        b.onRightClick();
        finishBinding(a, bind, b);
        assertLoggedIn(next(a));
        String first = token();

        // The same QQ account logs in again without binding and receives a different token.
        LoginActivity again = login();
        click(again, R.id.ib_qq);
        assertLoggedIn(next(again));
        assertNotEquals(first, token());

        LoginActivity sina = login();
        click(sina, R.id.ib_sina);
        assertEquals("2", next(sina).getStringExtra("type"));

        // Builds a WeChat auth response carrying a code and delivers it to this package, which
        // starts WXEntryActivity. The intent that activity starts is then handed to a
        // LoginActivity through newIntent, and the bind screen opens with type "3".
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-7";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        Intent fromWechat = shadowOf(app).getNextStartedActivity();
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, fromWechat).create().get();
        ActivityController<LoginActivity> wechat = Robolectric.buildActivity(LoginActivity.class).setup();
        wechat.newIntent(next(wx));
        assertEquals("3", next(wechat.get()).getStringExtra("type"));
    }

    @Test
    public void bindingAPhoneLogsIn() {
        LoginActivity a = login();
        click(a, R.id.ib_sina);
        Intent bind = next(a);
        BindTelPhoneActivity b = Robolectric.buildActivity(BindTelPhoneActivity.class, bind).setup().get();
        type(b, R.id.et_bindphone_phone, PHONE);
        click(b, R.id.tv_bindphone_getcode);
        counting(b, R.id.tv_bindphone_getcode);
        // Uses the code the backend recorded for this phone.
        type(b, R.id.et_bindphone_code, backend.accounts.codes.get(PHONE));
        click(b, R.id.btn_bindphone);
        finishBinding(a, bind, b);
        assertLoggedIn(next(a));
        // A successful bind removes the phone's code, so it cannot be reused.
        assertFalse(backend.accounts.codes.containsKey(PHONE));
    }

    @Test
    public void backClosesTheApp() {
        // An activity created earlier must also finish when back is pressed on login, so back
        // closes the whole app.
        Activity behind = Robolectric.buildActivity(BindTelPhoneActivity.class).setup().get();
        LoginActivity a = login();
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(a.isFinishing());
        assertTrue(behind.isFinishing());
    }
}

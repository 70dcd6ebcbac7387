/*
 * Follows the app from launch to the main screen. It covers splash routing by first-use flag,
 * token and chat session, the guide, what MainActivity's startup stores from the backend, the
 * socket service, tabs, back handling, update notices and the help screen. Preferences are cleared
 * before each test. main() creates a Member whose backend and socket tearDown stops, along with
 * the chat logout. launch() drains earlier intents, builds the splash from the launcher intent and
 * advances the main looper, so the intent it returns is what the splash started in that time.
 */
package com.melberix.yuntie.ui.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.melberix.yuntie.Async;
import com.melberix.yuntie.Member;
import com.melberix.yuntie.R;
import com.melberix.yuntie.db.dao.AppInfoDao;
import com.melberix.yuntie.service.UpdateService;
import com.melberix.yuntie.socketclient.MinaService;
import com.melberix.yuntie.stubs.Backend;
import com.melberix.yuntie.ui.login.LoginActivity;
import com.melberix.yuntie.ui.person.widget.PersonalFragment;
import com.melberix.yuntie.utils.SDCardUtil;
import com.melberix.yuntie.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static com.melberix.yuntie.Linked.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Member member;

    @Before
    public void clear() {
        SPUtil.clear(app);
    }

    @After
    public void tearDown() {
        EMClient.getInstance().logout();
        if (member != null) {
            member.backend.socket.stop();
            member.backend.stop();
        }
    }

    /** Starts the launcher as the host does and lets its clock run; the Activity it opens next. */
    private Intent launch(long millis) {
        // Drains intents left by earlier activities so the one returned is the splash's own.
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (shadowOf(app).getNextStartedActivity() != null) ;
        Robolectric.buildActivity(SplashActivity.class, start).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return shadowOf(app).getNextStartedActivity();
    }

    private static String name(Intent i) {
        // Returns null when nothing was started, so name(launch(...)) can be compared directly.
        return i == null ? null : i.getComponent().getClassName();
    }

    private MainActivity main() throws Exception {
        member = new Member();
        // Granted before MainActivity is built, so its startup runs with storage access.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void firstRunShowsTheGuideWhoseLastPageGoesToLogin() {
        Intent guide = launch(3000);
        assertEquals(GuideActivity.class.getName(), name(guide));
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_guide);
        assertEquals(4, pager.getAdapter().getCount());
        // Jumps to the last of the four pages. Only the shown start button is kept, since the
        // pager also holds neighbouring pages.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        Button start = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            Button b = (Button) pager.getChildAt(i).findViewById(R.id.btn_start);
            if (b.isShown()) start = b;
        }
        start.performClick();
        assertEquals(LoginActivity.class.getName(), name(shadowOf(app).getNextStartedActivity()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterRunsRouteByTokenAndChatSession() {
        // After the first run, a token alone still routes to login. Only a token plus a chat login
        // routes to MainActivity.
        SPUtil.putBoolean(app, "is_first_use_app", false);
        assertEquals(LoginActivity.class.getName(), name(launch(3000)));
        SPUtil.putString(app, SPUtil.TOKEN, "t");
        assertEquals(LoginActivity.class.getName(), name(launch(3000)));
        EMClient.getInstance().login("u", "p");
        assertEquals(MainActivity.class.getName(), name(launch(3000)));
    }

    @Test
    public void appInitStoresTheSplashImageItsDurationAndTheTimerPresets() throws Exception {
        main();
        File splash = new File(SDCardUtil.getSplashBgDir(), "splash_bg.png");
        // Waits for the splash image to be written and the duration "3" to be stored. The launch
        // below adds 3000 ms to the clock to cover it.
        Async.until(() -> splash.length() > 0 && "3".equals(SPUtil.getString(app, "splash_duration", "")));
        assertEquals("30", new AppInfoDao(app).queryDefaultTime().get(0).getMinutes());
        SPUtil.putBoolean(app, "is_first_use_app", false);
        SPUtil.putString(app, SPUtil.TOKEN, "");
        assertEquals(LoginActivity.class.getName(), name(launch(2600 + 3000)));

        // With the splash turned off, startup stores duration "0" and deletes the image, so 2600
        // ms is enough to reach login.
        member.backend.app.splashOn = false;
        Robolectric.buildActivity(MainActivity.class).setup();
        Async.until(() -> "0".equals(SPUtil.getString(app, "splash_duration", "")));
        assertFalse(splash.exists());
        assertEquals(LoginActivity.class.getName(), name(launch(2600)));
    }

    @Test
    public void socketSettingsAreStoredAndTheLinkStartsAndStopsWithTheApp() throws Exception {
        MainActivity main = main();
        // The socket port and secret key must match the backend's before the service is started by
        // hand.
        Async.until(() -> SPUtil.getInt(app, "swoole_port", 0) == member.backend.socket.port());
        assertEquals(member.backend.socket.key, SPUtil.getString(app, "swoole_secretkey", ""));
        Intent service = started(MinaService.class);
        Robolectric.buildService(MinaService.class, service).create().startCommand(0, 1);
        Async.until(() -> member.backend.socket.online.containsKey(member.id));
        // Two back presses leave the app, and MinaService must be the service stopped.
        main.onBackPressed();
        main.onBackPressed();
        assertEquals(MinaService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void tabsSwitchAndTheMeTabAsksToLogInFirst() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.rb_main_disease).performClick();
        assertTrue(main.findViewById(R.id.rb_main_disease).isSelected());
        assertFalse(main.findViewById(R.id.rb_main_state).isSelected());
        main.findViewById(R.id.rb_main_acupuncture).performClick();
        assertTrue(main.findViewById(R.id.rb_main_acupuncture).isSelected());

        // With an empty token, the me tab asks for confirmation and opens LoginActivity for a
        // result.
        SPUtil.putString(app, SPUtil.TOKEN, "");
        main.findViewById(R.id.rb_main_me).performClick();
        Member.tap(Member.dialog(), "确定");
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), name(login));

        // The member config's parts_id must be stored as part_id after login returns result 2000
        // with the login flag. The me tab then shows PersonalFragment.
        member.backend.app.memberConfig.put(member.id, new java.util.HashMap<>());
        member.backend.app.memberConfig.get(member.id).put("parts_id", "7");
        SPUtil.putString(app, SPUtil.TOKEN, member.backend.accounts.signIn(Member.PHONE));
        shadowOf(main).receiveResult(login, 2000, new Intent().putExtra("login", true));
        Async.until(() -> "7".equals(SPUtil.getString(app, "part_id", "")));
        assertTrue(main.findViewById(R.id.rb_main_me).isSelected());
        boolean shown = false;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            shown |= f instanceof PersonalFragment && f.isVisible();
        }
        assertTrue(shown);
    }

    @Test
    public void backTwiceLeavesAndARunningPatchAsksFirst() throws Exception {
        MainActivity main = main();
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // While is_connect is true, back asks first. Confirming finishes the screen and clears the
        // flag.
        SPUtil.putBoolean(app, "is_connect", true);
        again.onBackPressed();
        assertFalse(again.isFinishing());
        Member.tap(Member.dialog(), "确定");
        assertTrue(again.isFinishing());
        assertFalse(SPUtil.getBoolean(app, "is_connect", true));
    }

    @Test
    public void aNewerVersionNoticeOffersTheUpdate() throws Exception {
        main();
        // A version notice with a download URL shows a dialog whose update button starts
        // UpdateService with the same URL.
        app.sendBroadcast(new Intent("versionsuccess").putExtra("version_num", member.backend.baseUrl() + "/v3/download/app.apk")
                .putExtra("versionsuccess", "2"));
        shadowOf(Looper.getMainLooper()).idle();
        Member.tap(Member.dialog(), "立即更新");
        Intent update = started(UpdateService.class);
        assertEquals(member.backend.baseUrl() + "/v3/download/app.apk", update.getStringExtra("key_down_url"));
    }

    @Test
    public void connectionHelpCallsRescansAndPlaysTheVideo() {
        ConnectHelpActivity help = Robolectric.buildActivity(ConnectHelpActivity.class).setup().get();
        // The help text ends with the phone number. Its first clickable span starts ACTION_CALL,
        // with CALL_PHONE granted first.
        assertTrue(Member.text(help, R.id.tv_help).endsWith("400-000-0000"));
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE);
        TextView tv = (TextView) help.findViewById(R.id.tv_help);
        ((Spanned) tv.getText()).getSpans(0, tv.length(), ClickableSpan.class)[0].onClick(tv);
        assertEquals(Intent.ACTION_CALL, shadowOf(help).getNextStartedActivity().getAction());
        help.findViewById(R.id.iv_player).performClick();
        Intent video = shadowOf(help).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), name(video));
        Activity player = Robolectric.buildActivity(VideoPlayActivity.class, video).setup().get();
        player.findViewById(R.id.iv_video_back).performClick();
        assertTrue(player.isFinishing());
        // The reconnect button returns result code 1 and finishes the help screen.
        Member.tap(help, "重新连接");
        assertEquals(1, shadowOf(help).getResultCode());
        assertTrue(help.isFinishing());
    }
}

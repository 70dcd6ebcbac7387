/*
 * Robolectric tests of the personal tab against a member's stub backend. They cover the profile
 * and score before and after the backend data change, and the last profile still shown when the
 * backend is stopped. They also cover logout after the confirm dialog, which clears the token and
 * the socket address and logs three revoked authorizations, and a profile reply without data,
 * which leaves the fragment resumed.
 */
package com.melberix.yuntie.ui.person.widget;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.melberix.yuntie.Async;
import com.melberix.yuntie.Member;
import com.melberix.yuntie.R;
import com.melberix.yuntie.stubs.Backend;
import com.melberix.yuntie.ui.login.LoginActivity;
import com.melberix.yuntie.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest {

    private Member m;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        m = new Member();
    }

    @After
    public void tearDown() {
        m.backend.stop();
    }

    /**
     * Reads the text of the TextView with that id in the fragment's view. It throws if the id is
     * missing or the view is not a TextView.
     */
    private static String text(PersonalFragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void showsProfileAndTheCachedOneWhenTheBackendIsDown() {
        PersonalFragment f = Member.personTab();
        // A fresh member shows score "0", the name "未填写" and the iv_have_good marker hidden.
        Async.until(() -> "0".equals(text(f, R.id.tv_score)));
        assertEquals("未填写", text(f, R.id.tv_username));
        assertEquals(View.GONE, f.getView().findViewById(R.id.iv_have_good).getVisibility());

        // Changes the profile directly in the socket stub and adds 400 points, then calls
        // refreshMyData by hand to reload both.
        m.backend.socket.profile(m.id).put("nickname", "小云");
        m.backend.person.score(m.id, 400, "签到");
        f.refreshMyData();
        Async.until(() -> "小云".equals(text(f, R.id.tv_username)));
        assertEquals("400", text(f, R.id.tv_score));
        // With 400 points, both markers become visible.
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.iv_have_good).getVisibility());
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.iv_hava_test).getVisibility());

        // With the backend stopped, a newly opened tab still shows "小云" and "400", so the values
        // come from local storage.
        m.backend.stop();
        PersonalFragment offline = Member.personTab();
        Async.until(() -> "小云".equals(text(offline, R.id.tv_username)));
        assertEquals("400", text(offline, R.id.tv_score));
    }

    @Test
    public void logsOutAfterConfirmingAndRevokesThirdPartySignIns() {
        // The socket address is stored first so logout can be seen to clear it. The ip becomes ""
        // and the port 0, which the defaults "x" and -1 tell apart from a missing key.
        SPUtil.putString(app, "swoole_ip", "127.0.0.1");
        SPUtil.putInt(app, "swoole_port", 9501);
        PersonalFragment f = Member.personTab();
        f.getView().findViewById(R.id.rl_logout).performClick();
        Member.tap(Member.dialog(), "确定");
        Member.open(LoginActivity.class);
        assertEquals("", SPUtil.getString(app, SPUtil.TOKEN, "x"));
        assertEquals("", SPUtil.getString(app, "swoole_ip", "x"));
        assertEquals(0, SPUtil.getInt(app, "swoole_port", -1));
        assertTrue(f.getActivity().isFinishing());
        // Counts log lines under the tag "PersonalFragment" with exactly this message; the test
        // expects three.
        long revoked = ShadowLog.getLogsForTag("PersonalFragment").stream()
                .filter(l -> l.msg.equals("delete Authorize succeed")).count();
        assertEquals(3, revoked);
    }

    @Test
    public void aProfileWithoutDataLeavesTheScreenUp() {
        boolean[] asked = {false};
        // The route marks that it was asked and answers ok with null data.
        m.backend.route("member/info", r -> {
            asked[0] = true;
            return Backend.ok(null);
        });
        PersonalFragment f = Member.personTab();
        Async.until(() -> asked[0]);
        // Waits a further second of wall time so any reaction to the empty reply can run before
        // the fragment is checked.
        long t = System.currentTimeMillis() + 1000;
        Async.until(() -> System.currentTimeMillis() > t);
        assertTrue(f.isResumed());
    }
}

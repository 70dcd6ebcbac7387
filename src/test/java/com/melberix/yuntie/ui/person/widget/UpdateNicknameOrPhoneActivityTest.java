/*
 * Checks the profile edit screen. setUp opens the personal tab, links a MinaService socket to the
 * backend and opens PersonalInfoActivity. Each test then reaches UpdateNicknameOrPhoneActivity
 * through a row of that screen. saveAndSee taps save and waits for the edit screen to finish with
 * its success toast. It then pauses and resumes the info screen so it reloads and shows the new
 * value. tearDown destroys the socket before stopping the backend.
 */
package com.melberix.yuntie.ui.person.widget;

import android.app.Application;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.melberix.yuntie.Async;
import com.melberix.yuntie.Linked;
import com.melberix.yuntie.Member;
import com.melberix.yuntie.R;
import com.melberix.yuntie.socketclient.MinaService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UpdateNicknameOrPhoneActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Member m;
    private ServiceController<MinaService> socket;
    private ActivityController<PersonalInfoActivity> info;

    @Before
    public void setUp() throws Exception {
        m = new Member();
        PersonalFragment tab = Member.personTab();
        // Edits are checked on the backend's socket side, so the service is bound to the same
        // backend before any screen opens.
        socket = Linked.socket(m.backend);
        tab.getView().findViewById(R.id.tv_edit_info).performClick();
        info = Member.open(PersonalInfoActivity.class);
    }

    @After
    public void tearDown() {
        socket.destroy();
        m.backend.stop();
    }

    private UpdateNicknameOrPhoneActivity edit(int row) {
        info.get().findViewById(row).performClick();
        return Member.open(UpdateNicknameOrPhoneActivity.class).get();
    }

    private void saveAndSee(UpdateNicknameOrPhoneActivity a, int field, String shown) {
        Member.tap(a, "保存");
        Async.until(() -> a.isFinishing() && "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // Pausing and resuming the info screen makes it re-read the profile; without this the old
        // text would stay on screen.
        info.pause().resume();
        TextView tv = info.get().findViewById(field);
        Async.until(() -> shown.equals(tv.getText().toString()));
    }

    @Test
    public void editsNicknameGenderBirthDateAndOccupationOverTheSocket() {
        UpdateNicknameOrPhoneActivity a = edit(R.id.rl_nickname);
        ((EditText) a.findViewById(R.id.nickname_edit)).setText("小云");
        saveAndSee(a, R.id.tv_nickname, "小云");

        a = edit(R.id.rl_sex);
        a.findViewById(R.id.sex_layout_girl).performClick();
        saveAndSee(a, R.id.tv_sex, "女");

        a = edit(R.id.rl_age);
        a.findViewById(R.id.tv_chiose_age).performClick();
        ((NumberPicker) a.findViewById(R.id.year)).setValue(1990);
        ((NumberPicker) a.findViewById(R.id.month)).setValue(5);
        ((NumberPicker) a.findViewById(R.id.day)).setValue(12);
        // The picked date is written zero-padded, so month 5 and day 12 read as 1990-05-12.
        Member.tap(a, "确定");
        assertEquals("1990-05-12", ((TextView) a.findViewById(R.id.tv_chiose_age)).getText().toString());
        saveAndSee(a, R.id.tv_age, "1990-05-12");

        a = edit(R.id.rl_depart);
        ((EditText) a.findViewById(R.id.nickname_edit)).setText("教师");
        saveAndSee(a, R.id.tv_depart, "教师");
        // Confirms the backend stored the year part of the birth date in the member's socket
        // profile.
        assertEquals("1990", m.backend.socket.profile(m.id).get("birthday_year"));
    }

    @Test
    public void refusesAnEmptyOrOverlongNickname() {
        UpdateNicknameOrPhoneActivity a = edit(R.id.rl_nickname);
        EditText nickname = a.findViewById(R.id.nickname_edit);
        // A lone space counts as an empty nickname.
        nickname.setText(" ");
        Member.tap(a, "保存");
        assertEquals("请输入您的昵称", ShadowToast.getTextOfLatestToast());
        // Sixteen characters exceed the limit of 15 and are refused; the fifteen typed next are
        // accepted.
        nickname.setText("一二三四五六七八九十一二三四五六");
        Member.tap(a, "保存");
        assertEquals("字数不能超过15", ShadowToast.getTextOfLatestToast());
        nickname.setText("一二三四五六七八九十一二三四五");
        Member.tap(a, "保存");
        Async.until(a::isFinishing);
        // Every nickname message (msgId 12) the backend received must carry exactly the
        // 15-character name, so neither refused entry reached the socket.
        assertTrue(m.backend.socket.received.stream().allMatch(o -> o.get("msgId").getAsInt() != 12
                || o.get("nickname").getAsString().length() == 15));
        // Only the edit screen closes; the info screen beneath it stays open.
        assertFalse(info.get().isFinishing());
    }
}

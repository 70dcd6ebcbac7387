/*
 * Covers changing the phone number. setUp waits until the info screen shows the member's current
 * phone, then taps its phone row, and each test opens UpdatePhoneActivity from there. The backend
 * stub keeps each issued code under its phone number. The success test reads it so it can type the
 * right code after a wrong one.
 */
package com.melberix.yuntie.ui.person.widget;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.melberix.yuntie.Async;
import com.melberix.yuntie.Member;
import com.melberix.yuntie.R;
import com.melberix.yuntie.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UpdatePhoneActivityTest {

    private static final String NEW_PHONE = "13900139000";
    private final Application app = RuntimeEnvironment.getApplication();
    private Member m;
    private ActivityController<PersonalInfoActivity> info;

    @Before
    public void setUp() throws Exception {
        m = new Member();
        Member.personTab().getView().findViewById(R.id.tv_edit_info).performClick();
        info = Member.open(PersonalInfoActivity.class);
        TextView phone = info.get().findViewById(R.id.tv_phone);
        Async.until(() -> Member.PHONE.equals(phone.getText().toString()));
        info.get().findViewById(R.id.rl_phone).performClick();
    }

    @After
    public void tearDown() {
        m.backend.stop();
    }

    private static void type(UpdatePhoneActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void changesThePhoneWithTheCodeSent() {
        UpdatePhoneActivity a = Member.open(UpdatePhoneActivity.class).get();
        assertTrue(Member.shows(a, "修改手机号"));
        type(a, R.id.et_updatephone, NEW_PHONE);
        a.findViewById(R.id.tv_updatephone_getcode).performClick();
        TextView getCode = a.findViewById(R.id.tv_updatephone_getcode);
        // The get-code button leaves its initial label once a code has been requested, which marks
        // that the backend has issued one.
        Async.until(() -> !"获取验证码".equals(getCode.getText().toString()));
        String code = m.backend.accounts.codes.get(NEW_PHONE);

        // Picks a code that surely differs from the issued one, so the first submit must fail with
        // the wrong-code toast and keep the screen open.
        type(a, R.id.et_updatephone_code, code.equals("000000") ? "111111" : "000000");
        a.findViewById(R.id.btn_updatephone).performClick();
        Async.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());

        type(a, R.id.et_updatephone_code, code);
        a.findViewById(R.id.btn_updatephone).performClick();
        Async.until(a::isFinishing);
        // On success the new number is written to shared preferences under "phone".
        assertEquals(NEW_PHONE, SPUtil.getString(app, "phone", ""));
        TextView shown = info.get().findViewById(R.id.tv_phone);
        // The info screen reloads the number only when it is resumed.
        info.pause().resume();
        Async.until(() -> NEW_PHONE.equals(shown.getText().toString()));
    }

    @Test
    public void refusesAWrongPhoneBeforeAskingForACode() {
        UpdatePhoneActivity a = Member.open(UpdatePhoneActivity.class).get();
        // Ten digits, one short of a valid mobile number, are refused both when asking for a code
        // and when submitting.
        type(a, R.id.et_updatephone, "1390013900");
        a.findViewById(R.id.tv_updatephone_getcode).performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btn_updatephone).performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_updatephone, "");
        a.findViewById(R.id.tv_updatephone_getcode).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        // No code was issued for the refused number.
        assertNull(m.backend.accounts.codes.get("1390013900"));
    }
}

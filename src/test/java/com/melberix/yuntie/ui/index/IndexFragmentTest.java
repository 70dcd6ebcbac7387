/*
 * Robolectric tests for the home status tab, run against a BleHome with a stub backend and patch.
 * setUp resets the database helper, starts a new home, grants location, phone and storage
 * permissions, and turns GPS on. The until helper moves the main looper 100 ms on each poll so the
 * tab's timed work runs. dialog finds a showing dialog by exact text through a recursive view
 * search, and press clicks a labelled view inside it. Tests cover the first-run guide, handshake
 * and failure dialogs, the location permission flow, the dashboard following patch reports,
 * intensity, play and timer controls, bounds, renaming, adding and switching patches, the device
 * limit, the menu, disabled controls, loop cleanup on destroy and usage reports over the socket.
 */
package com.melberix.yuntie.ui.index;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.melberix.yuntie.Async;
import com.melberix.yuntie.BleHome;
import com.melberix.yuntie.Linked;
import com.melberix.yuntie.Member;
import com.melberix.yuntie.R;
import com.melberix.yuntie.Tab;
import com.melberix.yuntie.bean.BottomListBean;
import com.melberix.yuntie.bean.DeviceMessage;
import com.melberix.yuntie.db.DbHelperSQLite;
import com.melberix.yuntie.db.dao.AppInfoDao;
import com.melberix.yuntie.socketclient.MinaService;
import com.melberix.yuntie.stubs.Patch;
import com.melberix.yuntie.ui.index.presenter.IndexPresenterImpl;
import com.melberix.yuntie.ui.index.presenter.UserReportBLL;
import com.melberix.yuntie.ui.main.MainActivity;
import com.melberix.yuntie.ui.parts.PartsActivity;
import com.melberix.yuntie.ui.person.widget.ChatEaseActivity;
import com.melberix.yuntie.ui.person.widget.ToleranceProblemActivity;
import com.melberix.yuntie.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IndexFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BleHome home;
    private Patch patch = new Patch("C0:00:00:00:00:01", "Cloud-plaste01");
    private IndexFragment f;

    @Before
    public void setUp() throws Exception {
        DbHelperSQLite.destroy();
        home = new BleHome();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // GPS is on by default; the location test switches it off itself.
        location(true);
    }

    @After
    public void tearDown() {
        // Logging out of EMClient undoes the login made by the menu test, so no signed-in chat
        // user carries into the next test.
        EMClient.getInstance().logout();
        home.stop();
    }

    private void location(boolean on) {
        // The shadow LocationManager turns the GPS provider on or off, which is the setting the
        // tab checks before scanning.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    private void open() {
        f = Tab.open(R.id.rb_main_state, IndexFragment.class);
    }

    /** Opens the tab with the patch on and waits for its first report on screen. */
    private void connected() {
        // The patch powers on before the tab opens so the first scan finds it; the battery label
        // equal to patch.battery plus "%" shows a report has been drawn.
        patch.powerOn();
        open();
        Async.until(() -> (patch.battery + "%").equals(text(R.id.tv_battery)), 20000);
    }

    /** Lets the app's clock run until the condition holds. */
    private static void until(Callable<Boolean> condition) {
        Async.until(() -> {
            // Each poll moves the clock 100 ms, so 10 polls move it 1 s, and posts delayed by the
            // tab come due while waiting up to 20 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        }, 20000);
    }

    private View view(int id) {
        return f.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void tap(int id) {
        view(id).performClick();
    }

    private int grade() {
        // The grade is read through a static getter, so it works without holding the fragment.
        return IndexFragment.getmAPGear();
    }

    private static int drawn(View v) {
        // The result is the drawable resource the background was created from, to compare with
        // R.drawable ids.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private MainActivity main() {
        return (MainActivity) f.getActivity();
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The showing dialog with this text, or null. */
    private static Dialog dialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // getShownDialogs keeps dismissed dialogs too, so only those still showing are
            // searched.
            if (d.isShowing() && find(d.getWindow().getDecorView(), text) != null) return d;
        }
        return null;
    }

    private static View find(View v, String text) {
        // Depth-first search that returns the first TextView whose whole text equals the given
        // text.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void press(Dialog d, String button) {
        find(d.getWindow().getDecorView(), button).performClick();
    }

    /** Scans from "添加设备" and waits for the device list. */
    private Dialog scanList() {
        // Tapping the add-device area starts a scan; the list dialog appears only after the clock
        // has moved.
        tap(R.id.rel_home_changedevice);
        until(() -> dialog("选择设备") != null);
        return dialog("选择设备");
    }

    @Test
    public void theGuideShowsUntilItIsTappedAway() {
        open();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertFalse(guide.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        open();
        // Opening the tab again must show no new dialog, so the latest dialog is still the
        // dismissed guide.
        assertSame(guide, ShadowDialog.getLatestDialog());
    }

    @Test
    public void openingTheTabConnectsAndAHandshakeCanBeStopped() {
        // With owner set to 4242, connecting is expected to bring up the handshake hint dialog
        // while the tab already reads connected.
        patch.owner = 4242;
        patch.powerOn();
        open();
        String hint = app.getString(R.string.hand_shake_hint);
        until(() -> dialog(hint) != null);
        assertEquals("已连接", text(R.id.tv_title_mid));
        assertTrue(view(R.id.bt_add).isEnabled() && view(R.id.rl_home_time).isEnabled());
        // Disconnecting from the handshake dialog must drop the patch, disable the controls and
        // leave no failure dialog.
        press(dialog(hint), "断开");
        until(() -> !patch.connected && "未连接".equals(text(R.id.tv_title_mid)));
        assertFalse(view(R.id.bt_add).isEnabled());
        assertNull(dialog(app.getString(R.string.hand_shake_fail_hint)));
    }

    @Test
    public void aHandshakeLeftPendingEndsInTheFailureDialogAndItsHelp() {
        patch.owner = 4242;
        patch.powerOn();
        open();
        until(() -> dialog(app.getString(R.string.hand_shake_hint)) != null);
        // Powering off while the handshake is pending must end in the failure dialog; its help
        // button opens ConnectHelpActivity and closes it.
        patch.powerOff();
        String fail = app.getString(R.string.hand_shake_fail_hint);
        until(() -> dialog(fail) != null);
        press(dialog(fail), "连接帮助");
        assertEquals("com.melberix.yuntie.ui.main.ConnectHelpActivity", started().getComponent().getClassName());
        assertNull(dialog(fail));
    }

    @Test
    public void withoutLocationTheTabAsksAndScansOnceAllowed() {
        // With permission denied and GPS off, opening the tab must ask for fine location first.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        location(false);
        patch.powerOn();
        open();
        ShadowActivity.PermissionsRequest asked = shadowOf(main()).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric does not answer the request itself, so the grant is delivered to the
        // activity by hand.
        main().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Dialog gps = dialog("请打开定位权限来搜索设备");
        press(gps, "确定");
        assertFalse(gps.isShowing());
        // Confirming the GPS dialog must start the location settings screen for a result.
        Intent settings = shadowOf(main()).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        location(true);
        // GPS is turned on before the result comes back, so the tab can scan and connect.
        shadowOf(main()).receiveResult(settings, 0, null);
        until(() -> "已连接".equals(text(R.id.tv_title_mid)));
    }

    @Test
    public void theDashboardFollowsThePatch() throws Exception {
        // These values are set before connecting so the first report carries them. In every
        // asserted pair the grade equals intensity / 50: 150 to 3, 200 to 4, 500 to 10, 1000 to
        // 20.
        patch.intensity = 150;
        patch.battery = 8;
        patch.skin = false;
        patch.remainingMs = 90_000;
        patch.running = true;
        connected();
        assertEquals(3, grade());
        // At battery 8 the battery icon shows instead of the progress bar, and the low-battery
        // dialog appears.
        assertEquals(View.VISIBLE, view(R.id.iv_battery).getVisibility());
        assertEquals(View.GONE, view(R.id.progress_bar_battery).getVisibility());
        assertEquals(R.drawable.home_zt_pause, drawn(view(R.id.bt_on_off)));
        // 90 s were set, so the label reads 90 or 89 depending on whether a second has already
        // passed.
        assertTrue(text(R.id.tv_home_timely).matches("(90|89)秒"));
        Dialog low = dialog("云贴剩余电量低于10%，请及时充电，以免影响您的正常使用");
        press(low, "知道了");
        assertFalse(low.isShowing());
        // skin false makes the no-contact dialog show; it must close once skin turns true.
        Dialog skin = dialog("检测不到设备与皮肤接触");
        assertTrue(skin != null);

        patch.skin = true;
        until(() -> !skin.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After 3 s of clock, the private bottomText of the gear view must read between 2 and 5 s
        // of elapsed time.
        String clock = ReflectionHelpers.getField(IndexFragment.mAPGear, "bottomText");
        assertTrue(clock, clock.matches("00:00:0[2-5]"));
        int left = Integer.parseInt(text(R.id.tv_home_timely).replace("秒", ""));
        // The remaining seconds must have fallen below 89 but not under 81.
        assertTrue(text(R.id.tv_home_timely), left < 89 && left > 80);

        // A stopped patch with 30 minutes left must show "30分", grade 10 and the play icon.
        patch.remainingMs = 30 * 60_000;
        patch.running = false;
        patch.intensity = 500;
        until(() -> "30分".equals(text(R.id.tv_home_timely)));
        until(() -> grade() == 10 && drawn(view(R.id.bt_on_off)) == R.drawable.home_zt);
    }

    @Test
    public void theControlsDriveThePatch() {
        patch.intensity = 150;
        connected();
        // Plus must raise intensity by 50 (150 to 200) and start the patch; minus must bring it
        // back to 150.
        tap(R.id.bt_add);
        until(() -> patch.intensity == 200 && grade() == 4);
        assertTrue(patch.running);
        tap(R.id.bt_sub);
        until(() -> patch.intensity == 150 && grade() == 3);

        // The on/off button toggles running, and its icon follows each time.
        tap(R.id.bt_on_off);
        until(() -> !patch.running && drawn(view(R.id.bt_on_off)) == R.drawable.home_zt);
        tap(R.id.bt_on_off);
        until(() -> patch.running && drawn(view(R.id.bt_on_off)) == R.drawable.home_zt_pause);

        // The timer list is built from AppInfoDao's default times, so the picker is only opened
        // once they exist.
        until(() -> new AppInfoDao(app).queryDefaultTime() != null && !new AppInfoDao(app).queryDefaultTime().isEmpty());
        pickTimer("45分钟");
        // 45 minutes must leave more than 44 minutes on the patch; the off choice must clear it to
        // 0 and restore the "定时" label.
        until(() -> patch.remainingMs > 44 * 60_000 && "45分".equals(text(R.id.tv_home_timely)));
        pickTimer("关闭定时");
        until(() -> patch.remainingMs == 0 && "定时".equals(text(R.id.tv_home_timely)));

        // Tapping the Bluetooth status area disconnects the patch.
        tap(R.id.rel_home_BT_status);
        until(() -> !patch.connected && "未连接".equals(text(R.id.tv_title_mid)));
    }

    private void pickTimer(String name) {
        tap(R.id.rl_home_time);
        // The picker is the latest dialog; its entry is found by the BottomListBean text and
        // clicked, and a missing name fails the test.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_bottom_dialog);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((BottomListBean) list.getAdapter().getItem(i)).getText())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no timer " + name);
    }

    @Test
    public void intensityStaysWithinItsBounds() {
        patch.intensity = 1000;
        connected();
        // At 1000 the grade is 20, the top of the scale.
        assertEquals(20, grade());
        // The patch's value is changed to 7 without any report being awaited, so the value plus
        // writes back must be 1000, the upper bound, not a step from 7.
        patch.intensity = 7;
        tap(R.id.bt_add);
        // The wait is for any write that replaces 7; the value written is then checked.
        until(() -> patch.intensity != 7);
        assertEquals(1000, patch.intensity);

        // After the patch reports 0 and the grade reaches 0, minus must write 0, the lower bound.
        patch.intensity = 0;
        until(() -> grade() == 0);
        patch.intensity = 7;
        tap(R.id.bt_sub);
        until(() -> patch.intensity != 7);
        assertEquals(0, patch.intensity);
    }

    @Test
    public void aPatchIsRenamedFromThePromptAndFromTheDeviceList() {
        connected();
        // After connecting, the rename prompt appears; saving must set the patch's name and its
        // named flag and close the prompt.
        Dialog prompt = dialog("修改设备名称");
        ((EditText) prompt.findViewById(R.id.dialog_input_content_et)).setText("书房贴");
        press(prompt, "保存");
        until(() -> "书房贴".equals(patch.name) && patch.named);
        assertFalse(prompt.isShowing());

        Dialog list = scanList();
        // The device list has its own edit field and save button that must also rename the
        // connected patch.
        list.findViewById(R.id.iv_devicelist_edit).performClick();
        ((EditText) list.findViewById(R.id.et_devicelist_name)).setText("卧室贴");
        list.findViewById(R.id.btn_index_dialog_save).performClick();
        until(() -> "卧室贴".equals(patch.name));
    }

    @Test
    public void aSecondPatchIsAddedFromTheScanAndTheBottomListSwitches() {
        connected();
        // The second patch powers on after the first is connected, and the scan list must offer
        // exactly one entry.
        Patch second = new Patch("C0:00:00:00:00:02", "Cloud-plaste02").powerOn();
        Dialog list = scanList();
        ListView found = (ListView) list.findViewById(R.id.lv_dialog_index_device);
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);
        // Picking it must connect the second patch, set connected_device_list to 2 and close the
        // list.
        until(() -> second.connected && SPUtil.getInt(app, "connected_device_list", 0) == 2);
        assertFalse(list.isShowing());

        // The patch that is not current is chosen, so the click must change BleHome.current.
        String other = patch.mac.equals(BleHome.current()) ? second.mac : patch.mac;
        String otherName = other.equals(patch.mac) ? patch.name : second.name;
        tap(R.id.rl_home_device);
        RecyclerView bar = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The bar is the showing dialog that holds the hlv_devices list.
            if (d.isShowing() && d.findViewById(R.id.hlv_devices) != null) bar = (RecyclerView) d.findViewById(R.id.hlv_devices);
        }
        for (View row : Member.rows(bar, R.id.tv_device_name)) {
            if (otherName.equals(((TextView) row.findViewById(R.id.tv_device_name)).getText().toString())) row.performClick();
        }
        assertEquals(other, BleHome.current());
    }

    @Test
    public void aFifthPatchIsRefused() {
        open();
        // The device count is written straight to the preference to reach the limit of 4 without
        // connecting four patches.
        SPUtil.putInt(app, "connected_device_list", 4);
        tap(R.id.rel_home_changedevice);
        assertEquals("连接设备数量已经到达上限", ShadowToast.getTextOfLatestToast());
        // Five seconds of clock pass, and no scan list may appear after the limit toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(dialog("选择设备"));
    }

    @Test
    public void theMenuCallsConsultsAndTestsTolerance() {
        // Bluetooth LE is declared so the menu and part picker take their Bluetooth path.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        open();
        tap(R.id.rel_home_right);
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.tv_home_right_test).performClick();
        // The tolerance test is refused while no patch is connected; the patch powers on now and
        // is waited for later.
        assertEquals("请连接设备", ShadowToast.getTextOfLatestToast());
        patch.powerOn();

        menu.findViewById(R.id.tv_home_right_contact).performClick();
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // With CALL_PHONE granted, the contact item places a call straight away.
        assertEquals("tel:400-0000000", call.getDataString());
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        menu.findViewById(R.id.tv_home_right_contact).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main()).getLastRequestedPermission();
        // With the permission denied and the request answered by hand as denied, a failure toast
        // must show instead of a call.
        main().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("申请打电话权限失败", ShadowToast.getTextOfLatestToast());

        // The chat login must happen before the opinion item is clicked, because the message is
        // sent as this user.
        EMClient.getInstance().login(Member.PHONE, "");
        menu.findViewById(R.id.tv_home_right_Opinion).performClick();
        ChatEaseActivity chat = Member.open(ChatEaseActivity.class).get();
        ((EditText) chat.findViewById(R.id.et_chat_content)).setText("贴片怎么用？");
        chat.findViewById(R.id.btn_chat_send).performClick();
        // The sent text must be stored in the "1000000" conversation and shown in the list with
        // the "我：" prefix.
        assertEquals("贴片怎么用？", EMClient.getInstance().getMessages("1000000").get(0).text);
        assertEquals("我：贴片怎么用？", ((ListView) chat.findViewById(R.id.lv_chat_message)).getAdapter().getItem(0));

        // Up to 30 s are allowed for the patch powered on above to connect before the tolerance
        // test is tried again.
        Async.until(() -> "已连接".equals(text(R.id.tv_title_mid)), 30000);
        menu.findViewById(R.id.tv_home_right_test).performClick();
        Member.open(ToleranceProblemActivity.class);
    }

    @Test
    public void theControlsWaitForAConnectionAndThePartPickerOpens() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        open();
        // The dialog count is taken first, so the taps below can be shown to open none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        for (int id : new int[]{R.id.bt_add, R.id.bt_sub, R.id.bt_on_off, R.id.rl_home_time, R.id.linear_home_part, R.id.rl_home_device, R.id.rel_home_BT_status}) {
            tap(id);
        }
        // After every control is tapped while disconnected and the looper runs, no activity may
        // start and no dialog may open.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(started());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        patch.powerOn();
        Async.until(() -> "已连接".equals(text(R.id.tv_title_mid)), 60000);
        // A freshly connected patch must be at intensity 0 and not running, so connecting starts
        // nothing on its own.
        assertTrue(patch.intensity == 0 && !patch.running);
        tap(R.id.linear_home_part);
        Member.open(PartsActivity.class);
    }

    @Test
    public void closingTheScreenEndsTheHomeTabsTimedLoops() {
        patch.powerOn();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        f = Tab.show(main.get(), R.id.rb_main_state, IndexFragment.class);
        Async.until(() -> (patch.battery + "%").equals(text(R.id.tv_battery)), 20000);
        IndexPresenterImpl p = IndexFragment.getInstance();
        // The fragment's and presenter's private handlers and runnables are read by reflection to
        // check their pending posts.
        Handler arc = ReflectionHelpers.getField(f, "handler"), pain = ReflectionHelpers.getField(p, "handlerJiDian");
        Runnable scale = ReflectionHelpers.getField(f, "runnable"), evaluate = ReflectionHelpers.getField(p, "runnableJiDian");
        // Both loops must be scheduled while the screen is live.
        assertTrue(arc.hasCallbacks(scale) && pain.hasCallbacks(evaluate));
        // Destroying the activity must remove both pending callbacks.
        main.pause().stop().destroy();
        assertFalse(arc.hasCallbacks(scale));
        assertFalse(pain.hasCallbacks(evaluate));
    }

    @Test
    public void anIntensityChangeSendsTheFinishedSegment() {
        open();
        ServiceController<MinaService> socket = Linked.socket(home.backend);
        UserReportBLL report = new UserReportBLL(app);
        DeviceMessage first = new DeviceMessage(), next = new DeviceMessage();
        first.setAddress(patch.mac);
        first.setQiangDu(100);
        first.setBattery(60);
        next.setAddress(patch.mac);
        next.setQiangDu(150);
        // Two reports for the same patch with intensity 100 and then 150; the change should send
        // one message with msgId 4.
        report.report(first, 2);
        report.report(next, 2);
        JsonObject[] sent = new JsonObject[1];
        Async.until(() -> {
            // Every received message is scanned, and the last one with msgId 4 is kept.
            for (JsonObject o : home.backend.socket.received) if (o.has("msgId") && o.get("msgId").getAsInt() == 4) sent[0] = o;
            return sent[0] != null;
        });
        // use_data is split on "#": field 0 holds the user id, 3 the first report's intensity 100,
        // 5 its battery 60 and 6 the patch's address.
        String[] use = sent[0].get("use_data").getAsString().split("#");
        assertEquals(String.valueOf(home.userId), use[0]);
        assertEquals("100", use[3]);
        assertEquals("60", use[5]);
        assertEquals(patch.mac, use[6]);
        socket.destroy();
    }
}

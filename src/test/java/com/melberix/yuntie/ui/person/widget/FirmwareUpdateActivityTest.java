/*
 * Robolectric tests of the firmware update path with a simulated patch. setUp makes the backend
 * socket offer release "2031", grants location and storage permissions, enables GPS, powers the
 * patch on and opens the home tab, and each test then waits for the offer dialog. One test taps
 * "立即更新" and waits for FirmwareUpdateActivity to finish, then checks the progress bar, the patch's
 * new revision and that the saved file matches the offered image. The other test drops the offer
 * after the dialog shows, so the download fails. It then checks that no update screen was started,
 * no file was written and the patch still reports "2030".
 */
package com.melberix.yuntie.ui.person.widget;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melberix.yuntie.Async;
import com.melberix.yuntie.BleHome;
import com.melberix.yuntie.Linked;
import com.melberix.yuntie.Member;
import com.melberix.yuntie.R;
import com.melberix.yuntie.Tab;
import com.melberix.yuntie.socketclient.MinaService;
import com.melberix.yuntie.stubs.Patch;
import com.melberix.yuntie.stubs.SocketServer;
import com.melberix.yuntie.ui.index.IndexFragment;
import com.melberix.yuntie.utils.ActivityStack;
import com.melberix.yuntie.utils.SDCardUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The server offers a newer firmware to the connected patch; the main screen's dialog fetches it and this screen flashes it. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BleHome home;
    private Patch patch;
    private ServiceController<MinaService> mina;

    @Before
    public void setUp() throws Exception {
        home = new BleHome();
        // The release carries version "2031" and the bytes from Patch.image, which the first test
        // compares with the saved file.
        home.backend.socket.firmware = new SocketServer.Release("2031", "修复已知问题", Patch.image("2031"));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        patch = new Patch("C0:00:00:00:00:01", "Cloud-plaste01").powerOn();
        Tab.open(R.id.rb_main_state, IndexFragment.class);
        mina = Linked.socket(home.backend);
    }

    @After
    public void tearDown() {
        // mina is null-checked because JUnit still runs tearDown if setUp throws before
        // Linked.socket assigns it.
        if (mina != null) mina.destroy();
        // Finishes every tracked activity so that none carries over into the next test.
        ActivityStack.getInstance().finishAllActivity();
        home.stop();
    }

    /** The "固件发现最新版本" dialog once the server's offer came. */
    private static Dialog offer() {
        // The one-element array lets the lambda store the match, because a lambda can only capture
        // effectively final locals.
        Dialog[] found = new Dialog[1];
        Async.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Every shown dialog is checked on each pass, and if several match, the last one
                // in the list is kept.
                if (d.isShowing() && shows(d.getWindow().getDecorView(), "固件发现最新版本，是否更新？")) found[0] = d;
            }
            return found[0] != null;
        }, 30000);
        return found[0];
    }

    /**
     * Depth-first search of the view tree. It returns true when v is a TextView with exactly that
     * text; otherwise it searches each child of a ViewGroup in order. For a view that is not a
     * group, the loop condition fails at once.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void theOfferedFirmwareIsDownloadedAndFlashed() throws Exception {
        Member.tap(offer().getWindow().getDecorView(), "立即更新");
        FirmwareUpdateActivity screen = Member.open(FirmwareUpdateActivity.class).get();
        Async.until(screen::isFinishing, 60000);
        // Once the screen has finished, the bar stands at 75, and the test pins that value.
        assertEquals(75, ((ProgressBar) screen.findViewById(R.id.pb_fileware_update)).getProgress());
        // Waits until the simulated patch reports the new revision, which can come after the
        // screen closes.
        Async.until(() -> "2031".equals(patch.revision));
        // The file "updatafile.img" under the data path must equal the offered image byte for
        // byte.
        assertArrayEquals(Patch.image("2031"), Files.readAllBytes(new File(SDCardUtil.getDataPath() + "updatafile.img").toPath()));
    }

    @Test
    public void aFailedDownloadOpensNoUpdateScreen() {
        Dialog dialog = offer();
        // Clearing the release after the dialog is already shown means the tap's download finds no
        // firmware to fetch.
        home.backend.socket.firmware = null;
        Member.tap(dialog.getWindow().getDecorView(), "立即更新");
        // Busy-waits through Async.until for two seconds of wall time, so that a delayed start of
        // the update screen has time to be recorded.
        long end = System.currentTimeMillis() + 2000;
        Async.until(() -> System.currentTimeMillis() > end);
        // Drains every activity start recorded by the shadow application and fails if any of them
        // targets FirmwareUpdateActivity.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertFalse(FirmwareUpdateActivity.class.getName().equals(i.getComponent().getClassName()));
        }
        assertFalse(new File(SDCardUtil.getDataPath() + "updatafile.img").exists());
        assertEquals("2030", patch.revision);
    }
}

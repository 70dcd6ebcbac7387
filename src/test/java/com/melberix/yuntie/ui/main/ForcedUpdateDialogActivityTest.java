/*
 * Checks the forced firmware update. setUp powers on a patch reporting revision 2026 and waits up
 * to 30 s for it to connect, then each test opens ForcedUpdateDialogActivity and waits for it to
 * finish. A full update leaves the patch disconnected on revision 2030, which the app stores after
 * reconnecting. A patch that drops after one block closes the dialog with its revision unchanged.
 */
package com.melberix.yuntie.ui.main;

import android.app.Application;
import android.widget.ProgressBar;

import com.melberix.yuntie.Async;
import com.melberix.yuntie.BleHome;
import com.melberix.yuntie.Member;
import com.melberix.yuntie.R;
import com.melberix.yuntie.bt.communicate.UpgradeManager;
import com.melberix.yuntie.stubs.Patch;
import com.melberix.yuntie.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** A patch with an old revision gets the bundled firmware when it connects. */
@RunWith(RobolectricTestRunner.class)
public class ForcedUpdateDialogActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BleHome home;
    private Patch patch;

    @Before
    public void setUp() throws Exception {
        home = new BleHome();
        patch = new Patch("C0:00:00:00:00:01", "Cloud-plaste01");
        // Set before powerOn so the first connection already reports the old revision.
        patch.revision = "2026";
        patch.powerOn();
        home.start();
        Async.until(() -> patch.connected, 30000);
    }

    @After
    public void tearDown() {
        home.stop();
    }

    @Test
    public void anOldPatchIsUpdatedAndThenReportsTheNewRevision() {
        ForcedUpdateDialogActivity dialog = Member.open(ForcedUpdateDialogActivity.class).get();
        Async.until(dialog::isFinishing, 60000);
        // The progress bar ends at 75 when the dialog finishes.
        assertEquals(75, ((ProgressBar) dialog.findViewById(R.id.pb_fileware_update)).getProgress());
        Async.until(() -> !patch.connected && "2030".equals(patch.revision));

        home.bll.restartScan(home);
        Async.until(() -> home.scanned != null, 20000);
        home.bll.restartScanConnectDevice(patch.mac, home.scanned.get(0).getDeviceName());
        // Clears earlier reports so the stored revision must come from this reconnect.
        home.reports.clear();
        home.connected(patch);
        assertEquals("2030", SPUtil.getString(app, "software_revision", ""));
    }

    @Test
    public void aPatchThatDropsMidUpdateClosesTheDialog() {
        // The patch drops after one block, matching the blockCounter of 1 checked below.
        patch.blocksBeforeDrop = 1;
        ForcedUpdateDialogActivity dialog = Member.open(ForcedUpdateDialogActivity.class).get();
        Async.until(dialog::isFinishing, 30000);
        assertEquals(1, UpgradeManager.getInstance(app).blockCounter);
        assertEquals("2026", patch.revision);
    }
}

package com.melberix.yuntie.ui.index.presenter;

import com.melberix.yuntie.BleHome;
import com.melberix.yuntie.stubs.Patch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class CloudPlasterBLLTest {

    private BleHome home;

    @Before
    public void setUp() throws Exception {
        home = new BleHome();
    }

    @After
    public void tearDown() {
        home.stop();
    }

    @Test
    public void connectsThePatchThisAccountOwns() {
        Patch strong = new Patch("C0:00:00:00:00:01", "Cloud-plaste01").powerOn();
        strong.rssi = -40;
        Patch mine = new Patch("C0:00:00:00:00:02", "Cloud-plaste02").powerOn();
        mine.rssi = -80;
        home.backend.devices.own(home.userId, mine.mac);
        home.start();

        home.connected(mine);
        assertEquals(mine.mac, BleHome.current());
        assertEquals(1, home.handshake);
        assertEquals(home.userId, mine.owner);
        assertFalse(strong.connected);
    }
}

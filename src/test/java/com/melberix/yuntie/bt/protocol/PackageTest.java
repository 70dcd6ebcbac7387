/*
 * Tests build frames with Package.create and with Protocol's command methods, and feed report
 * frames to Protocol.resolve, which hands each parsed DeviceMessage to the listener that collects
 * them in got. setUp drops the Protocol singleton first, so every test works on a new instance
 * whose only listener is its own list.
 */
package com.melberix.yuntie.bt.protocol;

import com.melberix.yuntie.bean.DeviceMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The frame rules the patch jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class PackageTest {

    private static final String MAC = "C0:00:00:00:00:01";
    private final List<DeviceMessage> got = new ArrayList<>();
    private Protocol protocol;

    @Before
    public void setUp() {
        Protocol.instance = null;
        protocol = Protocol.getInstance();
        protocol.setDeviceMessageListener(got::add);
    }

    /** running, skin contact, named; battery 80; intensity 300; step 50; 90 000 ms left */
    private static byte[] report() {
        // Multi-byte fields are little-endian: 0x2c,0x01 is 300 and 0x90,0x5f,0x01,0x00 is
        // 0x015F90 = 90000. The frame is four header bytes, ten payload bytes and one checksum
        // byte, 15 in all.
        return Package.create(11, 0, new byte[]{7, 80, 0x2c, 0x01, 50, 0, (byte) 0x90, 0x5f, 0x01, 0});
    }

    @Test
    public void framesCarryTheirLengthAndChecksum() {
        // The last byte is the low byte of the sum of all the others: 0x24+0x0B+0x02+0x00 = 0x31,
        // and 0x24+0x0F+0x06+0xD2+0x04 = 0x10F gives 0x0F. The third byte is 2 plus the payload
        // size, and values are written low byte first (100 as 0x64,0x00; 1234 as 0xD2,0x04).
        assertArrayEquals(new byte[]{0x24, 0x0B, 0x02, 0x00, 0x31}, Package.create(11, 0, null));
        assertArrayEquals(new byte[]{0x24, 0x05, 0x04, 0x00, 0x64, 0x00, (byte) 0x91}, protocol.setgear(5, 100));
        assertArrayEquals(new byte[]{0x24, 0x0F, 0x06, 0x00, (byte) 0xD2, 0x04, 0x00, 0x00, 0x0F}, protocol.userCheck(1234));
    }

    @Test
    public void reportsAreCheckedAndJoined() {
        byte[] f = report();
        protocol.resolve(f, MAC);
        assertEquals(1, got.size());
        DeviceMessage m = got.get(0);
        assertEquals(MAC, m.getAddress());
        assertEquals(1, m.getRunstatus());
        assertEquals(1, m.getStatus());
        assertEquals(1, m.getDevicenamestatus());
        assertEquals(80, m.getBattery());
        assertEquals(300, m.getQiangDu());
        assertEquals(50, m.getStepLength());
        assertEquals(90000, m.getMinute());

        // A frame whose checksum byte is off by one and a frame whose payload is nine zero bytes
        // instead of ten both produce no message.
        byte[] bad = f.clone();
        bad[bad.length - 1]++;
        protocol.resolve(bad, MAC);
        protocol.resolve(Package.create(11, 0, new byte[9]), MAC);
        assertEquals(1, got.size());

        // Split after byte 8, the first part yields nothing and the second completes the same
        // report, so resolve keeps unfinished bytes across calls on the same instance.
        protocol.resolve(Arrays.copyOfRange(f, 0, 8), MAC);
        assertEquals(1, got.size());
        protocol.resolve(Arrays.copyOfRange(f, 8, f.length), MAC);
        assertEquals(2, got.size());
        assertEquals(90000, got.get(1).getMinute());

        // A whole frame right after the joined one parses on its own, so nothing from the split is
        // left behind.
        protocol.resolve(f, MAC);
        assertEquals(3, got.size());
    }
    @Test
    public void twoReportsInOneNotificationAreBothRead() {
        byte[] f = report();
        // Two copies of the 15-byte frame back to back in one array give two messages.
        byte[] two = Arrays.copyOf(f, 2 * f.length);
        System.arraycopy(f, 0, two, f.length, f.length);
        protocol.resolve(two, MAC);
        assertEquals(2, got.size());
        assertEquals(90000, got.get(1).getMinute());
    }
}

package com.cydaza.psam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PsamDeviceTest {
    private static final String NODES = "/sys/class/misc/psam/";

    private Process module;
    private PsamDevice psam;

    @Before
    public void setUp() throws IOException {
        module = new ProcessBuilder("target/native/psam-module").start();
        String tty = new BufferedReader(new InputStreamReader(module.getInputStream())).readLine();
        psam = new PsamDevice(tty);
    }

    @After
    public void tearDown() {
        psam.deviceClose();
        psam.powerOff();
        module.destroy();
    }

    private static String node(String name) throws IOException {
        // Reads the whole node and compares it untrimmed, so the value must be written without a
        // trailing newline.
        return new String(Files.readAllBytes(Paths.get(NODES + name)));
    }

    /** A frame as PsamDevice lays out its reset frame, with the XOR from the length to ETX. */
    private static byte[] frame(int... data) {
        // Five bytes besides the data: STX, a zero byte, the data length, ETX and the check byte.
        byte[] frame = new byte[data.length + 5];
        frame[0] = 0x02;
        frame[2] = (byte) data.length;
        for (int i = 0; i < data.length; i++) {
            frame[3 + i] = (byte) data[i];
        }
        frame[frame.length - 2] = 0x03;
        // XORs from index 1 through ETX into the last byte, which starts at 0. For frame(0xB0,
        // 0x01): 00^02^B0^01^03 = 0xB0.
        for (int i = 1; i < frame.length - 1; i++) {
            frame[frame.length - 1] ^= frame[i];
        }
        return frame;
    }

    @Test
    public void powerAndSwitchAreWrittenToTheirNodes() throws IOException {
        psam.powerOn();
        // powerOn writes goto_download 0 and power_en 1; powerOff writes the reverse.
        assertEquals("0", node("goto_download"));
        assertEquals("1", node("power_en"));
        psam.powerOff();
        assertEquals("1", node("goto_download"));
        assertEquals("0", node("power_en"));
        psam.deviceSwitch("2");
        assertEquals("2", node("psam_switch"));
    }

    @Test
    public void openGivesTheDescriptorOrMinusOne() {
        // Closing before any open gives -1.
        assertEquals(-1, psam.deviceClose());
        assertTrue(psam.deviceOpen() > 0);
        assertEquals(0, psam.deviceClose());
        // A path in a missing directory cannot be opened, so open gives -1.
        assertEquals(-1, new PsamDevice("target/no-such-dir/ttySC1").deviceOpen());
    }

    @Test
    public void resetSucceedsOnlyWhilePowered() {
        psam.deviceOpen();
        psam.powerOn();
        assertTrue(psam.deviceReset());
        psam.powerOff();
        // Reset fails once power is off, even though the TTY is still open.
        assertFalse(psam.deviceReset());
    }

    @Test
    public void framesGoToTheModuleAndRepliesComeBack() {
        psam.deviceOpen();
        psam.powerOn();
        byte[] reply = new byte[16];
        int n = psam.sendCmd(frame(0x01, 0xA4, 0x55, 0x66), reply);
        // The module answers with the instruction byte A4, status 00 and the data echoed back.
        assertArrayEquals(frame(0xA4, 0x00, 0x55, 0x66), Arrays.copyOf(reply, n));

        byte[] bad = frame(0x01, 0xB0);
        // Flipping bits in the check byte makes the XOR wrong; the write still reports every byte
        // sent.
        bad[bad.length - 1] ^= 0x7F;
        assertEquals(bad.length, psam.deviceWrite(bad));
        n = psam.deviceRead(reply);
        // The module answers the bad check with instruction B0 and status 01.
        assertArrayEquals(frame(0xB0, 0x01), Arrays.copyOf(reply, n));
    }
}

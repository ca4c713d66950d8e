package com.cydaza.se4500;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydaza.Scene;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class SE4500DeviceTest {
    /**
     * The path comes from the device's own constant, so the test writes the node the device reads.
     */
    private static final Path EXIST_NODE = Paths.get(SE4500Device.SE4500_EXIST);

    private SE4500Device device;

    @Before
    public void setUp() throws IOException {
        Files.write(EXIST_NODE, "se4500\n".getBytes());
        Scene.clear();
        device = new SE4500Device(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws IOException {
        device.close();
        Files.write(EXIST_NODE, "se4500\n".getBytes());
    }

    @Test
    public void opensOnlyWhenTheNodeNamesTheImager() throws IOException {
        assertTrue(device.open());
        assertTrue(device.isOpened());
        device.close();
        assertFalse(device.isOpened());

        Files.write(EXIST_NODE, "n5600\n".getBytes());
        // A node naming another imager makes open fail, and so does a missing node.
        assertFalse(device.open());
        Files.delete(EXIST_NODE);
        assertFalse(device.open());
    }

    @Test
    public void decodedLabelIsHandedOverOnce() throws IOException {
        device.open();
        Scene.show(3, "LABEL-128");
        device.startDecode();
        assertEquals("LABEL-128", device.readBarcode());
        // Symbology 3 is reported as Code 128.
        assertEquals("Code 128", device.getBarcodeType());
        assertNull(device.readBarcode());
        // Reading the label clears the stored type as well.
        assertNull(device.getBarcodeType());

        Scene.clear();
        device.startDecode();
        assertNull(device.readBarcode());
    }

    @Test
    public void multiPartResultIsJoined() throws IOException {
        device.open();
        // real symbology, part count, then per part two bytes and a length-prefixed part
        Scene.show(153, new byte[] {3, 2, 1, 1, 4, 'A', 'B', '1', '2', 2, 1, 2, 'C', 'D'});
        device.startDecode();
        assertEquals("AB12CD", device.readBarcode());
        assertEquals("Code 128", device.getBarcodeType());
    }

    @Test
    public void signatureCaptureIsRead() throws IOException {
        device.open();
        // six header bytes, then text whose bytes outnumber its characters
        Scene.show(105, "HEADER签名");
        device.startDecode();
        assertEquals("HEADER签名", device.readBarcode());
        assertEquals("Signature Capture", device.getBarcodeType());

        // the capture ended cleanly, so the next decode runs
        Scene.show(1, "NEXT");
        device.startDecode();
        assertEquals("NEXT", device.readBarcode());
    }

    @Test
    public void codingFormatChoosesHowLabelBytesBecomeText() throws IOException {
        device.open();
        // The GBK bytes of the two characters are four bytes.
        Scene.show(3, "中文".getBytes(Charset.forName("GBK")));
        assertEquals(0, device.setCodingFormat(SE4500Device.CODING_FORMAT_GBK));
        device.startDecode();
        assertEquals("中文", device.readBarcode());

        assertEquals(0, device.setCodingFormat(SE4500Device.CODING_FORMAT_UNICODE));
        device.startDecode();
        // The same four GBK bytes, read under the other format, become four U+FFFD replacement
        // characters.
        assertEquals("\uFFFD\uFFFD\uFFFD\uFFFD", device.readBarcode());

        // Only the two named formats are accepted; 2 gives -1.
        assertEquals(-1, device.setCodingFormat(2));
    }

    @Test
    public void parameterSetIsReadBack() {
        device.open();
        assertEquals(-1, device.doGetParam(0x1A));
        device.doSetParam(0x1A, 5);
        assertEquals(5, device.doGetParam(0x1A));
    }

    @Test
    public void deadServiceAndResetEventReopenAndRestoreParameters() {
        device.open();
        // A completion with length -1 is taken as a dead service: the device reopens and sets 0x16
        // to 0x0A and 0x490 to 0x2.
        device.onDecodeComplete(0, -1, null, null);
        assertTrue(device.isOpened());
        assertEquals(0x0A, device.doGetParam(0x16));
        assertEquals(0x2, device.doGetParam(0x490));

        device.doSetParam(0x16, 0x01);
        // Event 7 reopens the device and undoes the change of 0x16 back to 0x0A, with 0x17 set to
        // 0x06.
        device.onEvent(7, 0, null, null);
        assertTrue(device.isOpened());
        assertEquals(0x0A, device.doGetParam(0x16));
        assertEquals(0x06, device.doGetParam(0x17));
    }

    @Test
    public void serialAndModelNumberComeFromTheirNodes() {
        // The values keep their trailing newline, since the nodes are returned as read.
        assertEquals("STANDIN-SN-0001\n", device.getScannerSerialNum());
        assertEquals("STANDIN-MODEL-1\n", device.getScannerModelNum());
    }
}

package com.cydaza.n56xx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydaza.Scene;
import com.quarevel.barcode.Decoder;
import com.quarevel.barcode.DecoderException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class N56xxDeviceTest {
    private N56xxDevice device;

    @Before
    public void setUp() throws IOException {
        Scene.clear();
        device = new N56xxDevice(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        device.close();
    }

    @Test
    public void openConnectsOnceAndCloseDisconnects() throws DecoderException {
        assertTrue(device.open());
        assertTrue(device.isEnabled());
        // A second open while already connected still gives true.
        assertTrue(device.open());
        assertTrue(device.close());
        assertFalse(device.isEnabled());

        // a failed connect gives false: the engine is held by another decoder
        Decoder other = new Decoder();
        other.connectToDecoder();
        try {
            assertFalse(device.open());
        } finally {
            other.disconnectFromDecoder();
        }
    }

    @Test
    public void scanReadsTheLabelOnce() throws IOException {
        Scene.show(3, "N56-LABEL");
        // Scanning before open stores nothing, even with a label in view.
        device.startScan();
        assertNull(device.readBarcode());

        device.open();
        device.startScan();
        assertEquals("N56-LABEL", device.readBarcode());
        // A second read gives null, because the label is handed over only once.
        assertNull(device.readBarcode());

        // a later scan that times out stores nothing
        Scene.clear();
        // One unit is 100 ms, so the scan of the empty scene ends quickly.
        device.setScanTimeOut(1);
        device.startScan();
        assertNull(device.readBarcode());
    }

    @Test
    public void stopScanCancelsTheWait() throws InterruptedException {
        device.open();
        device.setScanTimeOut(100);
        long start = System.currentTimeMillis();
        // startScan blocks until its timeout, so it runs on its own thread while this thread calls
        // stopScan.
        Thread scan = new Thread(device::startScan);
        scan.start();
        Thread.sleep(300);
        device.stopScan();
        scan.join();
        // 100 units would be a 10 s wait, so finishing under 5 s shows that stopScan cut the wait
        // short.
        assertTrue(System.currentTimeMillis() - start < 5000);
        assertNull(device.readBarcode());
    }

    @Test
    public void timeoutIsSetIn100msUnits() {
        device.open();
        device.setScanTimeOut(4);
        long start = System.currentTimeMillis();
        device.startScan();
        long waited = System.currentTimeMillis() - start;
        assertNull(device.readBarcode());
        // Four units must take at least 400 ms; the 2000 ms upper bound allows for a slow run
        // while ruling out a wait counted in seconds.
        assertTrue("waited " + waited, waited >= 400 && waited < 2000);
    }

    @Test
    public void disabledSymbologyIsNotDecodedUntilEnabledAgain() throws IOException {
        device.open();
        device.setScanTimeOut(1);
        Scene.show(11, "4006381333931");
        // The symbology is disabled after the label is shown but before the scan, so the scan
        // finds nothing within its 100 ms.
        device.enableDisableSym(11, false);
        device.startScan();
        assertNull(device.readBarcode());

        device.enableDisableSym(11, true);
        device.startScan();
        assertEquals("4006381333931", device.readBarcode());
    }
}

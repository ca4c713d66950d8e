/*
 * Exercises Decoder against the engine and the scene file. It covers holding the one engine
 * connection, enabling symbologies, the decode getters and waitForDecodeTwo, engine information,
 * imaging settings read back, and blank frames. tearDown disconnects and swallows the exception
 * thrown when the test never connected or had already disconnected.
 */
package com.quarevel.barcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.cydaza.Scene;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class DecoderTest {
    /**
     * JUnit builds a new test instance for every test, so each test gets a fresh Decoder.
     */
    private final Decoder decoder = new Decoder();

    @Before
    public void setUp() throws IOException {
        Scene.clear();
    }

    @After
    public void tearDown() {
        try {
            decoder.disconnectFromDecoder();
        } catch (DecoderException e) {
            // not connected
        }
    }

    @Test
    public void connectHoldsTheOneEngine() throws DecoderException {
        // Decoding before connecting throws.
        assertThrows(DecoderException.class, () -> decoder.waitForDecode(10));
        decoder.connectToDecoder();
        // Connecting the same Decoder twice fails with this message; disconnecting twice also
        // throws.
        DecoderException e = assertThrows(DecoderException.class, decoder::connectToDecoder);
        assertEquals("engine already connected", e.getMessage());
        decoder.disconnectFromDecoder();
        assertThrows(DecoderException.class, decoder::disconnectFromDecoder);
    }

    @Test
    public void symbologiesChooseWhatIsDecoded() throws Exception {
        decoder.connectToDecoder();
        Scene.show(28, "QR-TEXT");
        // Symbology 28 is off at first, so the QR label is not decoded within 50 ms and the call
        // throws.
        assertThrows(DecoderException.class, () -> decoder.waitForDecode(50));
        decoder.enableSymbology(28);
        decoder.waitForDecode(50);
        decoder.setSymbologyDefaults(28);
        // Restoring the defaults turns 28 off again.
        assertThrows(DecoderException.class, () -> decoder.waitForDecode(50));
        decoder.enableSymbology(100);
        decoder.disableSymbology(28);
        // Disabling 28 after enabling 100 still stops the QR label.
        assertThrows(DecoderException.class, () -> decoder.waitForDecode(50));
        // A negative symbology id is rejected.
        assertThrows(DecoderException.class, () -> decoder.enableSymbology(-1));

        SymbologyConfig config = new SymbologyConfig();
        decoder.getSymbologyConfig(config);
        // The config calls are only checked not to throw; the ranges are checked only for min ≤
        // max.
        decoder.setSymbologyConfig(config);
        decoder.getSymbologyConfigDefaults(config);
        assertTrue(decoder.getSymbologyMinRange(28) <= decoder.getSymbologyMaxRange(28));
    }

    @Test
    public void decodeGivesTheLabelThroughEachGetter() throws Exception {
        decoder.connectToDecoder();
        // With 100 enabled, the symbology-3 label below is decoded.
        decoder.enableSymbology(100);
        decoder.setDecodeAttemptLimit(3);
        Scene.show(3, "DECODE-ME");
        decoder.waitForDecode(500);
        assertEquals("DECODE-ME", decoder.getDecodeData());
        assertEquals("DECODE-ME", decoder.GetBarcodeData());
        assertArrayEquals("DECODE-ME".getBytes(), decoder.getBarcodeByteData());
        // The length is the byte count, 9, and the code ID is the scene's symbology, 3.
        assertEquals(9, decoder.getLength());
        assertEquals(3, decoder.getCodeID());
        assertEquals('X', decoder.getAimID());
        assertEquals('0', decoder.getAimModifier());
        assertTrue(decoder.getLastDecodeTime() >= 0);

        DecodeResult result = new DecodeResult();
        // The label is still in view, so the second decode fills result with the same text.
        decoder.waitForDecodeTwo(500, result);
        assertEquals("DECODE-ME", result.barcodeData);
        assertEquals(9, result.length);

        Scene.clear();
        // With the scene empty, waitForDecodeTwo throws instead of leaving result unchanged.
        assertThrows(DecoderException.class, () -> decoder.waitForDecodeTwo(50, result));

        decoder.cancelDecode();
        // cancelDecode clears the public flag mayContinue.
        assertFalse(decoder.mayContinue);
    }

    @Test
    public void engineInformation() throws DecoderException {
        decoder.connectToDecoder();
        // Engine information is only checked for presence and range, not for exact values.
        assertTrue(decoder.getMaxMessageLength() > 0);
        assertNotNull(decoder.getEngineSerialNumber());
        assertTrue(decoder.getPSOCMajorRev() >= 0 && decoder.getPSOCMinorRev() >= 0);
        assertTrue(decoder.getEngineID() > 0 && decoder.getEngineType() > 0);
        for (String revision : new String[] {decoder.getAPIRevision(), decoder.getDecoderRevision(),
                decoder.getSecondaryDecoderRevision(), decoder.getControlLogicRevision(),
                decoder.getDecThreadsRevision(), decoder.getScanDriverRevision()}) {
            assertFalse(revision.isEmpty());
        }
        // The error text for code 5 must contain the number 5.
        assertTrue(decoder.getErrorMessage(5).contains("5"));
        decoder.getImagerProperties(new ImagerProperties());
    }

    @Test
    public void imagingSettingsAreKept() throws DecoderException {
        decoder.connectToDecoder();
        decoder.setLightsMode(2);
        decoder.setExposureMode(1);
        decoder.setExposureSettings(new int[] {7, 8, 9});
        decoder.setDecodeWindowMode(1);
        decoder.setShowDecodeWindow(1);
        decoder.setOCRTemplates(4);
        decoder.setOCRUserTemplate(new byte[] {1, 2, 3});
        decoder.setOCRMode(2);
        // Each imaging setting made above reads back unchanged.
        assertEquals(2, decoder.getLightsMode());
        assertEquals(1, decoder.getExposureMode());
        int[] exposure = new int[3];
        decoder.getExposureSettings(exposure);
        assertArrayEquals(new int[] {7, 8, 9}, exposure);
        assertEquals(1, decoder.getDecodeWindowMode());
        assertEquals(1, decoder.getShowDecodeWindow());
        assertEquals(4, decoder.getOCRTemplates());
        assertArrayEquals(new byte[] {1, 2, 3}, decoder.getOCRUserTemplate());
        assertEquals(2, decoder.getOCRMode());

        // The window calls are only checked not to throw.
        DecodeWindowing.DecodeWindow window = new DecodeWindowing.DecodeWindow();
        decoder.setDecodeWindow(window);
        decoder.getDecodeWindow(window);
        decoder.getDecodeWindowLimits(new DecodeWindowing.DecodeWindowLimits());
    }

    @Test
    public void framesAreBlankImages() throws DecoderException {
        decoder.connectToDecoder();
        Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The frame is painted red first, so a black pixel proves the decoder wrote it.
        frame.eraseColor(Color.RED);
        // Preview frames are given only between startScanning and stopScanning.
        assertThrows(DecoderException.class, () -> decoder.getPreviewFrame(frame));
        decoder.startScanning();
        decoder.getPreviewFrame(frame);
        assertEquals(Color.BLACK, frame.getPixel(1, 1));
        decoder.stopScanning();
        assertThrows(DecoderException.class, () -> decoder.getPreviewFrame(frame));

        frame.eraseColor(Color.RED);
        // A single frame does not need scanning to have been started.
        decoder.getSingleFrame(frame);
        assertEquals(Color.BLACK, frame.getPixel(1, 1));
        decoder.getIQImage(new IQImagingProperties(), frame);
        byte[] image = decoder.getLastImage(new ImageAttributes());
        // The last image has one byte per pixel, so its length is width times height.
        assertEquals(decoder.getImageWidth() * decoder.getImageHeight(), image.length);
    }
}

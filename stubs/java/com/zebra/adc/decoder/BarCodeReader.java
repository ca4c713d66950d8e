/*
 * open ignores its id and context and always returns a new reader. stopDecode, stopPreview and
 * takePicture do nothing. setParameter stores any number and value in a map without checking them.
 */
package com.zebra.adc.decoder;

import android.content.Context;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the imager engine's SDK, which can't be had here: only the members SE4500Device
 * calls. A decode reads the label in front of the imager from the scene file named by the
 * environment variable SCANNER_SCENE, whose first line is "<symbology id> <label bytes>"; no file,
 * or an empty one, means nothing is in view. Results reach the callback before startDecode returns.
 */
public class BarCodeReader {

    public interface DecodeCallback {
        void onDecodeComplete(int symbology, int length, byte[] data, BarCodeReader reader);

        void onEvent(int event, int info, byte[] data, BarCodeReader reader);
    }

    private final Map<Integer, String> mParameters = new HashMap<>();
    private DecodeCallback mCallback;

    public static BarCodeReader open(int readerId, Context context) {
        return new BarCodeReader();
    }

    public void setDecodeCallback(DecodeCallback callback) {
        mCallback = callback;
    }

    /**
     * Calls back with the label's symbology, byte length and bytes, or with length 0 when nothing
     * is in view.
     */
    public void startDecode() {
        String path = System.getenv("SCANNER_SCENE");
        byte[] scene = new byte[0];
        try {
            if (path != null) {
                scene = Files.readAllBytes(Paths.get(path));
            }
        } catch (IOException e) {
            // no scene file: nothing in view
        }
        int end = 0;
        while (end < scene.length && scene[end] != '\n') {
            end++;
        }
        int space = 0;
        while (space < end && scene[space] != ' ') {
            space++;
        }
        if (space >= end) {
            mCallback.onDecodeComplete(0, 0, null, this);
            return;
        }
        byte[] label = Arrays.copyOfRange(scene, space + 1, end);
        int symbology = Integer.parseInt(new String(scene, 0, space).trim());
        mCallback.onDecodeComplete(symbology, label.length, label, this);
    }

    // Decodes end before startDecode returns, and no preview or picture is ever taken here, so
    // there is nothing left for these to stop.
    public void stopDecode() {
    }

    public void stopPreview() {
    }

    public void takePicture(Object callback) {
    }

    public void release() {
        mCallback = null;
    }

    public int setParameter(int num, int value) {
        mParameters.put(num, String.valueOf(value));
        return 0;
    }

    /**
     * @throws NumberFormatException for a parameter that was never set
     */
    public int getNumParameter(int num) {
        return Integer.parseInt(String.valueOf(mParameters.get(num)));
    }
}

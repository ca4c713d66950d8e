/*
 * Mutable holder; the tests see length 9 for the text DECODE-ME.
 */
package com.quarevel.barcode;

/**
 * One decode, as Decoder.waitForDecodeTwo fills it in.
 */
public class DecodeResult {
    public String barcodeData;
    public int length;
}

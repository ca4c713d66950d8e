/*
 * Checked exception whose message is its only payload.
 */
package com.quarevel.barcode;

/**
 * Thrown by the native decoder when a call fails.
 */
public class DecoderException extends Exception {

    public DecoderException(String message) {
        super(message);
    }
}

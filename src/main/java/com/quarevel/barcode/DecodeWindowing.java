/*
 * Groups two nested types with no fields, which serve only as argument types.
 */
package com.quarevel.barcode;

/**
 * The decode window types handed to the native decoder by Decoder; the Java side reads nothing
 * from them.
 */
public class DecodeWindowing {

    public static class DecodeWindow {
    }

    public static class DecodeWindowLimits {
    }
}

package com.quarevel.barcode;

/**
 * Handed to the native decoder by Decoder; the Java side reads nothing from it.
 */
public class SymbologyConfig {
}

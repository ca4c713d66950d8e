/*
 * Turns a byte range into upper-case hex text, used to print module replies.
 */
package com.cydaza.psam;

/**
 * Turns bytes from the module into readable text.
 */
public class BCDHelper {

    /**
     * Gives len bytes of src from offset as hex text, two upper-case digits a byte.
     */
    public static String BytesToHexString(byte[] src, int offset, int len) {
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = offset; i < offset + len; i++) {
            // Masking keeps (byte) 0x84 as 84 instead of the sign-extended FFFFFF84.
            sb.append(String.format("%02X", src[i] & 0xFF));
        }
        return sb.toString();
    }
}

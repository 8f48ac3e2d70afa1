package com.braranex.xlocates.connection;

/**
 * Base64 for upload bodies, on the platform's encoder.
 */
public class Base64 {
    /**
     * NO_WRAP leaves out line breaks, so the result is one line.
     */
    public static String encodeBytes(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}

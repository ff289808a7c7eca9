/*
 * Hashes text to an MD5 hex string.
 */
package com.beltavik.android.util;

import java.security.MessageDigest;

public final class MD5 {

    private MD5() {
    }

    /** UTF-8 文本的 MD5, 32 位小写十六进制 */
    public static String encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255, printed as ff
                // rather than a sign-extended value.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Checked exceptions from the digest or the encoding are rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}

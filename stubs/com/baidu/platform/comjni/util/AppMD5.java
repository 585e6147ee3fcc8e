// Stand-in for the MD5 helper of the Baidu map SDK (not served by any registry): the app names
// cached files by the MD5 of their URL.
package com.baidu.platform.comjni.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppMD5 {
    /** The MD5 of the string's UTF-8 bytes, as 32 lower-case hex digits. */
    public static String getSignMD5String(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Loads the native library teaminJni when the class loads; init returns a long handle that test
 * and destroy take.
 */
package com.alvevex.lcx.IM;

public class Speex {

    static{
        System.loadLibrary("teaminJni");
    }

    public static native long init(final int compression , final int offset);

    public static native void test(final long pointer , final byte[] origin , final byte[] out);

    public static native void destroy(final long pointer);

}

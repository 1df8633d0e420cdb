/*
 * Encodes and decodes Base64 through the Android platform codec with NO_WRAP, so encoded text
 * never contains line breaks.
 */
package com.bridalor.crt;

/**
 * Thin wrapper around android.util.Base64 using NO_WRAP encoding.
 */
public class Base64
{
    public static byte[] decode(String s)
    {
        return android.util.Base64.decode(s, android.util.Base64.NO_WRAP);
    }
    public static String encodeBytes( byte[] source )
    {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }

}

/*
 * Stand-in for org.kobjects.base64.Base64 (part of the ksoap2 bundle, not served by the registry
 * here). Written from its callers: standard Base64 both ways; decode skips line breaks and other
 * characters outside the alphabet.
 */
package org.kobjects.base64;

public class Base64 {
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}

/*
 * Stand-in for ksoap2's org.ksoap2.SoapEnvelope (SOAP client library, not served by the registry
 * here). Written from its callers: they only read the SOAP 1.1 version constant.
 */
package org.ksoap2;

public class SoapEnvelope {
    /** SOAP 1.1. */
    public static final int VER11 = 110;
}

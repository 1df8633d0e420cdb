package com.bridalor.crt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Base64Test {
    @Test
    public void encodedXmlHasNoLineBreaksAndDecodesBack() {
        byte[] xml = new String(new char[200]).replace('\0', 'x').getBytes();
        String encoded = Base64.encodeBytes(xml);
        assertFalse(encoded.contains("\n"));
        assertArrayEquals(xml, Base64.decode(encoded));
    }
}

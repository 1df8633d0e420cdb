/*
 * Stand-in for Socket Mobile ScanAPI (barcode scanner SDK, not served by any registry here).
 * Written from its callers; this stand-in finds no scanner.
 * The ScanAPI object the helper opens: it keeps its own configuration values (such as
 * "SerialPorts") and answers commands on them; it knows no device, so device commands fail with
 * ESKT_INVALIDHANDLE. Every answer carries back the context object given with the command.
 */
package com.SocketMobile.ScanAPI;

import java.util.HashMap;
import java.util.Map;

public class SktScanApi {
    private final Map<String, String> configuration = new HashMap<>();
    private boolean open;

    public long open() {
        open = true;
        return SktScanErrors.ESKT_NOERROR;
    }

    public long close() {
        open = false;
        return SktScanErrors.ESKT_NOERROR;
    }

    /** Reads a ScanAPI configuration value (device null) or a device property. */
    public ISktScanObject getProperty(Object device, String name, Object context) {
        if (device != null || !open) {
            return new Answer(SktScanErrors.ESKT_INVALIDHANDLE, context, null);
        }
        String value = configuration.get(name);
        return new Answer(SktScanErrors.ESKT_NOERROR, context, value == null ? "" : value);
    }

    /** Sets a ScanAPI configuration value (device null) or a device property. */
    public ISktScanObject setProperty(Object device, String name, Object value, Object context) {
        if (device != null || !open) {
            return new Answer(SktScanErrors.ESKT_INVALIDHANDLE, context, null);
        }
        configuration.put(name, String.valueOf(value));
        return new Answer(SktScanErrors.ESKT_NOERROR, context, String.valueOf(value));
    }

    private static class Answer implements ISktScanObject, ISktScanMessage, ISktScanProperty {
        private final long result;
        private final Object context;
        private final String text;

        Answer(long result, Object context, String text) {
            this.result = result;
            this.context = context;
            this.text = text;
        }

        public ISktScanMessage getMessage() { return this; }
        public ISktScanProperty getProperty() { return this; }
        public long getResult() { return result; }
        public Object getContext() { return context; }
        public ISktScanString getString() { return () -> text; }

        /** No device answers here, so there is never an array value. */
        public ISktScanArray getArray() {
            return new ISktScanArray() {
                public char[] getValue() { return new char[0]; }
                public int getLength() { return 0; }
            };
        }
    }
}

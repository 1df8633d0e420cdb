/*
 * Stand-in for ksoap2's org.ksoap2.serialization.SoapObject (SOAP client library, not served by the
 * registry here). Written from its callers: a named element in a namespace holding its properties
 * in order. A request is built with addProperty; a parsed reply comes back as SoapObjects whose
 * properties are Strings (text elements) or nested SoapObjects.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    final String namespace;
    final String name;
    final List<String> propertyNames = new ArrayList<>();
    final List<Object> propertyValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append("{");
        for (int i = 0; i < propertyNames.size(); i++) {
            sb.append(propertyNames.get(i)).append("=").append(propertyValues.get(i)).append("; ");
        }
        return sb.append("}").toString();
    }
}

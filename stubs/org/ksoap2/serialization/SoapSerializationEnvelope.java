/*
 * Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope (SOAP client library,
 * not served by the registry here). Written from its callers: it writes the SOAP 1.1 envelope for
 * the SoapObject set with setOutputSoapObject and, once HttpTransportSE has posted it, reads the
 * reply body so that getResponse() gives the reply's first value (its text, or a SoapObject when
 * the value has child elements). With dotNet the request element carries its namespace as the
 * default namespace, as .NET services expect.
 */
package org.ksoap2.serialization;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;

public class SoapSerializationEnvelope {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public boolean dotNet;
    private Object bodyOut;
    private Object bodyIn;
    private String fault;

    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The reply's first value; throws when the reply was a SOAP fault. */
    public Object getResponse() throws IOException {
        if (fault != null) {
            throw new IOException("SOAP fault: " + fault);
        }
        if (bodyIn instanceof SoapObject && !((SoapObject) bodyIn).propertyValues.isEmpty()) {
            return ((SoapObject) bodyIn).propertyValues.get(0);
        }
        return null;
    }

    /** The request as SOAP 1.1 XML text (used by HttpTransportSE). */
    public String toXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap:Envelope xmlns:xsi=\"").append(XSI)
                .append("\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"").append(ENV).append("\">");
        sb.append("<soap:Body>");
        if (bodyOut instanceof SoapObject) {
            SoapObject request = (SoapObject) bodyOut;
            if (dotNet) {
                sb.append("<").append(request.name).append(" xmlns=\"").append(escape(request.namespace)).append("\">");
                writeProperties(sb, request);
                sb.append("</").append(request.name).append(">");
            } else {
                sb.append("<n0:").append(request.name).append(" xmlns:n0=\"").append(escape(request.namespace)).append("\">");
                writeProperties(sb, request);
                sb.append("</n0:").append(request.name).append(">");
            }
        }
        sb.append("</soap:Body></soap:Envelope>");
        return sb.toString();
    }

    private static void writeProperties(StringBuilder sb, SoapObject object) {
        for (int i = 0; i < object.propertyNames.size(); i++) {
            String name = object.propertyNames.get(i);
            Object value = object.propertyValues.get(i);
            if (value == null) {
                sb.append("<").append(name).append(" xsi:nil=\"true\"/>");
                continue;
            }
            sb.append("<").append(name).append(">");
            if (value instanceof SoapObject) {
                writeProperties(sb, (SoapObject) value);
            } else {
                sb.append(escape(value.toString()));
            }
            sb.append("</").append(name).append(">");
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Reads a reply envelope (used by HttpTransportSE). */
    public void parse(InputStream in) throws XmlPullParserException, IOException {
        bodyIn = null;
        fault = null;
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG
                    && ENV.equals(parser.getNamespace()) && "Body".equals(parser.getName())) {
                while (parser.next() != XmlPullParser.START_TAG) {
                    if (parser.getEventType() == XmlPullParser.END_TAG || parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                        return;
                    }
                }
                boolean isFault = ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName());
                Object body = readElement(parser);
                if (isFault) {
                    Object text = body instanceof SoapObject ? find((SoapObject) body, "faultstring") : body;
                    fault = String.valueOf(text);
                } else {
                    bodyIn = body;
                }
                return;
            }
        }
        throw new XmlPullParserException("no SOAP Body in the reply");
    }

    private static Object find(SoapObject object, String name) {
        int i = object.propertyNames.indexOf(name);
        return i < 0 ? object : object.propertyValues.get(i);
    }

    /** Parser on a start tag: a String for a text element, else a SoapObject of its children. */
    private static Object readElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        boolean hasChildren = false;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                hasChildren = true;
                String name = parser.getName();
                object.addProperty(name, readElement(parser));
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of the reply");
            }
        }
        if (hasChildren) {
            return object;
        }
        return nil ? null : text.toString();
    }
}

package businesslogic;

import datamodel.QPDDriver;

import java.io.IOException;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DriverXML {
    /**
     * Returns null when GetDriverResult is absent or self-closing, or on parser or IO errors. A
     * non-numeric COS or CSA throws NumberFormatException out of this method.
     */
    public static QPDDriver getDriverFromXML(XmlPullParser parser) {
        try {
            int eventType = parser.getEventType();
            QPDDriver driver = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if (tagName.contentEquals("GetDriverResult")) {
                            // A self-closing GetDriverResult has no children, so driver is left
                            // null.
                            if (!parser.isEmptyElementTag()) {
                                driver = new QPDDriver();
                            }
                        } else if (tagName.contentEquals("Active")) {
                            parser.next();
                            // parseBoolean yields false for anything other than "true", ignoring
                            // case.
                            driver.setActive(Boolean.parseBoolean(parser.getText()));
                        } else if (tagName.contentEquals("Brand")) {
                            parser.next();
                            driver.setBrand(parser.getText());
                        } else if (tagName.contentEquals("DriverID")) {
                            parser.next();
                            driver.setDriverId(parser.getText());
                        } else if (tagName.contentEquals("Name")) {
                            parser.next();
                            driver.setName(parser.getText());
                        } else if (tagName.contentEquals("COS")) {
                            parser.next();
                            driver.setCos(Double.parseDouble(Objects.toString(parser.getText(), "")));
                        } else if (tagName.contentEquals("CSA")) {
                            parser.next();
                            driver.setCsa(Double.parseDouble(Objects.toString(parser.getText(), "")));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();
            }

            return driver;
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}

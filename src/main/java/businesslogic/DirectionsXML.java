package businesslogic;

import android.text.Html;

import com.google.android.gms.maps.model.LatLng;

import datamodel.DirectionsSummary;
import datamodel.Leg;
import datamodel.Step;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DirectionsXML {
    /**
     * Returns null only on parser or IO errors. Legs and bounds stay null when their elements are
     * absent.
     */
    public static DirectionsSummary getDirectionsFromXML(XmlPullParser parser) {
        DirectionsSummary summary;
        try {
            summary = new DirectionsSummary();
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if (tagName.contentEquals("points")) {
                            parser.next();
                        } else if (tagName.contentEquals("overview_polyline")) {
                            // getName() is null on text events, hence the null check. This scans
                            // forward to the points child, then next() moves to its text.
                            while (parser.getName() == null || !parser.getName().equals("points")) {
                                parser.next();
                            }
                            parser.next();
                            summary.setEncodedOverviewPolyline(parser.getText());
                        } else if (tagName.contentEquals("bounds")) {

                            // The loop starts on the bounds start tag and stops at the first end
                            // tag it is left on. Each getLatLngFromXML call leaves the parser on
                            // its corner's end tag. nextTag() then moves to the next corner, or to
                            // the bounds end tag, which ends the loop.
                            while (parser.getEventType() != XmlPullParser.END_TAG) {
                                String boundsTag = parser.getName();

                                if (boundsTag.equals("southwest")) {
                                    summary.setSwBounds(getLatLngFromXML(parser, boundsTag));
                                } else if (boundsTag.equals("northeast")) {
                                    summary.setNeBounds(getLatLngFromXML(parser, boundsTag));
                                }
                                parser.nextTag();
                            }
                        } else if (tagName.contentEquals("leg")) {
                            if (summary.getLegs() == null) {
                                summary.setLegs(new ArrayList<Leg>());
                            }
                            // getLegFromXML consumes everything up to the leg end tag, so the
                            // outer loop resumes after the leg.
                            summary.getLegs().add(getLegFromXML(parser));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();
            }
            return summary;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Expects the parser on a leg start tag. Returns at the first leg end tag, or null if the
     * document ends first or reading fails.
     */
    private static Leg getLegFromXML(XmlPullParser parser) {
        try {
            Leg leg = new Leg();
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if (tagName.contentEquals("start_location")) {
                            leg.setStartLocation(getLatLngFromXML(parser, tagName));
                        } else if (tagName.contentEquals("end_location")) {
                            leg.setEndLocation(getLatLngFromXML(parser, tagName));
                        } else if (tagName.contentEquals("start_address")) {
                            parser.next();
                            leg.setStartAddress(parser.getText());
                        } else if (tagName.contentEquals("end_address")) {
                            parser.next();
                            leg.setEndAddress(parser.getText());
                        } else if (tagName.contentEquals("step")) {
                            Step step = getStepFromXML(parser);
                            if (leg.getSteps() == null) {
                                leg.setSteps(new ArrayList<Step>());
                            }
                            leg.getSteps().add(step);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().contentEquals("leg")) {
                            return leg;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Expects the parser on a step start tag and returns at the step end tag, or null if the
     * document ends first or reading fails.
     */
    private static Step getStepFromXML(XmlPullParser parser) {
        try {
            Step step = new Step();
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if (tagName.contentEquals("start_location")) {
                            step.setStartLocation(getLatLngFromXML(parser, tagName));
                        } else if (tagName.contentEquals("end_location")) {
                            step.setEndLocation(getLatLngFromXML(parser, tagName));
                        } else if (tagName.contentEquals("polyline")) {
                            while (parser.getName() == null || !parser.getName().equals("points")) {
                                parser.next();
                            }
                            parser.next();
                            step.setPolylinePoints(parser.getText());
                        } else if (tagName.contentEquals("duration")) {
                            // Only the text child is kept; any sibling before it is passed over.
                            while (parser.getName() == null || !parser.getName().equals("text")) {
                                parser.next();
                            }
                            parser.next();
                            step.setDuration(parser.getText());
                        } else if (tagName.contentEquals("html_instructions")) {
                            parser.next();
                            // Instructions arrive as HTML. fromHtml strips the markup to plain
                            // text.
                            step.setInstructions(Html.fromHtml(parser.getText()).toString());
                        } else if (tagName.contentEquals("distance")) {
                            while (parser.getName() == null || !parser.getName().equals("text")) {
                                parser.next();
                            }
                            parser.next();
                            step.setDistance(parser.getText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().contentEquals("step")) {
                            return step;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Expects the parser on originalTag's start tag and leaves it on that tag's end tag. A missing
     * lat or lng stays 0. On a parse error, the values read so far are returned; the result is
     * never null.
     */
    private static LatLng getLatLngFromXML(XmlPullParser parser, String originalTag) {
        double lat = 0, lon = 0;
        String tagName = "";
        try {
            // tagName starts empty, so the opening tag itself does not end the loop.
            while (!tagName.equals(originalTag)) {
                if (parser.getEventType() == XmlPullParser.START_TAG && tagName.contentEquals("lat")) {
                    parser.next();
                    lat = Double.parseDouble(parser.getText());
                } else if (parser.getEventType() == XmlPullParser.START_TAG && tagName.contentEquals("lng")) {
                    parser.next();
                    lon = Double.parseDouble(parser.getText());
                }
                // After a value has been read, the parser sits on text. nextTag() then moves to
                // that element's end tag.
                parser.nextTag();
                tagName = parser.getName();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new LatLng(lat, lon);
    }
}

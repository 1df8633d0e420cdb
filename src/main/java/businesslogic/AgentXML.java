package businesslogic;

import com.google.android.gms.maps.model.LatLng;

import datamodel.Agent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AgentXML {
    /**
     * Builds one Agent per Agent element and returns the list sorted. Returns null on
     * XmlPullParserException or IOException; a document with no Agent elements gives an empty
     * list. A non-numeric Distance, score or coordinate throws NumberFormatException, which is not
     * caught here.
     */
    public static List<Agent> getAgentsFromXML(XmlPullParser parser) {
        try {
            List<Agent> agents = new ArrayList<Agent>();
            int eventType = parser.getEventType();

            Agent agent = null;
            // Coordinates are held here until the Agent end tag, because the location point needs
            // both values at once. They are reset at each Agent start.
            double latitude = 0.0, longitude = 0.0;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();

                        // Every child tag below writes into agent. A child tag must therefore
                        // follow an Agent start tag, or agent is still null.
                        if (tagName.contentEquals("Agent")) {
                            agent = new Agent();
                            latitude = 0.0;
                            longitude = 0.0;
                        } else if (tagName.contentEquals("AgentID")) {
                            // next() moves onto the text event so getText returns the element's
                            // content.
                            parser.next();
                            agent.setCode(parser.getText());
                        } else if (tagName.contentEquals("Name")) {
                            parser.next();
                            agent.setName(parser.getText());
                        } else if (tagName.contentEquals("AddressKind")) {
                            // Ignored fields still step onto their text. The loop's own next()
                            // then lands on the end tag.
                            parser.next();
                        } else if (tagName.contentEquals("StreetName")) {
                            parser.next();
                            agent.setAddress(parser.getText());
                        } else if (tagName.contentEquals("DoorNumber")) {
                            parser.next();
                        } else if (tagName.contentEquals("ZipCode")) {
                            parser.next();
                            agent.setZip(parser.getText());
                        } else if (tagName.contentEquals("City")) {
                            parser.next();
                            agent.setCity(parser.getText());
                        } else if (tagName.contentEquals("State")) {
                            parser.next();
                            agent.setState(parser.getText());
                        } else if (tagName.contentEquals("CountryCode")) {
                            parser.next();
                        } else if (tagName.contentEquals("Active")) {
                            parser.next();
                        } else if (tagName.contentEquals("Brand")) {
                            parser.next();
                            agent.setBrand(parser.getText());
                        } else if (tagName.contentEquals("ParentCode")) {
                            parser.next();
                        } else if (tagName.contentEquals("PrimaryPhone")) {
                            parser.next();
                            agent.setPhone(parser.getText());
                        } else if (tagName.contentEquals("AfterHoursPhone")) {
                            parser.next();
                            agent.setAfterHoursPhone(parser.getText());
                        } else if (tagName.contentEquals("TollFreePhone")) {
                            parser.next();
                            agent.setTollFreePhone(parser.getText());
                        } else if (tagName.contentEquals("Website")) {
                            parser.next();
                            agent.setWebsite(parser.getText());
                        } else if (tagName.contentEquals("ScaleLocation")) {
                            parser.next();
                            agent.setScaleLocation(parser.getText());
                        } else if (tagName.contentEquals("HoursOfOperation")) {
                            parser.next();
                            agent.setHoursOfOperation(parser.getText());
                        } else if (tagName.contentEquals("Distance")) {
                            parser.next();
                            agent.setDistance(Double.parseDouble(parser.getText()));
                        } else if (tagName.contentEquals("QualityScore")) {
                            parser.next();
                            agent.setQualityScore(Double.parseDouble(parser.getText()));
                        } else if (tagName.contentEquals("MilitaryApproved")) {
                            parser.next();
                            agent.setMilitaryApproved(Boolean.parseBoolean(parser.getText()));
                        } else if (tagName.contentEquals("Latitude")) {
                            parser.next();
                            latitude = Double.parseDouble(parser.getText());
                        } else if (tagName.contentEquals("Longitude")) {
                            parser.next();
                            longitude = Double.parseDouble(parser.getText());
                        } else if (tagName.contentEquals("MilitaryScore")) {
                            parser.next();
                            agent.setMilitaryScore(Double.parseDouble(parser.getText()));
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        String endTagName = parser.getName();

                        if (endTagName.contentEquals("Agent")) {
                            if (agent != null) {
                                // Zero means "not given". An agent lying exactly on latitude 0 or
                                // longitude 0 gets no location point.
                                if (latitude != 0 && longitude != 0) {
                                    agent.setLocPoint(new LatLng(latitude, longitude));
                                }
                                // Agents without coordinates are still added.
                                agents.add(agent);
                            }
                        }
                        break;
                }

                eventType = parser.next();
            }
            // Order comes from Agent's own compareTo.
            Collections.sort(agents);
            return agents;

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}

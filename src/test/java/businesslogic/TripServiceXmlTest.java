/*
 * Runs the app's XML readers under Robolectric. Inbox and agent-search replies come from
 * QPDService calls, become pull parsers through SyncUtilMethods, and are read by MessageXML and
 * AgentXML. Directions replies are fetched by URL from a local server, or given as a literal
 * string, and are read by DirectionsXML. The server is started before each test and stopped after
 * it.
 */
package businesslogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import com.syrario.igcmobilemover.businesslogic.SyncUtilMethods;

import datamodel.Agent;
import datamodel.DirectionsSummary;
import datamodel.InboxMessage;
import datamodel.Leg;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/** The parsers of the inbox, agent search and directions replies, on what the trip service and directions answer. */
@RunWith(RobolectricTestRunner.class)
public class TripServiceXmlTest {

    private LocalServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // The field is reassigned on every start, so stopServer stops the server this same test
        // started.
        server = LocalServer.startForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Messages with sender, subject, body and time (the "Name" element); none for a driver without messages. */
    @Test
    public void inboxReply() throws Exception {
        List<InboxMessage> messages = MessageXML.getMessageFromXML(SyncUtilMethods.getXPPFromInputStream(QPDService.getInboxMessages("1001", context)));
        // This driver code's reply holds two messages, and the checks read the second.
        assertEquals(2, messages.size());
        assertEquals("Dispatch", messages.get(1).getSender());
        assertEquals("Weigh station hours", messages.get(1).getSubject());
        assertEquals("Scale at Charleston closes at 5 pm.", messages.get(1).getBody());
        // Time.format takes strftime-style patterns, so the stamp is compared to the minute, in
        // the Time's own zone.
        assertEquals("2025-05-29 14:05", messages.get(1).getDateTimeStamp().format("%Y-%m-%d %H:%M"));

        assertTrue(MessageXML.getMessageFromXML(SyncUtilMethods.getXPPFromInputStream(QPDService.getInboxMessages("4040", context))).isEmpty());
    }

    /** Agents nearest first, with their phones, site, scores, military approval and position. */
    @Test
    public void agentSearchReply() throws Exception {
        // A search by position: only the GPS mode, the point and the value 100 are passed, and the
        // three other criteria are null.
        List<Agent> agents = AgentXML.getAgentsFromXML(SyncUtilMethods.getXPPFromInputStream(
                QPDService.getAgentsForSearch("GPS", null, null, null, new LatLng(40.19, -85.39), 100, context))); // Muncie, IN
        assertEquals(2, agents.size());
        assertEquals("Circle City Storage", agents.get(0).getName());
        // The nearer agent comes first. Doubles are compared within a tolerance of 1e-9, not
        // exactly.
        assertEquals(43.3, agents.get(0).getDistance(), 1e-9);
        assertEquals("Summit Moving and Storage", agents.get(1).getName());
        Agent circleCity = agents.get(0);
        assertEquals("I2045", circleCity.getCode());
        assertEquals("317-555-0141", circleCity.getAfterHoursPhone());
        assertEquals("www.circlecity-storage.example", circleCity.getWebsite());
        assertEquals(3.9, circleCity.getQualityScore(), 1e-9);
        assertTrue(circleCity.isMilitaryApproved());
        assertEquals(-86.04, circleCity.getLocPoint().longitude, 1e-9);
    }

    /** The route's legs and steps, bounds and overview line; a reply without a route has no legs or bounds. */
    @Test
    public void directionsReply() throws Exception {
        DirectionsSummary route = directions("/maps/api/directions/xml?origin=41.0793,-85.1394&destination=55+Hudson+Ave,Columbus,OH&sensor=false");
        Leg leg = route.getLegs().get(0);
        assertEquals("55 Hudson Ave,Columbus,OH", leg.getEndAddress());
        assertEquals(39.9612, leg.getEndLocation().latitude, 1e-9);
        assertEquals("Head to 55 Hudson Ave,Columbus,OH", leg.getSteps().get(0).getInstructions());
        assertTrue(leg.getSteps().get(0).getDistance().endsWith(" mi"));
        // The north-east corner takes the largest latitude and the largest longitude on the route.
        // Origin latitude 41.0793 is above destination latitude 39.9612, and -82.9988 lies east of
        // origin longitude -85.1394.
        assertEquals(41.0793, route.getNeBounds().latitude, 1e-9);
        assertEquals(-82.9988, route.getNeBounds().longitude, 1e-9);
        assertTrue(route.getEncodedOverviewPolyline().length() > 0);

        DirectionsSummary none = parse("<DirectionsResponse><status>NOT_FOUND</status></DirectionsResponse>");
        // A reply without a route leaves legs and bounds unset, so they read as null, not as empty
        // values.
        assertEquals(null, none.getLegs());
        assertEquals(null, none.getSwBounds());
    }

    private DirectionsSummary directions(String path) throws Exception {
        // Reads the whole body as UTF-8 text first, so a fetched reply takes the same parse path
        // as the literal XML. Try-with-resources closes the stream even when reading fails.
        try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
            return parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Read as GetDirectionsAsync reads it. */
    private static DirectionsSummary parse(String xml) throws Exception {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(xml));
        return DirectionsXML.getDirectionsFromXML(parser);
    }
}

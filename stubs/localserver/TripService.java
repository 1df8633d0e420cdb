/*
 * Stand-in for the trip service (QPDMobileService, part of the local server, see LocalServer). It
 * holds drivers, trips with their stops and comments, messages, agents and places as data
 * (data/trips.xml, in the service's own element names), applies the status changes it is sent and
 * returns the changed state on the next read. GetDriver is a sign-in service: plain stand-in that
 * returns the driver it holds for the id. Google Directions is a plain stand-in too: one leg with
 * one straight step between origin and destination.
 */
package localserver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static localserver.LocalServer.esc;
import static localserver.LocalServer.text;
import static localserver.LocalServer.xml;

public class TripService {

    /** Where an address that cannot be placed is put. */
    private static final double[] UNKNOWN_PLACE = { 39.8283, -98.5795 };

    private final Document data;
    private final List<String> locations = new ArrayList<>();

    TripService() {
        try {
            byte[] file = LocalServer.data("trips.xml");
            data = LocalServer.parse(file == null ? "<qpd/>" : new String(file, StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The held data as XML text (trips with their current status, messages, ...). */
    public synchronized String state() {
        return xml(data.getDocumentElement());
    }

    /** Driver locations received: "driver,latitude,longitude,timestamp". */
    public synchronized List<String> locations() {
        return new ArrayList<>(locations);
    }

    synchronized LocalServer.Reply handle(LocalServer.Soap req) {
        switch (req.name) {
            case "GetDriver": {
                Element driver = driver(req.param("driverID"));
                if (driver == null) return req.result("");
                StringBuilder fields = new StringBuilder();
                for (Element field : children(driver, null)) fields.append(xml(field));
                return req.result(fields.toString());
            }
            case "GetTripsForDriver": {
                StringBuilder trips = new StringBuilder();
                for (Element trip : children(data.getDocumentElement(), "Trip"))
                    if (sameDriver(trip.getAttribute("driver"), req.param("driverID"))
                            && trip.getAttribute("status").equalsIgnoreCase(req.param("status")))
                        trips.append(xml(trip));
                return req.result(trips.toString());
            }
            case "UpdateTripStatus": {
                Element trip = trip(req.param("tripID"));
                if (trip == null) return req.fault("Trip " + req.param("tripID") + " was not found.");
                trip.setAttribute("status", req.param("newStatus"));
                if (req.param("declineReason") != null && req.param("declineReason").length() > 0) {
                    trip.setAttribute("declineReason", req.param("declineReason"));
                    trip.setAttribute("declineNotes", String.valueOf(req.param("declineNotes")));
                }
                return req.result("true");
            }
            case "UpdateStopStatus":
                return updateStop(req);
            case "UpdateShipmentStatus": {
                Element trip = trip(req.param("tripID"));
                int changed = 0;
                for (Element stop : trip == null ? new ArrayList<Element>() : children(trip, "stop"))
                    if (req.param("shipmentCode").equals(shipmentCode(stop))) {
                        set(stop, "actionstatus", Boolean.parseBoolean(req.param("acceptShipment")) ? "accepted" : "rejected");
                        changed++;
                    }
                return changed == 0 ? req.fault("Shipment " + req.param("shipmentCode") + " was not found on trip " + req.param("tripID") + ".")
                        : req.result("true");
            }
            case "SendStopMessage": {
                Element stop = stop(req.param("stopID"), null);
                if (stop == null) return req.fault("Stop " + req.param("stopID") + " was not found.");
                Element driver = driver(((Element) stop.getParentNode()).getAttribute("driver"));
                Element comment = data.createElementNS(null, "usercomment");
                set(comment, "username", driver == null ? "" : text(driver, "Name"));
                set(comment, "createdDateTime", now());
                set(comment, "comment", req.param("message"));
                stop.appendChild(comment);
                return req.result("true");
            }
            case "GetMessagesForDriver": {
                StringBuilder messages = new StringBuilder();
                for (Element message : children(data.getDocumentElement(), "message"))
                    if (sameDriver(message.getAttribute("driver"), req.param("driverID"))) messages.append(xml(message));
                return req.result(messages.toString());
            }
            case "SendInboxMessage": {
                Element driver = driver(req.param("driverID"));
                if (driver == null) return req.fault("Driver " + req.param("driverID") + " was not found.");
                Element message = data.createElementNS(null, "message");
                message.setAttribute("driver", text(driver, "DriverID"));
                set(message, "body", req.param("message"));
                set(message, "sender", text(driver, "Name"));
                set(message, "subject", req.param("subject"));
                set(message, "Name", now());
                data.getDocumentElement().appendChild(message);
                return req.result("true");
            }
            case "SearchAgents":
                return searchAgents(req);
            case "SaveDriverLocation":
                locations.add(req.param("resourceId") + "," + req.param("latitude") + "," + req.param("longitude") + "," + req.param("timestamp"));
                return req.result("true");
            default:
                return null;
        }
    }

    /**
     * actionID is the stop's id_action and stopID its contextId, as the app sends them. The stop's
     * planned instants (startInstant, finishInstant: the app orders and shows stops by them) stay;
     * the times sent are kept as the stop's startTime and finishTime attributes.
     */
    private LocalServer.Reply updateStop(LocalServer.Soap req) {
        Element stop = stop(req.param("actionID"), req.param("stopID"));
        if (stop == null) return req.fault("Stop " + req.param("actionID") + " was not found.");
        Element trip = (Element) stop.getParentNode();
        boolean complete = "COMPLETE".equalsIgnoreCase(req.param("newStatus"));
        set(stop, "actionstatus", complete ? "completed" : "started");
        stop.setAttribute("startTime", req.param("startTime"));
        if (complete) {
            stop.setAttribute("finishTime", req.param("finishTime"));
            set(stop, "actualCube", req.param("actualCube"));
            set(stop, "actualLBS", req.param("actualWeight"));
        } else if (trip.getAttribute("status").equals("ACCEPTED")) {
            trip.setAttribute("status", "IN_PROGRESS");
        }
        return req.result("true");
    }

    private LocalServer.Reply searchAgents(LocalServer.Soap req) {
        String type = req.param("type");
        int radius = Integer.parseInt(req.param("milesRadius").trim());
        double[] center = null;
        if ("GPS".equals(type)) center = new double[] { Double.parseDouble(req.param("lat")), Double.parseDouble(req.param("lon")) };
        if ("CITY_STATE".equals(type)) center = place(req.param("city"), req.param("state"));
        List<Element> found = new ArrayList<>();
        for (Element agent : children(data.getDocumentElement(), "Agent")) {
            Element copy = (Element) agent.cloneNode(true);
            if ("NAME".equals(type)) {
                String name = req.param("name").toLowerCase(Locale.US);
                if (name.isEmpty() || !(text(agent, "Name") + " " + text(agent, "AgentID")).toLowerCase(Locale.US).contains(name)) continue;
            } else {
                boolean sameCity = "CITY_STATE".equals(type) && text(agent, "City").equalsIgnoreCase(req.param("city"))
                        && text(agent, "State").equalsIgnoreCase(req.param("state"));
                double lat = Double.parseDouble(text(agent, "Latitude")), lon = Double.parseDouble(text(agent, "Longitude"));
                double miles = center == null || (lat == 0 && lon == 0) ? Double.MAX_VALUE : miles(center[0], center[1], lat, lon);
                if (!sameCity && miles > radius) continue;
                set(copy, "Distance", String.format(Locale.US, "%.1f", sameCity && miles == Double.MAX_VALUE ? 0 : miles));
            }
            found.add(copy);
        }
        found.sort(Comparator.comparingDouble(a -> Double.parseDouble(text(a, "Distance"))));
        StringBuilder agents = new StringBuilder();
        for (Element agent : found) agents.append(xml(agent));
        return req.result(agents.toString());
    }

    // ---- Google Directions (XML), plain stand-in ----

    synchronized LocalServer.Reply directions(Map<String, String> query) {
        // Unlike the Google Directions API, which geocodes both ends, routes along roads and can
        // answer with several legs, many steps or a failing status, this stub always answers OK
        // with one leg of one straight step from origin to destination; only the origin and
        // destination query values are read, so mode, waypoints, key and any other parameters are
        // ignored.
        String origin = query.getOrDefault("origin", ""), destination = query.getOrDefault("destination", "");
        double[] a = locate(origin), b = locate(destination);
        double miles = miles(a[0], a[1], b[0], b[1]);
        // Distance is great-circle miles rather than road distance, and travel time assumes a
        // steady 50 mph instead of Google's road-based estimate: 100 miles gives round(100 / 50 *
        // 60) = 120 minutes, a duration value of 7200 seconds.
        long minutes = Math.round(miles / 50 * 60);
        String line = esc(polyline(a, b));
        String distance = "<distance><value>" + Math.round(miles * 1609.344) + "</value><text>" + String.format(Locale.US, "%.1f mi", miles) + "</text></distance>";
        // For 60 to 119 minutes this writes "1 hours" (90 minutes gives "1 hours 30 mins"), where
        // Google writes the singular "1 hour".
        String duration = "<duration><value>" + minutes * 60 + "</value><text>" + (minutes >= 60 ? minutes / 60 + " hours " : "") + minutes % 60 + " mins</text></duration>";
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse><status>OK</status><route><summary>Direct</summary><leg>"
                + "<step><travel_mode>DRIVING</travel_mode>" + latLng("start_location", a) + latLng("end_location", b)
                + "<polyline><points>" + line + "</points></polyline>" + duration
                + "<html_instructions>" + esc("Head to <b>" + destination + "</b>") + "</html_instructions>" + distance + "</step>"
                + duration + distance + latLng("start_location", a) + latLng("end_location", b)
                + "<start_address>" + esc(origin) + "</start_address><end_address>" + esc(destination) + "</end_address></leg>"
                + "<overview_polyline><points>" + line + "</points></overview_polyline><bounds>"
                + latLng("southwest", new double[] { Math.min(a[0], b[0]), Math.min(a[1], b[1]) })
                + latLng("northeast", new double[] { Math.max(a[0], b[0]), Math.max(a[1], b[1]) })
                + "</bounds></route></DirectionsResponse>";
        return LocalServer.Reply.text(200, "application/xml; charset=UTF-8", xml);
    }

    /** "lat,lng" as given; an address naming a city the service knows (the longest name found); else a fixed point. */
    private double[] locate(String address) {
        // Where Google geocodes any address and answers NOT_FOUND for one it cannot place, this
        // stub knows only the cities held as place elements; an address naming none of them lands
        // on UNKNOWN_PLACE, and the answer still says OK.
        String[] parts = address.split(",");
        if (parts.length == 2 && parts[0].trim().matches("-?\\d+(\\.\\d+)?") && parts[1].trim().matches("-?\\d+(\\.\\d+)?"))
            return new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) };
        String lower = address.toLowerCase(Locale.US);
        Element best = null;
        for (Element p : places())
            if (lower.contains(p.getAttribute("city").toLowerCase(Locale.US))
                    && (best == null || p.getAttribute("city").length() > best.getAttribute("city").length()))
                best = p;
        return best == null ? UNKNOWN_PLACE : new double[] { Double.parseDouble(best.getAttribute("lat")), Double.parseDouble(best.getAttribute("lon")) };
    }

    private double[] place(String city, String state) {
        for (Element p : places())
            if (p.getAttribute("city").equalsIgnoreCase(city) && p.getAttribute("state").equalsIgnoreCase(state))
                return new double[] { Double.parseDouble(p.getAttribute("lat")), Double.parseDouble(p.getAttribute("lon")) };
        return null;
    }

    private List<Element> places() {
        return children(data.getDocumentElement(), "place");
    }

    private static String latLng(String name, double[] p) {
        return "<" + name + "><lat>" + p[0] + "</lat><lng>" + p[1] + "</lng></" + name + ">";
    }

    /** Google's encoded polyline of the straight line from a to b. */
    private static String polyline(double[] a, double[] b) {
        StringBuilder sb = new StringBuilder();
        long lat = 0, lng = 0;
        for (double[] p : new double[][] { a, b }) {
            long pLat = Math.round(p[0] * 1e5), pLng = Math.round(p[1] * 1e5);
            for (long delta : new long[] { pLat - lat, pLng - lng }) {
                long v = delta < 0 ? ~(delta << 1) : delta << 1;
                while (v >= 0x20) {
                    sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                sb.append((char) (v + 63));
            }
            lat = pLat;
            lng = pLng;
        }
        return sb.toString();
    }

    private static double miles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 3958.8 * 2 * Math.asin(Math.sqrt(h));
    }

    // ---- the held data ----

    private Element driver(String id) {
        for (Element driver : children(data.getDocumentElement(), "Driver"))
            if (sameDriver(text(driver, "DriverID"), id)) return driver;
        return null;
    }

    /** The sign-in screen sends the id with a trailing "d" (GoRoamAuthenticationActivity), the others without. */
    private static boolean sameDriver(String held, String sent) {
        return sent != null && (sent.equals(held) || sent.equals(held + "d"));
    }

    private Element trip(String id) {
        for (Element trip : children(data.getDocumentElement(), "Trip"))
            if (text(trip, "shiftcode").trim().equals(id == null ? null : id.trim())) return trip;
        return null;
    }

    private Element stop(String actionId, String contextId) {
        for (Element trip : children(data.getDocumentElement(), "Trip"))
            for (Element stop : children(trip, "stop"))
                if (text(stop, "id_action").trim().equals(actionId.trim())
                        && (contextId == null || text(stop, "contextId").trim().equals(contextId.trim())))
                    return stop;
        return null;
    }

    private static String shipmentCode(Element stop) {
        for (Element field : children(stop, null))
            if (field.getTagName().equalsIgnoreCase("order_externalid")) return field.getTextContent().trim();
        return null;
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (name == null || ((Element) n).getTagName().equals(name))) list.add((Element) n);
        return list;
    }

    /** Sets a child element's text, adding the child if it is missing. */
    private static void set(Element parent, String name, String value) {
        List<Element> existing = children(parent, name);
        Element child = existing.isEmpty() ? (Element) parent.appendChild(parent.getOwnerDocument().createElementNS(null, name)) : existing.get(0);
        child.setTextContent(value == null ? "" : value);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }
}

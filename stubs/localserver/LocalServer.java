/*
 * Local replacement for the servers the app calls and that cannot be reached here: licence and
 * activation (always refuses), rating database downloads, the sync service, the report service and
 * its HTML bundles, the trip service, Google Directions (plain stand-in), the document library and
 * the connectivity check. One HTTP server on the loopback address; the app reaches it through the
 * setting "server.base" (ServerAddress in the app), which replaces the scheme, host and port of every
 * URL the app builds. It answers from what it is sent and what it holds: the data files under
 * stubs/localserver/data (or -Dlocalserver.data) and whatever was uploaded to it.
 *
 * Alone: java -cp <build>/classes:<build>/test-classes localserver.LocalServer [port]
 * In a test or the start command: LocalServer.startForApp() (ephemeral port, sets the setting).
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class LocalServer {

    /** The app's setting (ServerAddress.PROPERTY): base URL that replaces scheme, host and port. */
    public static final String SETTING = "server.base";

    private final HttpServer http;
    private final SyncService sync = new SyncService();
    private final ReportService reports = new ReportService();
    private final TripService trips = new TripService();

    private LocalServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "localserver");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public static LocalServer start(int port) throws IOException {
        return new LocalServer(port);
    }

    /** Starts on a free port and points the app at it. */
    public static LocalServer startForApp() throws IOException {
        LocalServer server = start(0);
        System.setProperty(SETTING, server.baseUrl());
        return server;
    }

    public String baseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public SyncService sync() { return sync; }
    public ReportService reports() { return reports; }
    public TripService trips() { return trips; }

    public static void main(String[] args) throws IOException {
        LocalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Local server at " + server.baseUrl() + "  (app setting: -D" + SETTING + "=" + server.baseUrl() + ")");
    }

    // ---- requests and replies ----

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(int status, String type, String body) {
            return new Reply(status, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A SOAP request: the envelope's namespace, the operation element and where it was posted. */
    static final class Soap {
        final String envelopeNs;
        final Element op;
        final String name;
        final String ns;
        final String self;
        final String url;

        Soap(Element op, String self, String path) {
            this.op = op;
            this.envelopeNs = op.getParentNode().getParentNode().getNamespaceURI();
            this.name = op.getLocalName();
            this.ns = op.getNamespaceURI() == null ? "" : op.getNamespaceURI();
            this.self = self;
            this.url = self + path;
        }

        String param(String name) {
            return text(op, name);
        }

        /** The reply envelope with {@code <OpResult>content</OpResult>}; content is XML text. */
        Reply result(String content) {
            return result("", content);
        }

        /** An empty result is written as an empty element tag, which the app reads as "nothing". */
        Reply result(String attributes, String content) {
            String result = content.isEmpty() ? "<" + name + "Result" + attributes + "/>"
                    : "<" + name + "Result" + attributes + ">" + content + "</" + name + "Result>";
            return envelope("<" + name + "Response xmlns=\"" + esc(ns) + "\">" + result + "</" + name + "Response>");
        }

        /** A SOAP fault in the shape the app reads (a faultstring element), sent with status 200. */
        Reply fault(String message) {
            return envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>" + esc(message) + "</faultstring></s:Fault>");
        }

        private Reply envelope(String body) {
            return Reply.text(200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\""
                    + envelopeNs + "\"><s:Body>" + body + "</s:Body></s:Envelope>");
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(ex.getRequestBody());
            String host = ex.getRequestHeaders().getFirst("Host");
            String self = host == null ? baseUrl() : "http://" + host;
            reply = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()), body, self);
        } catch (Exception e) {
            reply = Reply.text(500, "text/plain", String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private synchronized Reply route(String method, String path, Map<String, String> query, byte[] body, String self) throws Exception {
        String text = new String(body, StandardCharsets.UTF_8);
        if (method.equals("POST") && text.contains("Envelope")) {
            Element bodyElement = first(parse(text), "Body");
            Element op = null;
            for (Node n = bodyElement == null ? null : bodyElement.getFirstChild(); n != null && op == null; n = n.getNextSibling())
                if (n instanceof Element) op = (Element) n;
            if (op == null) return Reply.text(400, "text/plain", "No SOAP operation");
            Soap req = new Soap(op, self, path);
            Reply r = licence(req);
            if (r == null) r = trips.handle(req);
            if (r == null) r = reports.handle(req);
            if (r == null) r = sync.handle(req);
            if (r != null) return r;
            Reply fault = req.fault("Unknown operation " + req.name);
            return new Reply(500, fault.type, fault.body);
        }
        if (path.endsWith("/ValidateCredentials")) return sirvaRefusal(text);
        if (path.endsWith("/GetListOfSistrsReports")) return sync.sistrsReports(query.get("shipmentNumber"));
        if (path.endsWith("/GetSistrsReportPage")) return sync.sistrsPage(query.get("reportPageId"));
        if (path.endsWith("/GetWebForms")) return sync.webForms(query.get("shipmentNumber"), query.get("webFormType"), query.get("brand"));
        if (!method.equals("GET")) return notFound();
        if (path.endsWith("/Pricing.zip")) return ratingDatabase("pricing", "Pricing.sqlite3");
        if (path.endsWith("/Miles.zip")) return ratingDatabase("miles", "Miles.sqlite3");
        if (path.endsWith("/directions/xml")) return trips.directions(query);
        if (path.startsWith("/library/")) return file("library/" + path.substring(9), "application/pdf");
        if (path.startsWith("/bundles/")) return reports.bundle();
        if (path.startsWith("/reports/")) return reports.pdf(path);
        if (path.equals("/")) return Reply.text(200, "text/plain", "OK");
        return notFound();
    }

    static Reply notFound() {
        return Reply.text(404, "text/plain", "Not found");
    }

    // ---- licence and activation: always refused ----

    private static Reply licence(Soap req) {
        // Every device is refused, whatever ID it sends. The result always says AllowDevice false
        // and Success false, and always says the ID matches. It gives version 0 for both
        // databases.
        if (req.name.equals("CheckDeviceActivationForRequest")) {
            String deviceId = req.param("DeviceID");
            return req.result(" xmlns:a=\"http://schemas.datacontract.org/2004/07/ActivationCheck.Model\"",
                    "<a:AllowDevice>false</a:AllowDevice><a:DeviceID>" + esc(deviceId == null ? "" : deviceId)
                    + "</a:DeviceID><a:DeviceIDMatches>true</a:DeviceIDMatches><a:MilesVersion>0</a:MilesVersion>"
                    + "<a:PricingVersion>0</a:PricingVersion><a:Success>false</a:Success>");
        }
        // Every call is answered with a fault saying the device is not activated, and no call ever
        // succeeds.
        if (req.name.equals("CheckActivation"))
            return req.fault("Device " + req.param("deviceID") + " is not activated.");
        return null;
    }

    /**
     * Any username and password are refused, unlike a working credential check. The reply always
     * has Success false, zero versions and no access flags. Only the Username is echoed back. It
     * is taken from the JSON body by a regular expression, or left empty when the body has no
     * "Username" string.
     */
    private static Reply sirvaRefusal(String request) {
        String user = request.replaceAll("(?s).*\"Username\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\".*", "$1");
        if (user.equals(request)) user = "";
        return Reply.text(200, "application/json", "{\"Success\":false,\"ErrorMessage\":\"Invalid username or password.\","
                + "\"Username\":\"" + user + "\",\"TariffVersion\":0,\"TariffURL\":\"\",\"MilesVersion\":0,\"MilesURL\":\"\","
                + "\"SirvaDetails\":{\"ApplicationMode\":\"\",\"InterstateAccess\":false,\"MobileMoverAccess\":false,"
                + "\"QPDAccess\":false,\"UserType\":\"\"}}");
    }

    // ---- rating databases: the ones the app ships (R.raw.pricing / R.raw.miles), zipped ----

    private static Reply ratingDatabase(String raw, String entryName) throws IOException {
        byte[] db = rawResource(raw);
        if (db == null) return notFound();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry entry = new ZipEntry(entryName);
            CRC32 crc = new CRC32();
            crc.update(db);
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(db.length);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(db);
            zip.closeEntry();
        }
        return new Reply(200, "application/zip", bytes.toByteArray());
    }

    /** res/raw/NAME from the app's built resources (the apk Robolectric's test config names). */
    private static byte[] rawResource(String name) throws IOException {
        String apk = System.getProperty("localserver.apk");
        if (apk == null) {
            try (InputStream in = LocalServer.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties")) {
                if (in != null) {
                    Properties config = new Properties();
                    config.load(in);
                    apk = config.getProperty("android_resource_apk");
                }
            }
        }
        if (apk == null || !new File(apk).isFile()) return null;
        try (ZipFile zip = new ZipFile(apk)) {
            ZipEntry entry = zip.getEntry("res/raw/" + name);
            return entry == null ? null : readAll(zip.getInputStream(entry));
        }
    }

    // ---- data files ----

    static File dataDir() {
        return new File(System.getProperty("localserver.data", "stubs/localserver/data"));
    }

    /** A data file's bytes, or null; the name may not leave the data folder. */
    static byte[] data(String name) throws IOException {
        File file = new File(dataDir(), name);
        if (name.contains("..") || !file.isFile()) return null;
        return Files.readAllBytes(file.toPath());
    }

    private static Reply file(String name, String type) throws IOException {
        byte[] bytes = data(name);
        return bytes == null ? notFound() : new Reply(200, type, bytes);
    }

    // ---- small helpers ----

    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    static Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /** The first element at or below scope with this local name, or null. */
    static Element first(Node scope, String localName) {
        NodeList list = scope instanceof Document ? ((Document) scope).getElementsByTagNameNS("*", localName)
                : ((Element) scope).getElementsByTagNameNS("*", localName);
        return list.getLength() == 0 ? null : (Element) list.item(0);
    }

    static String text(Node scope, String localName) {
        Element e = first(scope, localName);
        return e == null ? null : e.getTextContent();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    static byte[] unb64(String text) {
        return Base64.getMimeDecoder().decode(text == null ? "" : text.trim());
    }

    /** An element written back as XML text (names as they stand, no declaration). */
    static String xml(Node node) {
        StringBuilder sb = new StringBuilder();
        write(node, sb);
        return sb.toString();
    }

    private static void write(Node node, StringBuilder sb) {
        if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
            sb.append(esc(node.getNodeValue()));
        } else if (node instanceof Element) {
            sb.append('<').append(node.getNodeName());
            for (int i = 0; i < node.getAttributes().getLength(); i++) {
                Node a = node.getAttributes().item(i);
                sb.append(' ').append(a.getNodeName()).append("=\"").append(esc(a.getNodeValue())).append('"');
            }
            if (!node.hasChildNodes()) {
                sb.append("/>");
                return;
            }
            sb.append('>');
            for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) write(n, sb);
            sb.append("</").append(node.getNodeName()).append('>');
        }
    }
}

/*
 * Stand-in for the sync service (part of the local server, see LocalServer): order download from the
 * orders it holds (data/orders/<order number>.xml and every order uploaded since), uploads of orders,
 * report documents, images and weight tickets kept so later downloads return them, the pre-ship
 * checklist (data/checklist.txt), shipment details, the SISTRS report list and pages (the
 * documents held for an order: data/documents and those uploaded) and an order's web forms page.
 */
package localserver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static localserver.LocalServer.b64;
import static localserver.LocalServer.esc;
import static localserver.LocalServer.text;
import static localserver.LocalServer.unb64;

public class SyncService {

    /** A report document uploaded for an order. */
    public static final class UploadedDocument {
        public final int id;
        public final String order;
        public final int type;
        public final byte[] bytes;
        public final String date;

        UploadedDocument(int id, String order, int type, byte[] bytes) {
            this.id = id;
            this.order = order;
            this.type = type;
            this.bytes = bytes;
            this.date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        }
    }

    /** An image uploaded for an order: type 1 item, 2 room, 4 location, 6 weight ticket, 7 unload room. */
    public static final class Image {
        public final int id;
        public final String order;
        public final int type;
        public final String key;
        public final String fileName;
        public final byte[] bytes;

        Image(int id, String order, int type, String key, String fileName, byte[] bytes) {
            this.id = id;
            this.order = order;
            this.type = type;
            this.key = key;
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    private static final String[] LOCATIONS = { "", "Origin", "OriginExtraStop", "Destination", "DestinationExtraStop" };

    private final Map<String, String> orders = new LinkedHashMap<>();
    private final List<UploadedDocument> documents = new ArrayList<>();
    private final List<Image> images = new ArrayList<>();
    private int nextId = 1;

    /** Documents held from the start: data/documents/<order number>-<report type>.pdf. */
    SyncService() {
        File[] files = new File(LocalServer.dataDir(), "documents").listFiles();
        try {
            for (File file : files == null ? new File[0] : files) {
                String[] name = file.getName().replace(".pdf", "").split("-");
                documents.add(new UploadedDocument(nextId++, name[0], Integer.parseInt(name[1]), Files.readAllBytes(file.toPath())));
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public synchronized List<UploadedDocument> documents() { return new ArrayList<>(documents); }
    public synchronized List<Image> images() { return new ArrayList<>(images); }

    /** The order as a download returns it: uploaded last, else the data file; null if unknown. */
    public synchronized String order(String number) throws IOException {
        if (number == null) return null;
        if (orders.containsKey(number)) return orders.get(number);
        if (!number.matches("[A-Za-z0-9_-]+")) return null;
        byte[] file = LocalServer.data("orders/" + number + ".xml");
        return file == null ? null : new String(file, StandardCharsets.UTF_8);
    }

    LocalServer.Reply handle(LocalServer.Soap req) throws Exception {
        switch (req.name) {
            case "GetIGCSyncOrderByRequest":
            case "DownloadSurveyByOrderNumberWithAgency":
            case "GetIGCSyncLastInventoryActivityByRequest":
            case "GetIGCSyncLastInventoryActivity": {
                String number = orderNumber(req);
                String xml = order(number);
                return xml == null ? req.fault("Order " + number + " was not found. An order with the Specified registration number may not exist.") : req.result(b64(xml.getBytes(StandardCharsets.UTF_8)));
            }
            case "SaveIGCSyncOrderWithReloCRMSettings":
            case "UploadInventory":
                return uploadOrder(req);
            case "UploadReportByRequest":
            case "UploadInventoryDocumentWithAgency":
            case "UploadHighValueInventoryDocumentWithAgency":
            case "UploadPackServicesDocWithAgency":
            case "UploadDocumentWithAgencyForReportType":
            case "UploadBOLDocumentWithBOLType":
            case "UploadCustomerResponsibilitiesDocument":
            case "UploadPPIDocumentWithAgency":
            case "UploadWeightTicketWithAgency":
            case "UploadAtlasCanadaDocumentWithAgency":
                return uploadDocument(req);
            case "UploadImageForInventoryItemByRequest":
            case "UploadImageForInventoryItemByInterstateRegNum":
                return uploadImage(req, 1, "barcode");
            case "UploadImageForRoomByRequest":
            case "UploadImageForRoomByInterstateRegNum":
                return uploadImage(req, 2, "roomName");
            case "UploadImageForUnloadRoomByRequest":
                return uploadImage(req, 7, "roomName");
            case "UploadImageForLocationByRequest":
            case "UploadImageForLocationByInterstateRegNum":
                return uploadImage(req, 4, "locType");
            case "UploadWeightTicketByRequest":
                return uploadImage(req, 6, "weightTicketData");
            case "GetIGCSyncItemImages":
                return downloadImages(req, 1);
            case "GetIGCSyncRoomImages":
                return downloadImages(req, 2);
            case "GetIGCSyncLocationImages":
                return downloadImages(req, 4);
            case "GetPreShipChecklistWithAgencyCode":
                return checklist(req);
            case "GetSIRVADocumentByID":
                return documentById(req);
            case "GetShipmentDetail":
                return shipmentDetail(req);
            case "UpdateActualDate":
                return order(orderNumber(req)) == null ? req.fault("Order " + orderNumber(req) + " was not found.") : req.result("true");
            default:
                return null;
        }
    }

    private static String orderNumber(LocalServer.Soap req) {
        for (String name : new String[] { "OrderNumber", "orderNumber", "shipmentID", "regNumber", "interstateRegNum" }) {
            String value = req.param(name);
            if (value != null && value.trim().length() > 0) return value.trim();
        }
        return null;
    }

    private synchronized LocalServer.Reply uploadOrder(LocalServer.Soap req) throws Exception {
        String encoded = req.param("order") != null ? req.param("order") : req.param("message");
        String xml = new String(unb64(encoded), StandardCharsets.UTF_8);
        Document doc = LocalServer.parse(xml);
        String number = text(doc, "order_number");
        if (number == null && text(doc, "sync_field") != null) number = text(doc, "sync_field").split(",")[0];
        if (number == null || number.trim().length() == 0) return req.fault("The uploaded order has no order number.");
        // kept as the download form: survey_download root, one element per line as the service sends it
        xml = xml.replace("<survey_upload>", "<survey_download>").replace("</survey_upload>", "</survey_download>")
                .replaceAll("(</[^>]+>|/>)<", "$1\n<");
        orders.put(number.trim(), xml);
        return req.result("true");
    }

    private synchronized LocalServer.Reply uploadDocument(LocalServer.Soap req) {
        String number = orderNumber(req);
        String data = req.param("reportData") != null ? req.param("reportData") : req.param("fileContents");
        byte[] bytes = unb64(data);
        if (number == null || bytes.length == 0) return req.fault("An order number and a document are required.");
        String type = req.param("docType") != null ? req.param("docType") : req.param("pvoReportTypeID");
        documents.add(new UploadedDocument(nextId++, number, type == null ? 0 : Integer.parseInt(type.trim()), bytes));
        return req.result("<success>true</success>");
    }

    private synchronized LocalServer.Reply uploadImage(LocalServer.Soap req, int type, String keyName) {
        String number = orderNumber(req);
        byte[] bytes = unb64(req.param("imageDetails"));
        if (number == null || bytes.length == 0) return req.fault("An order number and an image are required.");
        String key = req.param(keyName);
        if (type == 6 && key != null) key = new String(unb64(key), StandardCharsets.UTF_8);
        images.add(new Image(nextId++, number, type, key, req.param("fileName"), bytes));
        return req.result("true");
    }

    /** Location images are asked for by location number (1-4), the others by the image's id. */
    private synchronized LocalServer.Reply downloadImages(LocalServer.Soap req, int type) {
        String number = orderNumber(req);
        int id = Integer.parseInt(req.param("imageID").trim());
        StringBuilder xml = new StringBuilder("<images>");
        for (Image image : images) {
            boolean match = type == 4 ? id > 0 && id < LOCATIONS.length && LOCATIONS[id].equals(image.key) : image.id == id;
            if (image.order.equals(number) && image.type == type && match)
                xml.append("<image><image_id>").append(image.id).append("</image_id><image_data>").append(b64(image.bytes))
                        .append("</image_data></image>");
        }
        return req.result(b64(xml.append("</images>").toString().getBytes(StandardCharsets.UTF_8)));
    }

    private LocalServer.Reply checklist(LocalServer.Soap req) throws IOException {
        byte[] file = LocalServer.data("checklist.txt");
        StringBuilder xml = new StringBuilder("<IGCSync><checklist_download>");
        for (String line : file == null ? new String[0] : new String(file, StandardCharsets.UTF_8).split("\n"))
            if (line.trim().length() > 0) xml.append("<checklist_item>").append(esc(line.trim())).append("</checklist_item>");
        return req.result(b64(xml.append("</checklist_download></IGCSync>").toString().getBytes(StandardCharsets.UTF_8)));
    }

    private synchronized LocalServer.Reply documentById(LocalServer.Soap req) {
        String id = req.param("documentID");
        for (Image image : images)
            if (String.valueOf(image.id).equals(id == null ? null : id.trim())) return req.result(b64(image.bytes));
        return req.fault("Document " + id + " was not found.");
    }

    /** Details of the order whose number starts with the shipment number (the app sends six characters). */
    private LocalServer.Reply shipmentDetail(LocalServer.Soap req) throws Exception {
        String shipment = req.param("shipmentNumber");
        String ns = " xmlns:a=\"http://schemas.datacontract.org/2004/07/AISync.Model\" xmlns:b=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\"";
        String number = null;
        for (String known : orderNumbers())
            if (shipment != null && known.startsWith(shipment.trim())) number = known;
        if (number == null)
            return req.result(ns, "<a:Success>false</a:Success><a:exceptions><b:string>Shipment " + esc(String.valueOf(shipment))
                    + " was not found.</b:string></a:exceptions>");
        Document order = LocalServer.parse(order(number));
        Element origin = LocalServer.first(order, "origin_info");
        Element destination = LocalServer.first(order, "dest_info");
        return req.result(ns, "<a:Brand>" + esc(String.valueOf(req.param("brand"))) + "</a:Brand>"
                + "<a:Destination>" + esc(place(destination)) + "</a:Destination>"
                + "<a:Origin>" + esc(place(origin)) + "</a:Origin>"
                + "<a:ShipmentNumber>" + esc(number) + "</a:ShipmentNumber>"
                + "<a:Shipper>" + esc(join(text(order, "first_name"), text(order, "last_name"))) + "</a:Shipper>"
                + "<a:Success>true</a:Success>"
                + "<a:Weight>" + esc(String.valueOf(text(order, "total_weight") == null ? "" : text(order, "total_weight"))) + "</a:Weight>"
                + "<a:exceptions/>");
    }

    private static String place(Element location) {
        return location == null ? "" : join(text(location, "city"), text(location, "state"));
    }

    private static String join(String a, String b) {
        return ((a == null ? "" : a) + " " + (b == null ? "" : b)).trim();
    }

    private synchronized List<String> orderNumbers() {
        List<String> numbers = new ArrayList<>(orders.keySet());
        File[] files = new File(LocalServer.dataDir(), "orders").listFiles();
        for (File file : files == null ? new File[0] : files)
            if (file.getName().endsWith(".xml")) numbers.add(file.getName().substring(0, file.getName().length() - 4));
        return numbers;
    }

    /** The origin (1) or destination (2) web forms page of an order: its shipper and that end's address. */
    synchronized LocalServer.Reply webForms(String shipment, String type, String brand) throws Exception {
        String xml = order(shipment);
        if (xml == null) return LocalServer.notFound();
        Document order = LocalServer.parse(xml);
        String end = "2".equals(type) ? "Destination" : "Origin";
        Element place = LocalServer.first(order, "2".equals(type) ? "dest_info" : "origin_info");
        String html = "<html><head><title>" + end + " Forms</title></head><body><h1>" + end + " Forms</h1><p>Shipment "
                + esc(shipment) + (brand == null || brand.isEmpty() ? "" : " (" + esc(brand) + ")") + "</p><p>Shipper: "
                + esc(join(text(order, "first_name"), text(order, "last_name"))) + "</p><p>" + esc(place == null ? "" : join(text(place, "add1"), place(place)))
                + "</p></body></html>";
        return LocalServer.Reply.text(200, "text/html; charset=utf-8", html);
    }

    // ---- SISTRS reports (JSON): the documents uploaded for the order, one page each ----

    synchronized LocalServer.Reply sistrsReports(String shipment) {
        StringBuilder json = new StringBuilder("[");
        for (UploadedDocument doc : documents) {
            if (!doc.order.equals(shipment)) continue;
            if (json.length() > 1) json.append(',');
            json.append("{\"Type\":\"").append(doc.type).append("\",\"Title\":\"")
                    .append(ReportService.name(doc.type).replace("\"", "\\\"")).append("\",\"Date\":\"").append(doc.date)
                    .append("\",\"PageIds\":[\"").append(doc.id).append("\"],\"exceptions\":[]}");
        }
        return LocalServer.Reply.text(200, "application/json", json.append(']').toString());
    }

    synchronized LocalServer.Reply sistrsPage(String pageId) {
        for (UploadedDocument doc : documents)
            if (String.valueOf(doc.id).equals(pageId))
                return LocalServer.Reply.text(200, "application/json", "{\"base64Page\":\"" + b64(doc.bytes) + "\"}");
        return LocalServer.notFound();
    }
}

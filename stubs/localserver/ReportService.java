/*
 * Stand-in for the report service (part of the local server, see LocalServer): the reports it holds
 * (data/reports.txt), report options with the HTML bundle (data/bundle, zipped), GetReport as a plain
 * renderer stand-in (a small PDF carrying the customer and report names, served back by URL), and
 * e-mail of reports, recorded and answered as sent.
 */
package localserver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import static localserver.LocalServer.b64;
import static localserver.LocalServer.esc;
import static localserver.LocalServer.text;
import static localserver.LocalServer.unb64;

public class ReportService {

    /** An e-mail the app asked the service to send. */
    public static final class Email {
        public final List<String> reportIds = new ArrayList<>();
        public final List<String> recipients = new ArrayList<>();
        public final List<String> attachments = new ArrayList<>();
        public String subject;
        public String body;
        public String data;
    }

    private final List<Email> emails = new ArrayList<>();
    private final List<byte[]> pdfs = new ArrayList<>();

    public synchronized List<Email> emails() { return new ArrayList<>(emails); }

    /** The reports the service holds: id to name, from data/reports.txt ("id|name" lines). */
    static Map<Integer, String> catalog() {
        Map<Integer, String> reports = new LinkedHashMap<>();
        try {
            byte[] file = LocalServer.data("reports.txt");
            for (String line : file == null ? new String[0] : new String(file, StandardCharsets.UTF_8).split("\n")) {
                String[] parts = line.trim().split("\\|", 2);
                if (parts.length == 2 && !line.startsWith("#")) reports.put(Integer.parseInt(parts[0].trim()), parts[1].trim());
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return reports;
    }

    static String name(int reportId) {
        String name = catalog().get(reportId);
        return name == null ? "Report " + reportId : name;
    }

    LocalServer.Reply handle(LocalServer.Soap req) throws Exception {
        switch (req.name) {
            case "GetAvailableReports":
            case "GetAvailableReportsCheckCustom":
                return req.result(b64(reportsXml(req, catalog()).getBytes(StandardCharsets.UTF_8)));
            case "GetPVOReport": {
                Map<Integer, String> one = new LinkedHashMap<>();
                int id = Integer.parseInt(req.param("reportID").trim());
                if (catalog().containsKey(id)) one.put(id, catalog().get(id));
                return req.result(b64(reportsXml(req, one).getBytes(StandardCharsets.UTF_8)));
            }
            case "GetReport":
                return render(req);
            case "EmailReport":
            case "EmailReportPDFs":
                return email(req);
            default:
                return null;
        }
    }

    /** The list the app parses: 21 characters of declaration, then reports with their HTML bundles. */
    private static String reportsXml(LocalServer.Soap req, Map<Integer, String> reports) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><reports serviceAddress=\"" + esc(req.url) + "\">");
        for (Map.Entry<Integer, String> report : reports.entrySet())
            xml.append("<report><report_name>").append(esc(report.getValue())).append("</report_name><report_id>")
                    .append(report.getKey()).append("</report_id><html_supported>true</html_supported><html_revision>1</html_revision>")
                    .append("<html_location>").append(esc(req.self)).append("/bundles/").append(report.getKey())
                    .append("/report.zip</html_location><html_target_file>index.html</html_target_file>")
                    .append("<html_supports_images>false</html_supports_images><page_size>1</page_size></report>");
        return xml.append("</reports>").toString();
    }

    /** Renders the sent data as a one-page PDF, keeps it, and answers with the URL to fetch it. */
    private synchronized LocalServer.Reply render(LocalServer.Soap req) throws Exception {
        int id = Integer.parseInt(req.param("reportID").trim());
        Document data = LocalServer.parse(new String(unb64(req.param("byteArray")), StandardCharsets.UTF_8));
        String customer = ((text(data, "first_name") == null ? "" : text(data, "first_name")) + " "
                + (text(data, "last_name") == null ? "" : text(data, "last_name"))).trim();
        if (customer.isEmpty() && text(data, "company_name") != null) customer = text(data, "company_name");
        if (customer.isEmpty() && text(data, "Preparer") != null) customer = text(data, "Preparer");
        String order = text(data, "order_number");
        pdfs.add(Pdf.page(name(id), "Customer: " + customer, order == null ? "" : "Order: " + order, "Report ID: " + id,
                "Generated: " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
        String url = req.self + "/reports/" + pdfs.size() + "/report.pdf";
        return req.result(b64(url.getBytes(StandardCharsets.UTF_8)));
    }

    synchronized LocalServer.Reply pdf(String path) {
        String[] parts = path.split("/");
        int n = parts.length > 2 && parts[2].matches("\\d+") ? Integer.parseInt(parts[2]) : 0;
        return n < 1 || n > pdfs.size() ? LocalServer.notFound() : new LocalServer.Reply(200, "application/pdf", pdfs.get(n - 1));
    }

    private synchronized LocalServer.Reply email(LocalServer.Soap req) throws Exception {
        Email email = new Email();
        byte[] addresses = unb64(req.param("emailAddresses"));
        NodeList receivers = addresses.length == 0 ? null
                : LocalServer.parse(new String(addresses, StandardCharsets.UTF_8)).getElementsByTagName("receiver");
        for (int i = 0; receivers != null && i < receivers.getLength(); i++) {
            String address = text(receivers.item(i), "email_address");
            if (address != null && address.trim().length() > 0) email.recipients.add(address.trim());
        }
        if (email.recipients.isEmpty()) return req.fault("No e-mail address to send the report to.");
        Element ids = LocalServer.first(req.op, "reportIDs");
        NodeList ints = ids == null ? null : ids.getElementsByTagNameNS("*", "int");
        for (int i = 0; ints != null && i < ints.getLength(); i++) email.reportIds.add(ints.item(i).getTextContent().trim());
        if (req.param("reportID") != null) email.reportIds.add(req.param("reportID").trim());
        if (req.param("pdfs") != null) email.attachments.addAll(zipEntries(unb64(req.param("pdfs"))));
        email.subject = req.param("subject");
        email.body = req.param("body");
        email.data = new String(unb64(req.param("byteArray")), StandardCharsets.UTF_8);
        emails.add(email);
        String answer = "Report emailed successfully to " + String.join(", ", email.recipients) + ".";
        return req.result(b64(answer.getBytes(StandardCharsets.UTF_8)));
    }

    private static List<String> zipEntries(byte[] zip) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) names.add(e.getName());
        }
        return names;
    }

    /** The HTML report bundle: data/bundle/index.html, zipped. */
    LocalServer.Reply bundle() throws IOException {
        byte[] page = LocalServer.data("bundle/index.html");
        if (page == null) return LocalServer.notFound();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write(page);
            zip.closeEntry();
        }
        return new LocalServer.Reply(200, "application/zip", bytes.toByteArray());
    }
}

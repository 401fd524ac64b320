/*
 * Stand-ins for the two servers the app calls, which can't be had here: the complaint backend
 * (NetworkService.BACKEND_URL, https://backend.example/post/xml-request.php) and the
 * number-information service (NetworkService's NUM_VERIFY_URL, https://apilayer.net/api/validate).
 * Both listen on 127.0.0.1:443 over HTTPS with the self-signed certificate the build makes; the
 * JVM's hosts file names both hosts as 127.0.0.1 and its truststore holds the certificate.
 * The backend parses each POSTed complaint, keeps it when it is a <Complaint> with a TransactionID
 * and an OffenderPhoneNum, and answers a JSON object naming the transaction; anything else gets
 * 400 with a plain-text reason. The number service answers a JSON object whose "location" comes
 * from Google's libphonenumber geocoder, and no "location" where the geocoder knows none.
 */
package host;

import com.google.gson.JsonObject;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

public class StandInServers {
    /** Numbers without a country code are read as numbers of this region. */
    private static final String DEFAULT_REGION = "US";
    private static final List<Document> complaints = new ArrayList<>();
    private static HttpsServer server = null;

    /** Starts both servers once per JVM; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("tls.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        // With Conscrypt first among the providers, the JDK's own TLS can't start.
        SSLContext ssl = Security.getProvider("Conscrypt") != null
                ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.setExecutor(Executors.newCachedThreadPool());
        s.createContext("/post/xml-request.php", StandInServers::receiveComplaint);
        s.createContext("/api/validate", StandInServers::validateNumber);
        s.start();
        server = s;
    }

    /** The complaints the backend accepted, oldest first. */
    public static synchronized List<Document> complaints() {
        return new ArrayList<>(complaints);
    }

    public static synchronized void clearComplaints() {
        complaints.clear();
    }

    private static String text(Element root, String tag) {
        NodeList nodes = root.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    private static void receiveComplaint(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "text/plain", "Only POST is accepted");
            return;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        Document complaint;
        try {
            complaint = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
        } catch (Exception e) {
            answer(exchange, 400, "text/plain", "Malformed XML: " + e.getMessage());
            return;
        }
        Element root = complaint.getDocumentElement();
        String transactionId = text(root, "TransactionID");
        if (!root.getTagName().equals("Complaint")) {
            answer(exchange, 400, "text/plain", "Expected a <Complaint>, got <" + root.getTagName() + ">");
        } else if (transactionId.isEmpty()) {
            answer(exchange, 400, "text/plain", "The complaint has no TransactionID");
        } else if (text(root, "OffenderPhoneNum").isEmpty()) {
            answer(exchange, 400, "text/plain", "The complaint has no OffenderPhoneNum");
        } else {
            synchronized (StandInServers.class) {
                complaints.add(complaint);
            }
            JsonObject result = new JsonObject();
            result.addProperty("status", "received");
            result.addProperty("transactionId", transactionId);
            answer(exchange, 200, "application/json", result.toString());
        }
    }

    /**
     * Only the number parameter is read, so no access_key is needed here, unlike apilayer's
     * service, which refuses a request without a valid one.
     */
    private static void validateNumber(HttpExchange exchange) throws IOException {
        String number = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("number=")) {
                number = URLDecoder.decode(pair.substring("number=".length()), StandardCharsets.UTF_8);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("number", number);
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber parsed = util.parse(number, DEFAULT_REGION);
            String location = PhoneNumberOfflineGeocoder.getInstance().getDescriptionForNumber(parsed, Locale.ENGLISH);
            if (!location.isEmpty()) {
                result.addProperty("location", location);
            }
        } catch (NumberParseException e) {
            // not a number: no location
        }
        answer(exchange, 200, "application/json", result.toString());
    }

    private static void answer(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

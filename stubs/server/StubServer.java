package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the cross-promotion server (www.crosspromo.example) and the update server
 * (api.updates.example), which can't be had here. It listens on 127.0.0.1 port 80, and port 443
 * over TLS with the key pair that the build makes (target/stub-tls.p12, which the tests trust);
 * stubs/hosts points both names there. It answers from the catalogs in stubs/data: apps.txt for
 * campaigns, updates.txt for updates (over TLS only); any other path serves the file of that name
 * from stubs/data.
 */
public class StubServer {
    static final File DATA = new File("stubs/data");
    static final char[] PASSWORD = "stand-in".toCharArray();
    private static HttpServer server;
    private static HttpsServer tlsServer;

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Stand-in servers on 127.0.0.1:80 and 127.0.0.1:443");
    }

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            server.createContext("/", StubServer::handle);
            server.start();
            tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
            tlsServer.createContext("/", StubServer::handle);
            tlsServer.start();
        }
    }

    static SSLContext tls() throws IOException {
        try (InputStream in = new FileInputStream("target/stub-tls.p12")) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, PASSWORD);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            tlsServer.stop(0);
            server = null;
            tlsServer = null;
        }
    }

    static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String base = (exchange instanceof HttpsExchange ? "https://" : "http://") + exchange.getRequestHeaders().getFirst("Host") + "/";
            File file = new File(DATA, path);
            if (path.equals("/crosspromo/interstitiel_android.php")) {
                send(exchange, 200, campaign(base, params(query).get("app")));
            } else if (path.equals("/tvapi/checkupdates.php") && exchange instanceof HttpsExchange) {
                String[] signed = String.valueOf(query).split("&sign=", 2);
                if (signed.length < 2 || !md5(base + path.substring(1) + "?" + signed[0]).equals(signed[1])) {
                    send(exchange, 403, "bad sign");
                } else {
                    send(exchange, 200, update(base, params(signed[0])));
                }
            } else if (!path.contains("..") && file.isFile()) {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "not found");
            }
        } finally {
            exchange.close();
        }
    }

    // The catalog's apps but the one asking, each field a tag named by the header; files become urls.
    static String campaign(String base, String app) throws IOException {
        List<String[]> rows = rows("apps.txt");
        String[] names = rows.remove(0);
        StringBuilder xml = new StringBuilder("<campaign>\n");
        for (String[] row : rows) {
            if (row[1].equals(app)) {
                continue;
            }
            xml.append("<app>");
            for (int i = 0; i < row.length; i++) {
                String value = row[i].endsWith(".png") || row[i].endsWith(".mp4") ? base + row[i] : row[i];
                xml.append('<').append(names[i]).append('>').append(value).append("</").append(names[i]).append('>');
            }
            xml.append("</app>\n");
        }
        return xml.append("</campaign>\n").toString();
    }

    // The newest version above both the base and the current one, for the package asked.
    static String update(String base, Map<String, String> params) throws IOException {
        int floor = Math.max(Integer.parseInt(params.get("baseVersion")), Integer.parseInt(params.get("currentVersion")));
        List<String[]> rows = rows("updates.txt");
        rows.remove(0);
        String[] found = null;
        for (String[] row : rows) {
            if (row[0].equals(params.get("packagename")) && Integer.parseInt(row[1]) > floor
                    && (found == null || Integer.parseInt(row[1]) > Integer.parseInt(found[1]))) {
                found = row;
            }
        }
        if (found == null) {
            return "{\"rows\":[]}";
        }
        String md5 = md5(Files.readAllBytes(new File(DATA, found[2]).toPath()));
        return "{\"rows\":[{\"version\":" + found[1] + ",\"url\":\"" + base + found[2] + "\",\"md5\":\"" + md5
                + "\",\"force\":\"" + found[3] + "\"}]}";
    }

    // Tab-separated lines; the header line starts with '#'.
    static List<String[]> rows(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(DATA, name).toPath())) {
            if (!line.isEmpty()) {
                rows.add(line.replaceFirst("^#", "").split("\t"));
            }
        }
        return rows;
    }

    static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : String.valueOf(query).split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void send(HttpExchange exchange, int code, String body) throws IOException {
        send(exchange, code, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}

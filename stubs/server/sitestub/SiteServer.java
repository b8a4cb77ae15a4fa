// Stand-in for the app's remote sites (mynepal-site.example, media.example, radiolists.example,
// feeds.bbci.co.uk): serves the sample files under stubs/sites by host and path.
package sitestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class SiteServer {
    private static final Path SITES = Paths.get("stubs", "sites");
    private static final Path KEYSTORE = Paths.get("target", "site.p12");
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String NO_HOST = "media.example";
    private static boolean started;

    private SiteServer() {}

    /** Starts HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443; later calls do nothing. */
    public static synchronized void start() {
        if (started) return;
        // The JDK's HTTP-Dispatcher threads inherit daemon status from the thread that starts
        // the server, so start from a daemon thread: the stub must never keep the JVM alive.
        Exception[] failure = new Exception[1];
        Thread starter = new Thread(() -> {
            try {
                bind();
            } catch (Exception e) {
                failure[0] = e;
            }
        }, "site-stub-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) throw new IllegalStateException("cannot start site stub server", failure[0]);
        started = true;
    }

    private static void bind() throws Exception {
        SSLContext ssl = sslContext(); // fails early (before binding) if target/site.p12 is missing
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "site-stub");
            t.setDaemon(true);
            return t;
        });
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", SiteServer::handle);
        http.setExecutor(pool);
        http.start();

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", SiteServer::handle);
        https.setExecutor(pool);
        https.start();
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(KEYSTORE)) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            Path file = resolve(ex);
            if (file == null || !Files.isRegularFile(file)) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", contentType(file.getFileName().toString()));
            // Last-Modified is the sample file's modification time, so it changes only when that
            // file is rewritten.
            ex.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
                    ZonedDateTime.ofInstant(Files.getLastModifiedTime(file).toInstant(), ZoneOffset.UTC)));
            if ("HEAD".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(200, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file);
            ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Host folder + path; "?query" is appended to the last segment, "/" maps to "index". */
    private static Path resolve(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        // A missing Host falls back to the NO_HOST folder, and the port is dropped and the name
        // lowercased, so case and port never select a different folder.
        host = (host == null || host.isBlank()) ? NO_HOST : host.replaceFirst(":\\d+$", "").toLowerCase();
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        if (path == null || path.isEmpty()) path = "/";
        if (host.contains("..") || host.contains("/") || path.contains("..")) return null;
        String name = path.substring(1);
        if (name.isEmpty() || name.endsWith("/")) name += "index";
        if (query != null) name += "?" + query;
        // Every answer comes from a file under stubs/sites, so anything without a file there gets
        // 404, whatever the real site would return.
        return SITES.resolve(host).resolve(name);
    }

    private static String contentType(String name) {
        String base = name.contains("?") ? name.substring(0, name.indexOf('?')) : name;
        if (base.endsWith(".xml")) return "text/xml; charset=utf-8";
        if (base.endsWith(".txt")) return "text/plain; charset=utf-8";
        if (base.endsWith(".mp3")) return "audio/mpeg";
        if (base.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }
}

/*
 * Stand-in for the app's outside servers, for runs and tests on this machine:
 * - the content host (ResourceApi.picZipUrl and ResourceApi.buildUrl's host): serves the files
 *   of a folder (pic.zip, preview pictures, <uuid>.bin), each with an ETag, and answers 304
 *   when If-None-Match names the current ETag, 404 for a missing file;
 * - the log host (LogReporter, through Volley): takes every POST, whatever its path, prints its
 *   body to stdout after the prefix "[standin log]" and keeps it for received().
 * Point the app at it with the system properties color.content.url (e.g.
 * http://127.0.0.1:PORT/pic.zip), color.backend.url (http://127.0.0.1:PORT/) and color.log.url
 * (http://127.0.0.1:PORT/log).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {
    private final HttpServer server;
    private final ExecutorService executor;
    private final File contentDir;
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private StandInServer(int port, File contentDir) throws IOException {
        this.contentDir = contentDir.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /**
     * Binds to the loopback address; port 0 takes any free port. A port that cannot be bound
     * throws UncheckedIOException.
     */
    public static StandInServer start(int port, File contentDir) {
        try {
            StandInServer standIn = new StandInServer(port, contentDir);
            standIn.server.start();
            return standIn;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * The log bodies received so far, oldest first.
     */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            if ("GET".equals(method) || "HEAD".equals(method)) {
                serveFile(exchange, "HEAD".equals(method));
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                received.add(body);
                System.out.println("[standin log] " + method + " " + exchange.getRequestURI() + " " + body);
                send(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8), false);
            }
        } finally {
            exchange.close();
        }
    }

    private void serveFile(HttpExchange exchange, boolean headOnly) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(contentDir, path).getCanonicalFile();
        int status;
        if (!file.toPath().startsWith(contentDir.toPath()) || !file.isFile()) {
            status = 404;
            send(exchange, status, "not found".getBytes(StandardCharsets.UTF_8), headOnly);
        } else {
            byte[] data = Files.readAllBytes(file.toPath());
            String etag = "\"" + md5(data) + "\"";
            exchange.getResponseHeaders().set("ETag", etag);
            // Only an exact single ETag matches; a list or * gets a full 200 here, where HTTP
            // answers 304.
            if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                status = 304;
                exchange.sendResponseHeaders(304, -1);
            } else {
                status = 200;
                exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
                send(exchange, status, data, headOnly);
            }
        }
        System.out.println("[standin content] " + exchange.getRequestMethod() + " " + path + " -> " + status);
    }

    private static void send(HttpExchange exchange, int status, byte[] data, boolean headOnly) throws IOException {
        exchange.sendResponseHeaders(status, headOnly ? -1 : data.length);
        if (!headOnly) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".zip")) return "application/zip";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".gif")) return "image/gif";
        if (name.endsWith(".webp")) return "image/webp";
        if (name.endsWith(".json")) return "application/json";
        return "application/octet-stream";
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * args: port (0 for any free port) and the content folder; runs until killed.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : "stubs/content");
        StandInServer standIn = start(port, dir);
        System.out.println("[standin] serving " + standIn.contentDir + " on http://127.0.0.1:" + standIn.port() + "/");
        Thread.currentThread().join();
    }
}

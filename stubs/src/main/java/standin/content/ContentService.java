// Stands in for the content service: a small HTTP server on localhost that serves the
// packages of one folder (<slug>.zip with <slug>.properties holding version=N and premium=true|false).
// Premium packages are unpaid: no access unless a test grants it through grantAccess.
package standin.content;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ContentService {
    private final Path folder;
    private final HttpServer server;
    private final Set<String> granted = ConcurrentHashMap.newKeySet();

    private ContentService(Path folder, HttpServer server) {
        this.folder = folder;
        this.server = server;
    }

    /**
     * Serves the folder on localhost; port 0 takes a free port (see getPort).
     */
    public static ContentService start(Path folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ContentService service = new ContentService(folder, server);
        server.createContext("/packages/", service::handle);
        server.start();
        return service;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Lets every token download this premium package; only tests call it.
     */
    public void grantAccess(String slug) {
        granted.add(slug);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // /packages/<slug> or /packages/<slug>/download
            String[] parts = exchange.getRequestURI().getPath().substring("/packages/".length()).split("/");
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization == null || !authorization.startsWith("Bearer ") || authorization.substring(7).isBlank()) {
                send(exchange, 401, "missing token\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String slug = parts[0];
            Path propertiesFile = folder.resolve(slug + ".properties");
            boolean download = parts.length == 2 && parts[1].equals("download");
            if (slug.isEmpty() || parts.length > 2 || (parts.length == 2 && !download) || !Files.isRegularFile(propertiesFile)) {
                send(exchange, 404, "unknown package\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Properties properties = new Properties();
            try (InputStream in = Files.newInputStream(propertiesFile)) {
                properties.load(in);
            }
            boolean hasAccess = !Boolean.parseBoolean(properties.getProperty("premium", "false").trim()) || granted.contains(slug);
            if (!download) {
                String body = "version=" + properties.getProperty("version", "0").trim() + "\nhasAccess=" + hasAccess + "\n";
                send(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
            } else if (!hasAccess) {
                send(exchange, 403, "no access\n".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, Files.readAllBytes(folder.resolve(slug + ".zip")));
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * --dir FOLDER (default "content") --port N (default 8080).
     */
    public static void main(String[] args) throws IOException {
        Path dir = Path.of("content");
        int port = 8080;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--dir" -> dir = Path.of(args[i + 1]);
                case "--port" -> port = Integer.parseInt(args[i + 1]);
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        ContentService service = start(dir, port);
        System.out.println("Content service on http://localhost:" + service.getPort() + " serving " + dir.toAbsolutePath());
    }
}

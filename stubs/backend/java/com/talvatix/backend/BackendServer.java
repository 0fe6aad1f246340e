/*
 * Stand-in for the app's backend, which can't be had here: a small HTTPS server for the host
 * app-backend.example. It serves the articles and products feeds from the JSON files in
 * stubs/backend/data (or in the folders that the "backend.data" property lists, split by ':'),
 * and registers devices: a GET of apps/users/ixvotec_register_user.php with an
 * fcmToken answers "SANGAMOK-<user id>", the same id again for a token that it knows.
 *
 * Run it alone with: java -cp target/test-classes com.talvatix.backend.BackendServer
 * (as root, for port 443; the JVM that runs the app resolves the host through stubs/backend/hosts
 * and trusts target/backend.jks).
 */
package com.talvatix.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static BackendServer running;

    private final Path[] dataDirs;
    private final Map<String, Integer> users = new HashMap<>();
    private int nextUserId = 4711;
    private volatile Map<String, String> lastRegistration;
    private HttpsServer server;

    BackendServer(Path... dataDirs) {
        this.dataDirs = dataDirs;
    }

    /** Starts the server on 127.0.0.1:443 once for this JVM and returns it. */
    public static synchronized BackendServer start() throws Exception {
        if (running == null) {
            String[] dirs = System.getProperty("backend.data", "stubs/backend/data").split(":");
            BackendServer backend = new BackendServer(java.util.Arrays.stream(dirs).map(Paths::get).toArray(Path[]::new));
            backend.listen(443, Paths.get("target/backend.jks"));
            running = backend;
        }
        return running;
    }

    void listen(int port, Path keyStore) throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(keyStore.toFile())) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/apps/feeds/", this::feed);
        server.createContext("/apps/users/ixvotec_register_user.php", this::register);
        server.start();
    }

    private void feed(HttpExchange exchange) throws IOException {
        String name = Paths.get(exchange.getRequestURI().getPath()).getFileName().toString();
        for (Path dir : dataDirs) {
            Path file = dir.resolve(name);
            if (name.endsWith(".json") && Files.isRegularFile(file)) {
                reply(exchange, 200, new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                return;
            }
        }
        reply(exchange, 404, "not found\n");
    }

    private void register(HttpExchange exchange) throws IOException {
        Map<String, String> request = query(exchange.getRequestURI().getRawQuery());
        lastRegistration = request;
        String token = request.get("fcmToken");
        if (token == null || token.isEmpty()) {
            reply(exchange, 400, "no fcmToken\n");
            return;
        }
        int userId;
        synchronized (users) {
            userId = users.computeIfAbsent(token, t -> nextUserId++);
        }
        reply(exchange, 200, "SANGAMOK-" + userId + "\n");
    }

    /** The parameters of the last registration request. */
    public Map<String, String> lastRegistration() {
        return lastRegistration;
    }

    /** The number of devices registered so far. */
    public int registeredCount() {
        synchronized (users) {
            return users.size();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Backend stand-in listening on https://app-backend.example (127.0.0.1:443)");
    }
}

// Stand-in for the mod's backend server and for the game's session server: HTTPS on localhost
// with a self-signed certificate (made with the JDK's keytool), data in memory.
package standin.backend;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class BackendServer {
    public static final String PASSWORD = "changeit";
    private static final long CHALLENGE_SECONDS = 60;
    private static final long TOKEN_SECONDS = 600;
    private final HttpsServer server;
    private final Map<String, Grant> challenges = new ConcurrentHashMap<>();
    private final Map<String, UUID> joins = new ConcurrentHashMap<>();
    private final Map<String, Grant> tokens = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> scales = new ConcurrentHashMap<>();
    private final AtomicInteger requests = new AtomicInteger();

    private BackendServer(HttpsServer server) {
        this.server = server;
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Serves on localhost at the port (0 for a free one), with the keystore's key; a missing
     * keystore is made first.
     */
    public static BackendServer start(int port, Path keystore) throws Exception {
        if (!Files.exists(keystore)) createKeystore(keystore);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(managers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        return new BackendServer(server);
    }

    private static void createKeystore(Path keystore) throws IOException, InterruptedException {
        if (keystore.getParent() != null) Files.createDirectories(keystore.getParent());
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
            "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
            "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-validity", "3650", "-storetype", "PKCS12",
            "-keystore", keystore.toString(), "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public int requests() {
        return requests.get();
    }

    /**
     * Stored scale records by uuid_hash.
     */
    public Map<String, JsonObject> scales() {
        return scales;
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        JsonObject body = null;
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement parsed = JsonParser.parseReader(reader);
            if (parsed.isJsonObject()) body = parsed.getAsJsonObject();
        } catch (RuntimeException notJson) {
            // An empty or broken body is treated as none.
        }
        long now = System.currentTimeMillis();
        switch (route) {
            case "POST /session/join" -> {
                if (body == null || !body.has("profile_id") || !body.has("server_id")) {
                    reply(exchange, 400, null);
                    return;
                }
                // Any profile is joined to any server id here, with no access token at all, where
                // the game's session server first checks the access token against the profile.
                joins.put(body.get("server_id").getAsString(), UUID.fromString(body.get("profile_id").getAsString()));
                reply(exchange, 204, null);
            }
            case "POST /scalings/v1/auth/challenges" -> {
                String challengeId = UUID.randomUUID().toString();
                String serverId = HexFormat.of().formatHex(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8), 0, 20);
                challenges.put(challengeId, new Grant(serverId, now + CHALLENGE_SECONDS * 1000));
                JsonObject challenge = new JsonObject();
                challenge.addProperty("challenge_id", challengeId);
                challenge.addProperty("server_id", serverId);
                challenge.addProperty("expires_in_seconds", CHALLENGE_SECONDS);
                reply(exchange, 200, challenge);
            }
            case "POST /scalings/v1/auth/verify" -> {
                Grant challenge = body == null || !body.has("challenge_id") ? null : challenges.remove(body.get("challenge_id").getAsString());
                UUID joined = challenge == null || challenge.expiresAt() < now ? null : joins.remove(challenge.value());
                if (joined == null) {
                    reply(exchange, 403, null);
                    return;
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, new Grant(hash(joined.toString()), now + TOKEN_SECONDS * 1000));
                JsonObject verified = new JsonObject();
                verified.addProperty("access_token", token);
                verified.addProperty("expires_in_seconds", TOKEN_SECONDS);
                verified.addProperty("uuid_hash", hash(joined.toString()));
                reply(exchange, 200, verified);
            }
            case "PUT /scalings/v1/scales", "DELETE /scalings/v1/scales" -> {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                Grant token = auth == null || !auth.startsWith("Bearer ") ? null : tokens.get(auth.substring(7));
                if (token == null || token.expiresAt() < now) {
                    reply(exchange, 401, null);
                    return;
                }
                if (route.startsWith("DELETE")) {
                    scales.remove(token.value());
                    reply(exchange, 204, null);
                    return;
                }
                if (!validScale(body)) {
                    reply(exchange, 400, null);
                    return;
                }
                JsonObject record = new JsonObject();
                record.addProperty("uuid_hash", token.value());
                record.add("global", body.get("global"));
                record.add("body_parts", body.get("body_parts"));
                record.addProperty("updated_at", now / 1000);
                scales.put(token.value(), record);
                reply(exchange, 204, null);
            }
            case "POST /scalings/v1/scales/batch" -> {
                JsonArray hashes = body == null || !body.has("hashes") ? null : body.getAsJsonArray("hashes");
                if (hashes == null || hashes.size() > 100) {
                    reply(exchange, 400, null);
                    return;
                }
                JsonArray found = new JsonArray();
                for (JsonElement hash : hashes) {
                    JsonObject record = scales.get(hash.getAsString());
                    if (record != null) found.add(record);
                }
                JsonObject response = new JsonObject();
                response.add("scales", found);
                reply(exchange, 200, response);
            }
            default -> reply(exchange, 404, null);
        }
    }

    private static boolean validScale(JsonObject body) {
        if (body == null || !body.has("global") || !body.get("global").isJsonObject()
                || !body.has("body_parts") || !body.get("body_parts").isJsonArray()) return false;
        JsonObject global = body.getAsJsonObject("global");
        return global.has("x") && global.has("y") && global.has("z") && body.getAsJsonArray("body_parts").size() == 18;
    }

    private static void reply(HttpExchange exchange, int status, JsonObject body) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + status);
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    static String hash(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException impossible) {
            throw new IllegalStateException(impossible);
        }
    }

    /**
     * Options: --port PORT (default 8443), --keystore FILE (default run/backend.p12).
     */
    public static void main(String[] args) throws Exception {
        Map<String, String> options = new java.util.HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) options.put(args[i], args[i + 1]);
        BackendServer backend = start(Integer.parseInt(options.getOrDefault("--port", "8443")),
            Path.of(options.getOrDefault("--keystore", "run/backend.p12")));
        System.out.println("Backend stand-in at https://localhost:" + backend.port() + "/scalings/"
            + " (session joins at https://localhost:" + backend.port() + "/)");
    }

    private record Grant(String value, long expiresAt) {}
}

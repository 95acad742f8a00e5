/*
 * Talks to the scaling backend over HTTPS on virtual threads and keeps a concurrent cache of other
 * players' scales keyed by UUID. Uploads and deletions first obtain a bearer token through a
 * challenge request, a session-service join and a verify call, and both hold one lock while doing
 * so, so they never send at the same time. Refreshes post SHA-256 hashes of player ids in batches
 * and replace the cached entries of the requested players. Each public entry point checks consent,
 * which is read through the config supplier on every call. Status is a volatile field that the
 * worker threads update.
 */
package brinerix.scalings.backend;

import com.google.gson.Gson;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;

import brinerix.scalings.config.BackendConsent;
import brinerix.scalings.config.ScalingsConfig;
import brinerix.scalings.scale.PlayerScaling;

public final class HttpBackendClient implements BackendClient {
    private static final Gson GSON = new Gson();
    private static final String DEFAULT_API_BASE = "https://backend.example/scalings/";
    private static final Duration TIMEOUT = Duration.ofSeconds(8);
    /**
     * Most hashes sent in one batch request; longer player lists are split.
     */
    private static final int MAX_BATCH_SIZE = 100;
    private final Supplier<ScalingsConfig> config;
    private final URI apiBase;
    private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
    /**
     * Written by refresh threads and read from other threads, hence the concurrent map.
     */
    private final Map<UUID, PlayerScaling.Scale> scales = new ConcurrentHashMap<>();
    private final AtomicBoolean refreshInFlight = new AtomicBoolean();
    private final AtomicBoolean uploadInFlight = new AtomicBoolean();
    private final AtomicBoolean deleteInFlight = new AtomicBoolean();
    /**
     * Holds only the newest scale not yet sent; each upload call overwrites it, so rapid edits
     * collapse into one request.
     */
    private final AtomicReference<PlayerScaling.Scale> pendingUpload = new AtomicReference<>();
    /**
     * Serializes authentication together with the PUT and DELETE calls, so the token and the
     * stored data change in one order.
     */
    private final Object mutationLock = new Object();
    private volatile String accessToken;
    /**
     * Expiry in epoch milliseconds; it is zeroed together with the token on a 401 or by clear.
     */
    private volatile long tokenExpiresAt;
    private volatile Status status;

    public HttpBackendClient(Supplier<ScalingsConfig> config) {
        this.config = config;
        apiBase = configuredBase();
        // Status starts as DISABLED; status() still reports UNCONFIGURED whenever no valid base
        // exists.
        status = apiBase == null ? Status.UNCONFIGURED : Status.DISABLED;
    }

    @Override public Status status() {
        if (!consented()) return Status.DISABLED;
        return apiBase == null ? Status.UNCONFIGURED : status;
    }

    @Override public PlayerScaling.Scale cachedScale(UUID playerId) {
        // Without consent the cache is hidden rather than cleared.
        return consented() ? scales.get(playerId) : null;
    }

    @Override public void upload(PlayerScaling.Scale scale) {
        // Uploads are refused while a deletion runs, so a scale can't be sent right after the data
        // is removed.
        if (!consented() || apiBase == null || deleteInFlight.get()) return;
        pendingUpload.set(scale);
        startUpload();
    }

    @Override public void refresh(Collection<UUID> playerIds) {
        if (!consented() || apiBase == null || playerIds.isEmpty()) return;
        // Only one refresh runs at a time; calls made while one is in flight are dropped, not
        // queued.
        if (!refreshInFlight.compareAndSet(false, true)) return;
        Thread.startVirtualThread(() -> {
            try {
                status = Status.CONNECTING;
                Map<String, UUID> requested = new HashMap<>();
                // Maps each hash back to its player, because response records carry only the hash.
                for (UUID playerId : playerIds) requested.put(hash(playerId), playerId);
                ArrayList<String> hashes = new ArrayList<>(requested.keySet());
                Map<UUID, PlayerScaling.Scale> refreshed = new HashMap<>();
                // Example: 250 players give batches covering hashes 0–100, 100–200 and 200–250.
                for (int start = 0; start < hashes.size(); start += MAX_BATCH_SIZE) {
                    int end = Math.min(start + MAX_BATCH_SIZE, hashes.size());
                    BackendDtos.BatchResponse response = sendJson("v1/scales/batch", "POST",
                        new BackendDtos.BatchRequest(hashes.subList(start, end)), BackendDtos.BatchResponse.class);
                    if (response == null || response.scales() == null) {
                        status = Status.UNAVAILABLE;
                        // A failed batch abandons the whole refresh; scales from earlier batches
                        // are discarded and the cache keeps its previous entries.
                        return;
                    }
                    for (BackendDtos.ScaleRecord record : response.scales()) {
                        UUID playerId = requested.get(record.uuidHash());
                        PlayerScaling.Scale scale = fromRecord(record);
                        if (playerId != null && scale != null) refreshed.put(playerId, scale);
                    }
                }
                // Removing every requested player first drops stale scales for players the backend
                // no longer returns; players outside this request keep their entries.
                requested.values().forEach(scales::remove);
                scales.putAll(refreshed);
                status = Status.ONLINE;
            } finally {
                refreshInFlight.set(false);
            }
        });
    }

    @Override public void deleteRemoteData(Consumer<Boolean> completion) {
        // Early rejection reports false on the calling thread; otherwise the result arrives later
        // on the client thread.
        if (!consented() || apiBase == null || !deleteInFlight.compareAndSet(false, true)) {
            completion.accept(false);
            return;
        }
        // The emptied slot and the in-flight flag stop the upload loop, and the lock makes the
        // DELETE wait for any PUT already under way.
        pendingUpload.set(null);
        Thread.startVirtualThread(() -> {
            boolean deleted = false;
            try {
                status = Status.CONNECTING;
                synchronized (mutationLock) {
                    deleted = authenticate() && sendNoResponse("v1/scales", "DELETE", null);
                }
                status = deleted ? Status.DISABLED : Status.UNAVAILABLE;
            } finally {
                // On success the token, pending scale and cache are dropped and status is reset.
                if (deleted) clear();
                deleteInFlight.set(false);
                boolean result = deleted;
                Minecraft.getInstance().execute(() -> completion.accept(result));
            }
        });
    }

    @Override public void clear() {
        accessToken = null;
        tokenExpiresAt = 0;
        pendingUpload.set(null);
        scales.clear();
        status = apiBase == null ? Status.UNCONFIGURED : Status.DISABLED;
    }

    private void startUpload() {
        // Single worker: a second caller just leaves its scale in pendingUpload for the running
        // loop.
        if (!uploadInFlight.compareAndSet(false, true)) return;
        Thread.startVirtualThread(() -> {
            boolean successful = true;
            try {
                while (consented() && !deleteInFlight.get()) {
                    PlayerScaling.Scale scale = pendingUpload.get();
                    if (scale == null) return;
                    status = Status.CONNECTING;
                    synchronized (mutationLock) {
                        successful = authenticate() && sendNoResponse("v1/scales", "PUT", toRequest(scale));
                    }
                    status = successful ? Status.ONLINE : Status.UNAVAILABLE;
                    // On failure the pending scale stays set and is retried only by a later upload
                    // call.
                    if (!successful) return;
                    // Clears the slot only if it still holds the scale just sent, so a newer scale
                    // set during the request goes out on the next pass.
                    pendingUpload.compareAndSet(scale, null);
                }
            } finally {
                uploadInFlight.set(false);
                // Catches a scale stored after the loop saw an empty slot but before the flag was
                // released, when that caller's startUpload was turned away.
                if (successful && pendingUpload.get() != null && !deleteInFlight.get()) startUpload();
            }
        });
    }

    // Proves account ownership by joining the challenge's server id through the session service.
    private boolean authenticate() {
        // Reuses the token while more than 30 seconds remain; for example, an expires_in_seconds
        // of 3600 sets expiry to now plus 3,600,000 ms, and a new login starts 30 s before that.
        if (accessToken != null && System.currentTimeMillis() + 30_000 < tokenExpiresAt) return true;
        if (!consented()) return false;
        Minecraft minecraft = Minecraft.getInstance();
        BackendDtos.ChallengeResponse challenge = sendJson("v1/auth/challenges", "POST", Map.of(),
            BackendDtos.ChallengeResponse.class);
        if (challenge == null || challenge.challengeId() == null || challenge.serverId() == null
                || challenge.expiresInSeconds() <= 0) return false;
        try {
            minecraft.services().sessionService().joinServer(minecraft.getUser().getProfileId(),
                minecraft.getUser().getAccessToken(), challenge.serverId());
        } catch (Exception ignored) {
            return false;
        }
        // Consent is checked again because it may have been withdrawn while the join was running.
        if (!consented()) return false;
        BackendDtos.VerifyResponse verified = sendJson("v1/auth/verify", "POST",
            new BackendDtos.VerifyRequest(challenge.challengeId(), minecraft.getUser().getName()),
            BackendDtos.VerifyResponse.class);
        if (verified == null || verified.accessToken() == null || verified.expiresInSeconds() <= 0) return false;
        accessToken = verified.accessToken();
        tokenExpiresAt = System.currentTimeMillis() + verified.expiresInSeconds() * 1000L;
        return true;
    }

    private <T> T sendJson(String path, String method, Object body, Class<T> responseType) {
        HttpResponse<String> response = request(path, method, body);
        if (response == null) return null;
        try {
            // A body that Gson can't parse counts as failure, like a failed request.
            return GSON.fromJson(response.body(), responseType);
        } catch (Exception ignored) {
            return null;
        }
    }

    private boolean sendNoResponse(String path, String method, Object body) {
        return request(path, method, body) != null;
    }

    private HttpResponse<String> request(String path, String method, Object body) {
        if (!consented()) return null;
        try {
            HttpRequest.Builder builder = HttpRequest.newBuilder(apiBase.resolve(path)).timeout(TIMEOUT)
                .header("Accept", "application/json");
            // A held token is attached to every call, including refresh batches, which do not log
            // in themselves.
            if (accessToken != null) builder.header("Authorization", "Bearer " + accessToken);
            // A null body sends no payload and no Content-Type header, as the DELETE call does.
            if (body == null) builder.method(method, HttpRequest.BodyPublishers.noBody());
            else builder.header("Content-Type", "application/json")
                    .method(method, HttpRequest.BodyPublishers.ofString(GSON.toJson(body)));
            HttpResponse<String> response = http.send(builder.build(), HttpResponse.BodyHandlers.ofString());
            // A 401 drops the token, so the next authenticate fetches a new one instead of reusing
            // it until expiry.
            if (response.statusCode() == 401) {
                accessToken = null;
                tokenExpiresAt = 0;
            }
            // Non-2xx responses and any exception both yield null, which callers treat as failure.
            return response.statusCode() >= 200 && response.statusCode() < 300 ? response : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    private boolean consented() {
        return config.get().backendConsent == BackendConsent.ACCEPTED;
    }

    private static BackendDtos.ScaleRequest toRequest(PlayerScaling.Scale scale) {
        int[] parts = new int[18];
        // Scales are sent as integer hundredths, so 1.25 becomes 125; exactly 18 body-part values
        // are sent.
        for (int i = 0; i < parts.length; i++) parts[i] = Math.round(scale.parts()[i] * 100);
        return new BackendDtos.ScaleRequest(new BackendDtos.GlobalScale(Math.round(scale.gx() * 100),
            Math.round(scale.gy() * 100), Math.round(scale.gz() * 100)), parts);
    }

    private static PlayerScaling.Scale fromRecord(BackendDtos.ScaleRecord record) {
        if (record == null || record.global() == null || record.bodyParts() == null
                || record.bodyParts().length != 18) return null;
        float[] parts = new float[record.bodyParts().length];
        // Example: 125 becomes 1.25f and is then clamped to the part range.
        for (int i = 0; i < parts.length; i++) parts[i] = PlayerScaling.clampPart(record.bodyParts()[i] / 100f);
        return new PlayerScaling.Scale(PlayerScaling.clampGlobal(record.global().x() / 100f),
            PlayerScaling.clampGlobal(record.global().y() / 100f),
            PlayerScaling.clampGlobal(record.global().z() / 100f), parts);
    }

    // Player ids are only sent to the backend as SHA-256 hashes.
    private static String hash(UUID playerId) {
        try {
            // Hashes the UUID's text form; the result is 64 lowercase hex characters.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(playerId.toString().getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest);
        } catch (Exception impossible) {
            throw new IllegalStateException(impossible);
        }
    }

    private static URI configuredBase() {
        // The system property comes first, then the environment variable, then the built-in
        // default.
        String value = System.getProperty("scalings.apiBase");
        if (value == null || value.isBlank()) value = System.getenv("SCALINGS_API_BASE");
        if (value == null || value.isBlank()) value = DEFAULT_API_BASE;
        try {
            // A trailing slash is added so resolve appends paths: against a base ending in
            // scalings/, "v1/scales" lands under scalings instead of replacing that last segment.
            URI uri = URI.create(value.endsWith("/") ? value : value + "/");
            // A base that isn't https with a host, or that fails to parse, gives null, which
            // leaves the client UNCONFIGURED and blocks every request.
            return "https".equalsIgnoreCase(uri.getScheme()) && uri.getHost() != null ? uri : null;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}

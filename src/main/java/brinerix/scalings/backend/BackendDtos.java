/*
 * Holds the JSON shapes exchanged with the backend, which Gson serializes, with SerializedName
 * mapping fields to snake_case keys. It covers the login challenge and verify exchange, the scale
 * upload, and the batch lookup keyed by hashed player ids. Scale values travel as integer
 * hundredths, which HttpBackendClient converts to and from floats.
 */
package brinerix.scalings.backend;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class BackendDtos {
    private BackendDtos() {}

    public record ChallengeResponse(@SerializedName("challenge_id") String challengeId,
            @SerializedName("server_id") String serverId,
            @SerializedName("expires_in_seconds") long expiresInSeconds) {}

    public record VerifyRequest(@SerializedName("challenge_id") String challengeId, String username) {}

    public record VerifyResponse(@SerializedName("access_token") String accessToken,
            @SerializedName("expires_in_seconds") long expiresInSeconds,
            @SerializedName("uuid_hash") String uuidHash) {}

    public record GlobalScale(int x, int y, int z) {}

    public record ScaleRequest(GlobalScale global, @SerializedName("body_parts") int[] bodyParts) {}

    public record BatchRequest(List<String> hashes) {}

    /**
     * updatedAt is parsed but not used by the shown conversion in fromRecord.
     */
    public record ScaleRecord(@SerializedName("uuid_hash") String uuidHash, GlobalScale global,
            @SerializedName("body_parts") int[] bodyParts, @SerializedName("updated_at") long updatedAt) {}

    public record BatchResponse(List<ScaleRecord> scales) {}
}

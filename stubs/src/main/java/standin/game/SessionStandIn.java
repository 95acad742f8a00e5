// Stand-in for the game's session service (authlib's joinServer): it reports the join to the
// backend stand-in, whose address the system property "standin.sessionServer" gives.
package standin.game;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;
import java.util.UUID;

import com.google.gson.Gson;
import com.mojang.authlib.exceptions.AuthenticationException;
import com.mojang.authlib.minecraft.MinecraftSessionService;

/**
 * Posts the profile and server ids as JSON to session/join under the standin.sessionServer URI,
 * and treats any status but 204 as a refusal.
 */
public final class SessionStandIn implements MinecraftSessionService {
    private final HttpClient http = HttpClient.newHttpClient();

    @Override
    public void joinServer(UUID profileId, String authenticationToken, String serverId) throws AuthenticationException {
        String server = System.getProperty("standin.sessionServer");
        if (server == null) throw new AuthenticationException("No session server is set (standin.sessionServer)");
        // The authentication token is never sent, unlike authlib, which sends the access token
        // with the join.
        String body = new Gson().toJson(Map.of("profile_id", profileId.toString(), "server_id", serverId));
        try {
            HttpResponse<Void> response = http.send(HttpRequest.newBuilder(URI.create(server).resolve("session/join"))
                .POST(HttpRequest.BodyPublishers.ofString(body)).header("Content-Type", "application/json").build(),
                HttpResponse.BodyHandlers.discarding());
            if (response.statusCode() != 204) throw new AuthenticationException("Join refused: " + response.statusCode());
        } catch (java.io.IOException | InterruptedException failure) {
            throw new AuthenticationException("Join failed: " + failure);
        }
    }
}

/*
 * Defines the backend contract that the client uses: status reporting, a per-player scale cache,
 * uploading the local scale, refreshing other players, deleting remote data and clearing local
 * state.
 */
package brinerix.scalings.backend;

import java.util.Collection;
import java.util.UUID;
import java.util.function.Consumer;

import brinerix.scalings.scale.PlayerScaling;

public interface BackendClient {
    enum Status { DISABLED, UNCONFIGURED, CONNECTING, ONLINE, UNAVAILABLE }

    Status status();
    PlayerScaling.Scale cachedScale(UUID playerId);
    void upload(PlayerScaling.Scale scale);
    void refresh(Collection<UUID> playerIds);
    void deleteRemoteData(Consumer<Boolean> completion);
    void clear();
}

/*
 * Wires the mod into the client by loading the config once, building the HTTP backend with a
 * supplier that reads the static config field on each use, registering a /scalings command that
 * opens the settings screen, and hooking a per-tick loop. Each tick first advances the upload
 * timers. It then shows the consent screen once over the title screen while consent is undecided.
 * Otherwise, with consent accepted and a world connection, it asks the backend every 600 ticks for
 * the scales of the other online players. Config and backend stay null until onInitializeClient
 * runs.
 */
package brinerix.scalings;

import java.util.ArrayList;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.PlayerInfo;

import brinerix.scalings.backend.BackendClient;
import brinerix.scalings.backend.HttpBackendClient;
import brinerix.scalings.config.BackendConsent;
import brinerix.scalings.config.ScalingsConfig;
import brinerix.scalings.scale.PlayerScaling;
import brinerix.scalings.screen.ConsentScreen;
import brinerix.scalings.screen.ScalingsScreen;

public final class ScalingsClient implements ClientModInitializer {
    /**
     * Debounce delay, so a burst of edits becomes one upload 40 ticks after the last
     * scheduleScaleUpload call.
     */
    private static final int UPLOAD_DEBOUNCE_TICKS = 40;
    private static final int REFRESH_INTERVAL_TICKS = 600;
    private static final int PERIODIC_UPLOAD_TICKS = 6000;
    private static ScalingsConfig config;
    private static BackendClient backend;
    private static boolean consentPromptShown;
    private static int refreshTicks;
    /**
     * -1 means no debounced upload is pending; positive values count down to zero in tickUpload.
     */
    private static int uploadTicks = -1;
    /**
     * Starting at 5800 of the 6000-tick period makes the first periodic upload come 200 consented
     * ticks after startup, not a full period later.
     */
    private static int periodicUploadTicks = 5800;

    @Override
    public void onInitializeClient() {
        config = ScalingsConfig.load();
        backend = new HttpBackendClient(ScalingsClient::config);
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
            dispatcher.register(ClientCommands.literal("scalings").executes(context -> {
                Minecraft minecraft = Minecraft.getInstance();
                // The screen change is queued on the client thread rather than made inside the
                // command handler.
                minecraft.execute(() -> openSettings(minecraft));
                return 1;
            })));
        ClientTickEvents.END_CLIENT_TICK.register(ScalingsClient::tick);
    }

    public static ScalingsConfig config() {
        return config;
    }

    public static BackendClient backend() {
        return backend;
    }

    /**
     * Persists the choice before acting on it; accepting pushes the current local scale at once,
     * and any other value drops the backend's token, pending upload and cached scales.
     */
    public static void consent(BackendConsent consent) {
        config.backendConsent = consent;
        config.save();
        if (consent == BackendConsent.ACCEPTED) {
            backend.upload(PlayerScaling.fromConfig(config));
        } else {
            backend.clear();
        }
    }

    /**
     * Resets both timers, so a direct upload cancels a pending debounced one and restarts the
     * periodic interval.
     */
    public static void uploadLocalScale() {
        uploadTicks = -1;
        periodicUploadTicks = 0;
        if (config.backendConsent == BackendConsent.ACCEPTED) {
            backend.upload(PlayerScaling.fromConfig(config));
        }
    }

    public static void scheduleScaleUpload() {
        // Each call restarts the 40-tick countdown; without consent nothing is scheduled.
        if (config.backendConsent == BackendConsent.ACCEPTED) uploadTicks = UPLOAD_DEBOUNCE_TICKS;
    }

    public static void deleteRemoteData(Consumer<Boolean> completion) {
        backend.deleteRemoteData(deleted -> {
            // On success, declining consent also saves the config and clears the backend before
            // the caller's callback runs.
            if (deleted) consent(BackendConsent.DECLINED);
            completion.accept(deleted);
        });
    }

    public static void openSettings(Minecraft minecraft) {
        // Skips opening when the settings screen is already shown, so repeated commands don't
        // stack copies; the current screen becomes its parent.
        if (!(minecraft.gui.screen() instanceof ScalingsScreen)) minecraft.setScreenAndShow(new ScalingsScreen(minecraft.gui.screen()));
    }

    private static void tick(Minecraft minecraft) {
        tickUpload();
        if (!consentPromptShown && config.backendConsent == BackendConsent.UNDECIDED
            && minecraft.gui.screen() instanceof TitleScreen titleScreen) {
            // The flag limits the prompt to once per game session, even if the player leaves it
            // without deciding.
            consentPromptShown = true;
            minecraft.setScreenAndShow(new ConsentScreen(titleScreen));
            // Returning skips the refresh check for the tick on which the prompt opens.
            return;
        }
        if (config.backendConsent != BackendConsent.ACCEPTED || minecraft.getConnection() == null
            || minecraft.player == null || ++refreshTicks < REFRESH_INTERVAL_TICKS) return;
        refreshTicks = 0;
        UUID self = minecraft.player.getUUID();
        ArrayList<UUID> players = new ArrayList<>();
        for (PlayerInfo info : minecraft.getConnection().getOnlinePlayers()) {
            UUID id = info.getProfile().id();
            // The local player and entries without an id are left out of the request.
            if (id != null && !id.equals(self)) players.add(id);
        }
        backend.refresh(players);
    }

    private static void tickUpload() {
        if (config.backendConsent != BackendConsent.ACCEPTED) {
            uploadTicks = -1;
            periodicUploadTicks = 0;
            return;
        }
        // The debounced upload resets the periodic counter, so no second upload follows in the
        // same tick.
        if (uploadTicks > 0 && --uploadTicks == 0) {
            uploadLocalScale();
            return;
        }
        // With no edits, uploads repeat every 6000 consented ticks, since uploadLocalScale sets
        // the counter back to zero.
        if (++periodicUploadTicks >= PERIODIC_UPLOAD_TICKS) uploadLocalScale();
    }
}

/*
 * Holds the mod's settings as public fields that Gson writes to scalings.json in the Fabric config
 * directory and reads back from it. load builds a fresh object from that file and falls back to
 * the defaults, while save writes the current fields back. resetScales returns only the scale
 * values to 100.
 */
package brinerix.scalings.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Settings kept in config/scalings.json. Scales are percentages, so 100 is a multiplier of 1.0;
 * partScale holds 6 parts x 3 axes, read through PlayerScaling.index.
 */
public final class ScalingsConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public boolean enabled = true;
    public int globalX = 100;
    public int globalY = 100;
    public int globalZ = 100;
    /**
     * Eighteen entries, all 100 by default.
     */
    public int[] partScale = filled(100);
    public boolean globalAxesLinked = true;
    public boolean[] partAxesLinked = {true, true, true, true, true, true};
    public BackendConsent backendConsent = BackendConsent.UNDECIDED;

    /**
     * A missing or unreadable file gives the defaults.
     */
    public static ScalingsConfig load() {
        try (Reader reader = Files.newBufferedReader(path())) {
            // Keys absent from the file keep their field initialisers, because Gson builds the
            // object through the class's no-argument constructor.
            ScalingsConfig config = GSON.fromJson(reader, ScalingsConfig.class);
            // Gson returns null for an empty file, which also gives the defaults.
            return config == null ? new ScalingsConfig() : config;
        } catch (IOException | JsonParseException ignored) {
            return new ScalingsConfig();
        }
    }

    public void save() {
        try {
            // The config folder may not exist yet on a first run, and newBufferedWriter does not
            // create it.
            Files.createDirectories(path().getParent());
            try (Writer writer = Files.newBufferedWriter(path())) {
                GSON.toJson(this, writer);
            }
        } catch (IOException ignored) {
            // The settings stay in memory when the file cannot be written.
        }
    }

    public void resetScales() {
        globalX = globalY = globalZ = 100;
        // Leaves enabled, the link flags and consent as they are.
        Arrays.fill(partScale, 100);
    }

    private static int[] filled(int value) {
        int[] values = new int[18];
        Arrays.fill(values, value);
        return values;
    }

    private static Path path() {
        return FabricLoader.getInstance().getConfigDir().resolve("scalings.json");
    }
}

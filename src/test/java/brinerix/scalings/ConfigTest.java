/*
 * Checks that settings written by save come back both through load and through the mod at game
 * start. It also checks that a missing or malformed file yields every default, and that
 * resetScales touches only the scale values. The first two tests set the standin.gameDir property
 * to a temporary directory before loading, so each test works on a file of its own.
 */
package brinerix.scalings;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import brinerix.scalings.config.BackendConsent;
import brinerix.scalings.config.ScalingsConfig;
import brinerix.scalings.scale.PlayerScaling;

class ConfigTest extends GameTestSupport {
  @TempDir
  static Path dir;

  @Test
  void settingsSurviveARestart() throws Exception {
    System.setProperty("standin.gameDir", dir.toString());
    ScalingsConfig config = ScalingsConfig.load();
    config.enabled = false;
    config.globalY = 130;
    // assertArrayEquals below compares all 18 slots, so the test covers edited and untouched slots
    // alike.
    config.partScale[PlayerScaling.index(PlayerScaling.LEFT_LEG, 2)] = 180;
    config.partAxesLinked[PlayerScaling.LEFT_ARM] = false;
    config.backendConsent = BackendConsent.DECLINED;
    config.save();
    // The game is started only after save, so the values checked below can only come from the file
    // on disk.
    startGame(dir, null);
    ScalingsConfig loaded = ScalingsClient.config();
    assertFalse(loaded.enabled);
    assertEquals(130, loaded.globalY);
    assertArrayEquals(config.partScale, loaded.partScale);
    assertArrayEquals(config.partAxesLinked, loaded.partAxesLinked);
    assertEquals(BackendConsent.DECLINED, loaded.backendConsent);
  }

  @Test
  void brokenOrMissingFileGivesTheDefaults(@TempDir final Path other) throws Exception {
    System.setProperty("standin.gameDir", other.toString());
    // The fresh directory has no config folder yet, so this is the missing-file case.
    assertEquals(100, ScalingsConfig.load().globalX);
    Files.createDirectories(other.resolve("config"));
    // The quoted text where an int is expected makes Gson throw JsonSyntaxException, a
    // JsonParseException, so load returns the defaults.
    Files.writeString(other.resolve("config/scalings.json"), "{\"globalX\": \"wide\"");
    ScalingsConfig config = ScalingsConfig.load();
    assertTrue(config.enabled);
    assertEquals(100, config.globalX);
    // 17 is the last slot of the 18-entry array.
    assertEquals(100, config.partScale[17]);
    assertTrue(config.globalAxesLinked);
    assertEquals(BackendConsent.UNDECIDED, config.backendConsent);
  }

  @Test
  void resetScalesLeavesEverythingElse() {
    ScalingsConfig config = new ScalingsConfig();
    config.enabled = false;
    config.globalZ = 40;
    config.partScale[5] = 190;
    config.globalAxesLinked = false;
    config.backendConsent = BackendConsent.ACCEPTED;
    // Every field set above differs from its default, so each assertion shows whether resetScales
    // touched that field.
    config.resetScales();
    assertEquals(100, config.globalZ);
    assertEquals(100, config.partScale[5]);
    assertFalse(config.enabled);
    assertFalse(config.globalAxesLinked);
    assertEquals(BackendConsent.ACCEPTED, config.backendConsent);
  }
}

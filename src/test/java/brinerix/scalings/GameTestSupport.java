package brinerix.scalings;

import static org.junit.jupiter.api.Assertions.fail;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import standin.game.Game;

import brinerix.scalings.config.BackendConsent;
import brinerix.scalings.config.ScalingsConfig;

/**
 * Each test class runs in a JVM of its own (see the pom), with one game stand-in started by the
 * class; the mod joins it as the loader would.
 */
abstract class GameTestSupport {
  static final UUID ALICE = UUID.fromString("11111111-1111-4111-8111-111111111111");
  static Game game;

  /**
   * Without a backend of the test's own, the mod is pointed at a closed port on this machine.
   */
  static void startGame(final Path gameDir, final BackendConsent consent) throws Exception {
    System.setProperty("standin.gameDir", gameDir.toString());
    if (System.getProperty("scalings.apiBase") == null) System.setProperty("scalings.apiBase", "https://localhost:1/scalings/");
    if (consent != null) {
      ScalingsConfig config = new ScalingsConfig();
      config.backendConsent = consent;
      config.save();
    }
    game = Game.start("Alice", ALICE, gameDir);
  }

  /**
   * Acts out typed lines, each followed by what it queued on the client thread.
   */
  static void type(final String... lines) throws Exception {
    for (String line : lines) {
      game.command(line);
      Minecraft.getInstance().runTasks();
    }
  }

  static void ticks(final int count) {
    for (int i = 0; i < count; i++) game.tick();
  }

  /**
   * Waits for work on the backend client's threads, ticking the client thread when asked.
   */
  static void await(final boolean tick, final BooleanSupplier condition) throws InterruptedException {
    for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(20)) {
      if (System.currentTimeMillis() > end) fail("timed out");
      if (tick) game.tick();
    }
  }

  static String hash(final UUID id) throws Exception {
    return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(id.toString().getBytes(StandardCharsets.UTF_8)));
  }
}

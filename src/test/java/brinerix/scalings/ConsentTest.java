/*
 * Drives the first-run consent prompt. Escape does not dismiss it, and a click on one button
 * records ACCEPTED on disk and returns to the title screen. The prompt does not reopen within the
 * same run, even when the choice is reset to UNDECIDED. Opening it by hand and clicking the other
 * button then stores DECLINED.
 */
package brinerix.scalings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;

import brinerix.scalings.config.BackendConsent;
import brinerix.scalings.config.ScalingsConfig;
import brinerix.scalings.screen.ConsentScreen;

class ConsentTest extends GameTestSupport {
  @Test
  void firstRunPromptStoresTheChoiceOnce(@TempDir final Path dir) throws Exception {
    startGame(dir, null);
    ticks(1);
    assertInstanceOf(ConsentScreen.class, game.screen());
    // 256 is GLFW's Escape key code.
    type("key 256");
    assertInstanceOf(ConsentScreen.class, game.screen());
    type("click 400 237");
    assertInstanceOf(TitleScreen.class, game.screen());
    // Read back through load, so the choice is shown to be saved, not only held in memory.
    assertEquals(BackendConsent.ACCEPTED, ScalingsConfig.load().backendConsent);

    // Shown once a run, even when the title screen comes back undecided.
    ScalingsClient.config().backendConsent = BackendConsent.UNDECIDED;
    type("leave");
    ticks(2);
    assertInstanceOf(TitleScreen.class, game.screen());

    Minecraft.getInstance().setScreenAndShow(new ConsentScreen(game.screen()));
    type("click 230 237");
    assertInstanceOf(TitleScreen.class, game.screen());
    assertEquals(BackendConsent.DECLINED, ScalingsConfig.load().backendConsent);
  }
}

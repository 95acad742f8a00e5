/*
 * Drives the settings screen with typed input on a 640 x 360 GUI. It opens the screen by command
 * and from the mod menu, and edits sliders and number boxes, axis linking and reset. It also
 * covers the enabled switch, saving, and the floating windows' stacking, closing and dragging.
 * Tests run in the declared order against one game and one config, and later tests rely on state
 * that earlier ones leave behind, such as enabled being false after test 3.
 */
package brinerix.scalings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;

import brinerix.scalings.config.BackendConsent;
import brinerix.scalings.config.ScalingsConfig;
import brinerix.scalings.scale.PlayerScaling;
import brinerix.scalings.screen.ScalingsScreen;

/**
 * On the 640 x 360 GUI the main panel starts at (180, 64) and the Sharing window at (190, 121).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SettingsScreenTest extends GameTestSupport {
  /**
   * The body's Y slot; BODY_Y - 1 and BODY_Y + 1 are its X and Z, as the assertions on them show.
   */
  private static final int BODY_Y = PlayerScaling.index(PlayerScaling.BODY, 1);

  @TempDir
  static Path dir;

  @BeforeAll
  static void start() throws Exception {
    startGame(dir, BackendConsent.DECLINED);
  }

  @Test
  @Order(1)
  void commandOpensOneSettingsScreenOverTheCurrentOne() throws Exception {
    Screen title = game.screen();
    type("/scalings");
    Screen settings = assertInstanceOf(ScalingsScreen.class, game.screen());
    type("/scalings");
    // A second command while the screen is open keeps the same instance instead of stacking
    // another.
    assertSame(settings, game.screen());
    type("key 256");
    // Escape goes back to the screen that was showing when the command ran.
    assertSame(title, game.screen());
  }

  @Test
  @Order(2)
  void modMenuOpensTheSettingsScreen() throws Exception {
    type("modmenu");
    assertInstanceOf(ScalingsScreen.class, game.screen());
    type("key 256");
    assertInstanceOf(TitleScreen.class, game.screen());
  }

  @Test
  @Order(3)
  void editsAreClampedLinkedResetAndSaved() throws Exception {
    ScalingsConfig config = ScalingsClient.config();
    // While the global axes are linked, the slider drag from 300 to 500 moves X, Y and Z together,
    // to 150 each.
    type("/scalings", "press 300 181", "drag 500 181", "release 500 181");
    assertEquals(150, config.globalX);
    assertEquals(150, config.globalZ);
    // Body, Link axes off, then the Y number box: Enter commits, blank reverts.
    type("click 219 170", "click 262 150", "click 426 201", "key 259", "key 259", "key 259", "type 175", "key 257");
    assertEquals(175, config.partScale[BODY_Y]);
    // With the body's axes unlinked, only Y changed; X is still 100.
    assertEquals(100, config.partScale[BODY_Y - 1]);
    // The box is left blank and Enter is pressed, so Y keeps 175.
    type("click 426 201", "key 259", "key 259", "key 259", "key 257");
    assertEquals(175, config.partScale[BODY_Y]);
    // X: 250 becomes 200, committed by the focus moving to the window's empty area.
    type("click 426 181", "key 259", "key 259", "key 259", "type 250", "click 300 240");
    assertEquals(200, config.partScale[BODY_Y - 1]);
    // Linking the axes again sets all three body axes to 200.
    type("click 262 150");
    assertEquals(200, config.partScale[BODY_Y]);
    assertEquals(200, config.partScale[BODY_Y + 1]);
    // A fresh load already holds the new value, so edits are saved as they happen, not only on
    // close.
    assertEquals(config.partScale[BODY_Y], ScalingsConfig.load().partScale[BODY_Y]);
    type("click 400 130");
    assertEquals(100, config.partScale[BODY_Y]);
    // The reset clicked just before acts on the selected part only; the global Y set by the drag
    // stays 150.
    assertEquals(150, config.globalY);
    type("click 400 104", "click 200 104");
    assertEquals(100, config.globalY);
    // This read from disk shows the switch click was saved at once.
    assertFalse(ScalingsConfig.load().enabled);
    // Closing the screen saves what was not saved yet.
    config.globalZ = 77;
    type("key 256");
    assertEquals(77, ScalingsConfig.load().globalZ);
  }

  @Test
  @Order(4)
  void windowsRaiseCloseDragAndStopClicks() throws Exception {
    ScalingsConfig config = ScalingsClient.config();
    config.enabled = true;
    // This click opens the Sharing window; Sharing tests open it with the same click.
    type("/scalings", "click 200 275");
    // The Sharing window's empty area lies over the global slider.
    type("click 300 180");
    assertEquals(100, config.globalX);
    // Clicking the main panel raises it above the window, so the same slider click now reaches the
    // slider.
    type("click 185 200", "click 300 180");
    assertNotEquals(100, config.globalX);
    int raised = config.globalX;
    // Clicking the window raises it again, and its empty area stops the click meant for the
    // slider.
    type("click 470 200", "click 380 180");
    assertEquals(raised, config.globalX);
    // Escape closes only the top window, not the screen, so the slider click now lands.
    type("key 256", "click 380 180");
    assertNotEquals(raised, config.globalX);
    assertInstanceOf(ScalingsScreen.class, game.screen());
    // Dragged 100 to the left by its title bar, the Enabled switch moves with the panel.
    type("press 250 70", "drag 150 70", "release 150 70", "click 200 104");
    // Still true: the click at the switch's old place missed it.
    assertTrue(config.enabled);
    type("click 100 104");
    // The switch's new place, 100 further left, toggles it off.
    assertFalse(config.enabled);
    type("key 256");
    assertInstanceOf(TitleScreen.class, game.screen());
  }
}

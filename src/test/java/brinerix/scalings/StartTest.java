/*
 * Starts the game once and checks that the mod came up as the loader would run it. Config and
 * backend exist, the scalings command is registered, and new render states and model parts carry
 * the mixin interfaces. The end-of-tick handler opens the consent prompt on a first run.
 */
package brinerix.scalings;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import brinerix.scalings.scale.ScalingRenderState;
import brinerix.scalings.scale.TintedModelPart;
import brinerix.scalings.screen.ConsentScreen;

class StartTest extends GameTestSupport {
  @Test
  void loaderStartsTheModWithItsMixins(@TempDir final Path dir) throws Exception {
    startGame(dir, null);
    assertNotNull(ScalingsClient.config());
    assertNotNull(ScalingsClient.backend());
    assertTrue(game.dispatcher().commands().containsKey("scalings"));
    assertInstanceOf(ScalingRenderState.class, new AvatarRenderState());
    // Any fresh ModelPart shows the mixin, since it applies to the class, not to the player
    // model's parts.
    assertInstanceOf(TintedModelPart.class, new ModelPart("part", -1, 0, 0, 0, 1, 1, 1));
    // The end-of-tick handler is registered: on a first run it opens the prompt.
    ticks(1);
    assertInstanceOf(ConsentScreen.class, game.screen());
  }
}

/*
 * Renders the local player through the entity pipeline and checks what the mod changes: overall
 * scale, the grounding lift and the name-tag height. It also checks per-part scales with limbs
 * kept attached, a held item with no shear and the preview tint. The game starts once with consent
 * declined and the player joined. All tests edit the client's one live config, so neutral puts it
 * back to enabled, unscaled and standing before each test.
 */
package brinerix.scalings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import standin.game.Game;

import brinerix.scalings.config.BackendConsent;
import brinerix.scalings.config.ScalingsConfig;
import brinerix.scalings.scale.PlayerScaling;
import brinerix.scalings.scale.ScalingRenderState;

/**
 * The player renderer's own scale is 0.9375, and the pose it draws from is flipped on Y.
 */
class RenderTest extends GameTestSupport {
  private static final float RENDERER = 0.9375F;
  private static final float EPSILON = 1.0E-4F;
  private static ScalingsConfig config;

  @TempDir
  static Path dir;

  @BeforeAll
  static void start() throws Exception {
    startGame(dir, BackendConsent.DECLINED);
    type("join");
    // The client's live config, so edits here show on the next render without saving.
    config = ScalingsClient.config();
  }

  @BeforeEach
  void neutral() {
    config.enabled = true;
    config.resetScales();
    Minecraft.getInstance().player.crouching = false;
  }

  @Test
  void localPlayerIsScaledGroundedAndItsNameTagRaised() {
    config.globalY = 150;
    config.partScale[PlayerScaling.index(PlayerScaling.RIGHT_LEG, 1)] = 120;
    config.partScale[PlayerScaling.index(PlayerScaling.LEFT_LEG, 1)] = 120;
    Game.Rendered rendered = game.render(Minecraft.getInstance().player);
    Matrix4f pose = rendered.collector().entityPose();
    assertEquals(RENDERER * 1.5F, pose.getScale(new Vector3f()).y, EPSILON);
    assertEquals(RENDERER, pose.getScale(new Vector3f()).x, EPSILON);
    // 0.2 is the legs' extra Y (120 less 100 percent) and 1.5 the global Y, so lift = 1.5 x 0.75 x
    // 0.2 = 0.225.
    float lift = 1.5F * 0.75F * 0.2F;
    // m31 is the pose's Y translation, so the 0.225 lift appears multiplied by the renderer scale:
    // 0.9375 x 0.225.
    assertEquals(RENDERER * lift, pose.m31(), EPSILON);
    // 1.8 is the height with scaling off (see below): 1.8 x 1.5 = 2.7, plus the 0.225 lift, gives
    // 2.925.
    assertEquals(1.8 * 1.5 + lift, rendered.state().nameTagAttachment.y(), EPSILON);

    config.enabled = false;
    rendered = game.render(Minecraft.getInstance().player);
    assertEquals(new Vector3f(RENDERER), rendered.collector().entityPose().getScale(new Vector3f()));
    // With scaling off, no lift is applied, so the translation is exactly zero.
    assertEquals(0.0F, rendered.collector().entityPose().m31());
    assertEquals(1.8, rendered.state().nameTagAttachment.y(), EPSILON);
  }

  @Test
  void bodyPartsAreScaledAndLimbsStayAttached() {
    config.partScale[PlayerScaling.index(PlayerScaling.BODY, 1)] = 150;
    Map<String, ModelPart> parts = parts(game.render(Minecraft.getInstance().player).collector());
    assertEquals(1.5F, parts.get("body").yScale);
    // With only the body's Y at 150, the legs still sit at y 18 and the arms at 2.
    assertEquals(18.0F, parts.get("right_leg").y, EPSILON);
    assertEquals(18.0F, parts.get("left_leg").y, EPSILON);
    assertEquals(2.0F, parts.get("right_arm").y, EPSILON);

    Minecraft.getInstance().player.crouching = true;
    parts = parts(game.render(Minecraft.getInstance().player).collector());
    // Crouching, the body and head offsets 3.2 and 4.2 grow by the body's 1.5 to 4.8 and 6.3. The
    // arms follow the body down to 2 + 4.8 = 6.8, and the right leg lies at 12.2 + 6.0 = 18.2
    // while the left leg's z is 4 x 1.5 = 6.
    assertEquals(3.2F * 1.5F, parts.get("body").y, EPSILON);
    assertEquals(4.2F * 1.5F, parts.get("head").y, EPSILON);
    assertEquals(2.0F + 3.2F * 1.5F, parts.get("left_arm").y, EPSILON);
    assertEquals(12.2F + 6.0F, parts.get("right_leg").y, EPSILON);
    assertEquals(4.0F * 1.5F, parts.get("left_leg").z, EPSILON);
  }

  @Test
  void heldItemIsNotSkewed() {
    config.globalY = 150;
    config.globalZ = 50;
    config.partScale[PlayerScaling.index(PlayerScaling.RIGHT_ARM, 0)] = 200;
    Matrix4f item = game.render(Minecraft.getInstance().player).collector().items().getFirst();
    // Columns 0 to 2 of the item matrix are its transformed X, Y and Z axes.
    Vector3f x = item.getColumn(0, new Vector3f());
    Vector3f y = item.getColumn(1, new Vector3f());
    Vector3f z = item.getColumn(2, new Vector3f());
    // The item keeps the renderer's scale and the pose's volume: global 1 x 1.5 x 0.5, arm X 2.
    assertEquals(RENDERER * (float) Math.cbrt(1.5), x.length(), 1.0E-3F);
    // Equal column lengths and zero dot products mean the matrix is one uniform scale times a
    // rotation, with no shear from the uneven global axes.
    assertEquals(x.length(), y.length(), 1.0E-3F);
    assertEquals(x.length(), z.length(), 1.0E-3F);
    assertEquals(0.0F, x.dot(y), 1.0E-3F);
    assertEquals(0.0F, y.dot(z), 1.0E-3F);
  }

  @Test
  void previewTintColoursThePartAndItsOuterLayer() {
    // As the assertions require, tint -1 changes no colour, HEAD changes only head and hat, and -2
    // changes every part.
    Map<String, Integer> plain = colours(-1);
    Map<String, Integer> head = colours(PlayerScaling.HEAD);
    for (String name : plain.keySet()) {
      if (name.equals("head") || name.equals("hat")) assertNotEquals(plain.get(name), head.get(name));
      else assertEquals(plain.get(name), head.get(name), name);
    }
    Map<String, Integer> all = colours(-2);
    for (String name : plain.keySet()) assertNotEquals(plain.get(name), all.get(name), name);
    // Rendering without tint again after the tinted passes shows the tint flag does not stay set
    // on the shared ModelPart objects.
    assertEquals(plain, colours(-1));
  }

  private static Map<String, Integer> colours(final int tint) {
    // The state comes from an ordinary render; it is then submitted again, tint set, into a fresh
    // pose stack and collector so that only this pass's parts are recorded.
    AvatarRenderState state = game.render(Minecraft.getInstance().player).state();
    ((ScalingRenderState) state).scalings$setPreviewTint(tint);
    SubmitNodeCollector collector = new SubmitNodeCollector();
    Minecraft.getInstance().getEntityRenderDispatcher().submit(state, new PoseStack(), collector);
    Map<String, Integer> colours = new HashMap<>();
    // Keyed by part name, so a name submitted twice keeps its last colour.
    collector.parts().forEach(part -> colours.put(part.part().name(), part.color()));
    return colours;
  }

  private static Map<String, ModelPart> parts(final SubmitNodeCollector collector) {
    Map<String, ModelPart> parts = new HashMap<>();
    // Same name keying as colours; the ModelPart objects themselves are kept, so their offsets and
    // scales can be read after rendering.
    collector.parts().forEach(part -> parts.put(part.part().name(), part.part()));
    return parts;
  }
}

/*
 * After vanilla poses a humanoid model, this mixin applies the render state's per-part scales to
 * the six main parts. It then moves the limbs so they stay attached to the resized body. It also
 * marks which parts the preview tint highlights. Tint flags are written on every call, before the
 * neutral check, so clearing the selection also clears the flags. The scaling and offsets are
 * added to the positions setupAnim has just produced, so they must run at TAIL.
 */
package brinerix.scalings.mixin.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import brinerix.scalings.scale.PlayerScaling;
import brinerix.scalings.scale.ScalingRenderState;
import brinerix.scalings.scale.TintedModelPart;

@Mixin(HumanoidModel.class)
public abstract class HumanoidModelMixin {
  @Shadow
  public ModelPart head;
  @Shadow
  public ModelPart body;
  @Shadow
  public ModelPart rightArm;
  @Shadow
  public ModelPart leftArm;
  @Shadow
  public ModelPart rightLeg;
  @Shadow
  public ModelPart leftLeg;

  @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/HumanoidRenderState;)V", at = @At("TAIL"))
  private void scalings$scaleParts(HumanoidRenderState state, CallbackInfo ci) {
    ScalingRenderState renderState = (ScalingRenderState)state;
    scalings$setPreviewTint(renderState.scalings$previewTint());
    float[] parts = renderState.scalings$partScales();
    // Every one of the eighteen values must be exactly 1 to skip. Otherwise all six parts are
    // rescaled, even if only one value changed.
    boolean neutral = true;
    for (float part : parts) {
      neutral &= part == 1.0F;
    }
    if (neutral) {
      return;
    }

    scalings$set(head, parts, PlayerScaling.HEAD);
    scalings$set(body, parts, PlayerScaling.BODY);
    scalings$set(rightArm, parts, PlayerScaling.RIGHT_ARM);
    scalings$set(leftArm, parts, PlayerScaling.LEFT_ARM);
    scalings$set(rightLeg, parts, PlayerScaling.RIGHT_LEG);
    scalings$set(leftLeg, parts, PlayerScaling.LEFT_LEG);

    // Shift limbs so they stay attached to the scaled body.
    float bodyX = parts[PlayerScaling.index(PlayerScaling.BODY, 0)];
    float bodyY = parts[PlayerScaling.index(PlayerScaling.BODY, 1)];
    // The arm is lowered by twice its height scale minus one. For example, an arm height of 1.5
    // adds 1 unit, and an arm height of 1 adds nothing.
    rightArm.y += 2.0F * parts[PlayerScaling.index(PlayerScaling.RIGHT_ARM, 1)] - 2.0F;
    leftArm.y += 2.0F * parts[PlayerScaling.index(PlayerScaling.LEFT_ARM, 1)] - 2.0F;
    // Both arm terms are zero at neutral scales. For example, body width 1.5 with arm width 1
    // gives -2 for the right arm and +2 for the left, moving both out to the wider shoulders.
    rightArm.x += 5.0F - 4.0F * bodyX - parts[PlayerScaling.index(PlayerScaling.RIGHT_ARM, 0)];
    leftArm.x += 4.0F * bodyX + parts[PlayerScaling.index(PlayerScaling.LEFT_ARM, 0)] - 5.0F;
    // Legs follow the body width in proportion to their 1.9-unit side offset.
    rightLeg.x += -1.9F * (bodyX - 1.0F);
    leftLeg.x += 1.9F * (bodyX - 1.0F);
    // Model y grows downward, so a body height of 1.5 moves both legs down by 6 units, half of the
    // 12-unit body.
    rightLeg.y += 12.0F * (bodyY - 1.0F);
    leftLeg.y += 12.0F * (bodyY - 1.0F);
    // Crouch corrections scale with the body's height change and vanish at height 1.
    if (state.isCrouching) {
      float crouchHeightOffset = bodyY - 1.0F;
      body.y += 3.2F * crouchHeightOffset;
      head.y += 4.2F * crouchHeightOffset;
      rightArm.y += 3.2F * crouchHeightOffset;
      leftArm.y += 3.2F * crouchHeightOffset;
      rightLeg.z += 4.0F * crouchHeightOffset;
      leftLeg.z += 4.0F * crouchHeightOffset;
    }
  }

  @Unique
  private void scalings$setPreviewTint(int selectedPart) {
    scalings$setTint(head, selectedPart, PlayerScaling.HEAD);
    scalings$setTint(body, selectedPart, PlayerScaling.BODY);
    scalings$setTint(rightArm, selectedPart, PlayerScaling.RIGHT_ARM);
    scalings$setTint(leftArm, selectedPart, PlayerScaling.LEFT_ARM);
    scalings$setTint(rightLeg, selectedPart, PlayerScaling.RIGHT_LEG);
    scalings$setTint(leftLeg, selectedPart, PlayerScaling.LEFT_LEG);
    // Player overlay layers take the same tint as the part they cover. The cast through Object is
    // needed because the mixin class is unrelated to PlayerModel at compile time.
    if ((Object)this instanceof PlayerModel player) {
      scalings$setTint(player.hat, selectedPart, PlayerScaling.HEAD);
      scalings$setTint(player.jacket, selectedPart, PlayerScaling.BODY);
      scalings$setTint(player.rightSleeve, selectedPart, PlayerScaling.RIGHT_ARM);
      scalings$setTint(player.leftSleeve, selectedPart, PlayerScaling.LEFT_ARM);
      scalings$setTint(player.rightPants, selectedPart, PlayerScaling.RIGHT_LEG);
      scalings$setTint(player.leftPants, selectedPart, PlayerScaling.LEFT_LEG);
    }
  }

  // A selected part of -2 tints every part.
  @Unique
  private static void scalings$setTint(ModelPart part, int selectedPart, int partIndex) {
    ((TintedModelPart)part).scalings$setTinted(selectedPart == -2 || selectedPart == partIndex);
  }

  @Unique
  private static void scalings$set(ModelPart part, float[] parts, int partIndex) {
    // Axes 0, 1 and 2 of the part's slot in the flat array become its x, y and z scale.
    part.xScale = parts[PlayerScaling.index(partIndex, 0)];
    part.yScale = parts[PlayerScaling.index(partIndex, 1)];
    part.zScale = parts[PlayerScaling.index(partIndex, 2)];
  }
}

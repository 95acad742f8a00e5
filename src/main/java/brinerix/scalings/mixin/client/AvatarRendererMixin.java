/*
 * Carries a player's resolved scaling from the entity into its render state, then applies it to
 * the pose. The extractRenderState hook runs first. It stores the global and per-part scales and
 * lifts the name tag for scaled players. The later scale hook reads those stored values back,
 * shifts the model down by the foot grounding offset and applies the global axis scale.
 */
package brinerix.scalings.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import brinerix.scalings.scale.PlayerScaling;
import brinerix.scalings.scale.ScalingRenderState;

@Mixin(AvatarRenderer.class)
public abstract class AvatarRendererMixin {
  @Inject(
          method = "extractRenderState(Lnet/minecraft/world/entity/Avatar;Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;F)V",
          at = @At("TAIL")
  )
  private void scalings$extractScale(Avatar player, AvatarRenderState state, float partialTick, CallbackInfo ci) {
    PlayerScaling.Scale scale = PlayerScaling.resolve(player);
    // The cast relies on ScalingRenderStateMixin, which adds ScalingRenderState to every
    // living-entity render state.
    ScalingRenderState renderState = (ScalingRenderState)state;
    // The part scales are copied into the state's own array, so the state keeps its values even if
    // the resolved array changes later.
    renderState.scalings$setScale(scale.gx(), scale.gy(), scale.gz(), scale.parts());
    Vec3 nameTagAttachment = state.nameTagAttachment;
    // Move the name tag to the scaled head height when the player is scaled.
    if (!scale.isNeutral() && nameTagAttachment != null) {
      state.nameTagAttachment = new Vec3(
              nameTagAttachment.x(),
              PlayerScaling.scaledHeadHeight(player, nameTagAttachment.y()),
              nameTagAttachment.z()
      );
    }
  }

  @Inject(
          method = "scale(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;)V",
          at = @At("TAIL")
  )
  private void scalings$applyGlobalScale(AvatarRenderState state, PoseStack poseStack, CallbackInfo ci) {
    ScalingRenderState renderState = (ScalingRenderState)state;
    float x = renderState.scalings$scaleX();
    float y = renderState.scalings$scaleY();
    float z = renderState.scalings$scaleZ();
    float[] parts = renderState.scalings$partScales();
    // The translation is pushed before the scale, so the offset is in unscaled units and is not
    // multiplied by the axis scales.
    float grounding = PlayerScaling.footGroundingOffset(y, parts);
    if (grounding != 0.0F) {
      poseStack.translate(0.0F, -grounding, 0.0F);
    }
    // Exactly neutral scales skip the extra matrix multiply.
    if (x != 1.0F || y != 1.0F || z != 1.0F) {
      poseStack.scale(x, y, z);
    }
  }
}

package brinerix.scalings.mixin.client;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import brinerix.scalings.scale.TintedModelPart;

/**
 * Gives every ModelPart the tint switch that HumanoidModelMixin sets for the preview.
 */
@Mixin(ModelPart.class)
public abstract class ModelPartMixin implements TintedModelPart {
  @Unique
  private boolean scalings$tinted;

  @Override
  public void scalings$setTinted(boolean tinted) {
    this.scalings$tinted = tinted;
  }

  /**
   * While tinted, the part is drawn in the part picker's selection colour instead of the colour it
   * was called with.
   */
  @ModifyVariable(
          method = "render(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;III)V",
          at = @At("HEAD"),
          ordinal = 2,
          argsOnly = true
  )
  private int scalings$tint(int color) {
    return this.scalings$tinted ? 0xFFF5C2E7 : color;
  }
}

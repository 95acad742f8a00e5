/*
 * Adds scaling storage to every living-entity render state: a global x, y and z scale, eighteen
 * per-part scales and a preview tint selection. All the scales start at 1. AvatarRendererMixin
 * fills them during extraction, and the model and held-item mixins read them later in the same
 * frame.
 */
package brinerix.scalings.mixin.client;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

import brinerix.scalings.scale.ScalingRenderState;

@Mixin(LivingEntityRenderState.class)
public final class ScalingRenderStateMixin implements ScalingRenderState {
  @Unique
  private float scalings$scaleX = 1.0F;
  @Unique
  private float scalings$scaleY = 1.0F;
  @Unique
  private float scalings$scaleZ = 1.0F;
  @Unique
  private int scalings$previewTint = -1;
  /**
   * The eighteen slots cover six parts with three axes each, matching how HumanoidModelMixin reads
   * them.
   */
  @Unique
  private final float[] scalings$partScales = {1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F};

  @Override
  public float scalings$scaleX() {
    return this.scalings$scaleX;
  }

  @Override
  public float scalings$scaleY() {
    return this.scalings$scaleY;
  }

  @Override
  public float scalings$scaleZ() {
    return this.scalings$scaleZ;
  }

  @Override
  public float[] scalings$partScales() {
    // Returns the live array rather than a copy, so any caller that writes to it changes the
    // stored state.
    return this.scalings$partScales;
  }

  @Override
  public int scalings$previewTint() {
    return this.scalings$previewTint;
  }

  @Override
  public void scalings$setPreviewTint(int part) {
    this.scalings$previewTint = part;
  }

  @Override
  public void scalings$setScale(float x, float y, float z, float[] parts) {
    this.scalings$scaleX = x;
    this.scalings$scaleY = y;
    this.scalings$scaleZ = z;
    // Copies exactly eighteen values into the existing array, so the source must hold at least
    // that many and the field itself is never replaced.
    System.arraycopy(parts, 0, this.scalings$partScales, 0, this.scalings$partScales.length);
  }
}

/*
 * Removes skew from a held item's pose when its holder is scaled. Just before the item state is
 * submitted, the current pose matrix is split into three pieces: its translation, its nearest
 * rotation found by scalings$polarRotation, and one uniform scale. The matrix is rebuilt from
 * those pieces, and the normal matrix is set to the same rotation. Players whose global scale and
 * holding-arm scales are all exactly 1 keep the untouched pose.
 */
package brinerix.scalings.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import brinerix.scalings.scale.PlayerScaling;
import brinerix.scalings.scale.ScalingRenderState;

@Mixin(ItemInHandLayer.class)
public final class HeldItemMixin {
  @Inject(
          method = "submitArmWithItem",
          at = @At(
                  value = "INVOKE",
                  target = "Lnet/minecraft/client/renderer/item/ItemStackRenderState;submit(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;III)V"
          )
  )
  private void scalings$undistortHeldItem(
          ArmedEntityRenderState state,
          ItemStackRenderState itemState,
          ItemStack stack,
          HumanoidArm arm,
          PoseStack poseStack,
          SubmitNodeCollector collector,
          int light,
          CallbackInfo ci
  ) {
    // Replace the possibly non-uniformly scaled pose with its nearest rotation and the average scale,
    // so the held item is not skewed.
    if (!(state instanceof ScalingRenderState scaling)) {
      // Render states without the scaling interface keep the normal item pose.
      return;
    }

    float scaleX = scaling.scalings$scaleX();
    float scaleY = scaling.scalings$scaleY();
    float scaleZ = scaling.scalings$scaleZ();
    float[] parts = scaling.scalings$partScales();
    // Only the arm holding this item matters for the skip check; the other arm's scales are
    // ignored.
    int armPartIndex = arm == HumanoidArm.RIGHT ? PlayerScaling.RIGHT_ARM : PlayerScaling.LEFT_ARM;
    if (scaleX == 1.0F && scaleY == 1.0F && scaleZ == 1.0F
            && parts[PlayerScaling.index(armPartIndex, 0)] == 1.0F
            && parts[PlayerScaling.index(armPartIndex, 1)] == 1.0F
            && parts[PlayerScaling.index(armPartIndex, 2)] == 1.0F) {
      return;
    }

    PoseStack.Pose pose = poseStack.last();
    Matrix4f transform = pose.pose();
    // The pose's own volume scale, e.g. axis scales 1, 2 and 4 give 2, so the renderer's, the
    // global and the arm's part scales all stay in it.
    float uniformScale = (float) Math.cbrt(transform.determinant3x3());
    // The translation is read before translationRotateScale overwrites the matrix.
    Vector3f translation = transform.getTranslation(new Vector3f());
    Matrix3f undistortedOrientation = new Matrix3f(transform);
    scalings$polarRotation(undistortedOrientation);
    // setFromNormalized expects an orthonormal matrix, which the polar iteration approximates.
    Quaternionf undistortedRotation = new Quaternionf().setFromNormalized(undistortedOrientation);
    // This overwrites the whole matrix; earlier scales remain only through the uniform scale.
    transform.translationRotateScale(translation, undistortedRotation, uniformScale);
    // The normal matrix becomes a pure rotation, so lighting normals carry no scale.
    pose.normal().rotation(undistortedRotation);
  }

  // Approximates the rotation part of the matrix by repeatedly averaging it with its inverse transpose.
  @Unique
  private static void scalings$polarRotation(Matrix3f matrix) {
    Matrix3f inverseTranspose = new Matrix3f();
    // Six fixed rounds are used, with no convergence test. For example, diagonal scales 1, 2 and 4
    // become 1, 1.25 and 2.125 after one round, and about 1, 1.025 and 1.30 after two. They reach
    // roughly 1, 1.0003 and 1.03 after three, leaving a near-identity rotation well before the
    // sixth.
    for (int i = 0; i < 6; i++) {
      matrix.invert(inverseTranspose).transpose();
      matrix.m00 = 0.5F * (matrix.m00 + inverseTranspose.m00);
      matrix.m01 = 0.5F * (matrix.m01 + inverseTranspose.m01);
      matrix.m02 = 0.5F * (matrix.m02 + inverseTranspose.m02);
      matrix.m10 = 0.5F * (matrix.m10 + inverseTranspose.m10);
      matrix.m11 = 0.5F * (matrix.m11 + inverseTranspose.m11);
      matrix.m12 = 0.5F * (matrix.m12 + inverseTranspose.m12);
      matrix.m20 = 0.5F * (matrix.m20 + inverseTranspose.m20);
      matrix.m21 = 0.5F * (matrix.m21 + inverseTranspose.m21);
      matrix.m22 = 0.5F * (matrix.m22 + inverseTranspose.m22);
    }
  }
}

package brinerix.scalings.scale;

/**
 * Accessors a render state uses to carry the per-axis scale, part multipliers and an ARGB preview
 * tint.
 */
public interface ScalingRenderState {
  float scalings$scaleX();
  float scalings$scaleY();
  float scalings$scaleZ();
  float[] scalings$partScales();
  int scalings$previewTint();
  void scalings$setScale(float x, float y, float z, float[] parts);
  void scalings$setPreviewTint(int argb);
}

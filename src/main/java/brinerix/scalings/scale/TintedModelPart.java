package brinerix.scalings.scale;

/**
 * A single setter that switches tinting on or off for a model part.
 */
public interface TintedModelPart {
  void scalings$setTinted(boolean tinted);
}

/*
 * Converts percentage scale settings into float multipliers: three global axes plus eighteen
 * per-part values stored at part*3+axis. The local player's scale comes straight from the config.
 * Another player is scaled only when a connection exists, their UUID is version 4, they appear in
 * the player info and the backend holds a cached scale; that cached scale is then clamped. Any
 * other case yields NEUTRAL, where every multiplier is 1. scaledHeadHeight uses the resolved scale
 * to adjust a base head height.
 */
package brinerix.scalings.scale;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Avatar;

import brinerix.scalings.ScalingsClient;
import brinerix.scalings.config.ScalingsConfig;

public final class PlayerScaling {
  public static final int HEAD = 0;
  public static final int BODY = 1;
  public static final int RIGHT_ARM = 2;
  public static final int LEFT_ARM = 3;
  public static final int RIGHT_LEG = 4;
  public static final int LEFT_LEG = 5;
  public static final int PART_COUNT = 6;
  /**
   * Limits are percentages and the clamps divide them by 100, so global axes stay in 0.1 to 1.5
   * and parts in 0.1 to 2.0.
   */
  public static final int MIN_SCALE = 10;
  public static final int MAX_GLOBAL = 150;
  public static final int MAX_PART = 200;
  public static final float LEG_LENGTH_BLOCKS = 0.75F;

  public static final Scale NEUTRAL = new Scale(1.0F, 1.0F, 1.0F, neutralParts());
  public static final String[] PART_NAMES = {
      "Head", "Body", "Right Arm", "Left Arm", "Right Leg", "Left Leg"
  };

  private PlayerScaling() {
  }

  /**
   * Axis runs 0 to 2 (x, y, z); for example LEFT_LEG (5) on axis 1 gives slot 16.
   */
  public static int index(final int part, final int axis) {
    return part * 3 + axis;
  }

  public static float partMultiplier(final ScalingsConfig config, final int part, final int axis) {
    return config.partScale[index(part, axis)] / 100.0F;
  }

  /**
   * A disabled config returns the shared NEUTRAL; enabled values are divided by 100 but not
   * clamped, unlike the remote path in resolve.
   */
  public static Scale fromConfig(final ScalingsConfig config) {
    if (!config.enabled) {
      return NEUTRAL;
    }
    float[] parts = new float[PART_COUNT * 3];
    for (int part = 0; part < PART_COUNT; part++) {
      for (int axis = 0; axis < 3; axis++) {
        parts[index(part, axis)] = partMultiplier(config, part, axis);
      }
    }
    return new Scale(config.globalX / 100.0F, config.globalY / 100.0F, config.globalZ / 100.0F, parts);
  }

  public static Scale resolve(final Avatar player) {
    final Minecraft minecraft = Minecraft.getInstance();
    if (player == minecraft.player) {
      return fromConfig(ScalingsClient.config());
    }
    // Remote scaling only applies to version-4 UUIDs that are listed in the
    // connection's player info.
    if (minecraft.getConnection() == null
        || player.getUUID().version() != 4
        || minecraft.getConnection().getPlayerInfo(player.getUUID()) == null) {
      return NEUTRAL;
    }
    Scale cached = ScalingsClient.backend().cachedScale(player.getUUID());
    if (cached == null) {
      return NEUTRAL;
    }
    // A null or wrongly sized parts array falls back to all ones; the clone keeps the clamping
    // below from writing into the cached array.
    float[] parts = cached.parts() != null && cached.parts().length == PART_COUNT * 3
        ? cached.parts().clone() : neutralParts();
    for (int item = 0; item < parts.length; item++) {
      parts[item] = clampPart(parts[item]);
    }
    return new Scale(
        clampGlobal(cached.gx()),
        clampGlobal(cached.gy()),
        clampGlobal(cached.gz()),
        parts
    );
  }

  /**
   * Uses the taller leg's Y multiplier; for example globalY 1, legs 1.5 and body 1.0 give 1 * 0.75
   * * 0.5 = 0.375 blocks.
   */
  public static float footGroundingOffset(final float globalY, final float[] parts) {
    float leg = Math.max(parts[index(RIGHT_LEG, 1)], parts[index(LEFT_LEG, 1)]);
    float body = parts[index(BODY, 1)];
    return globalY * LEG_LENGTH_BLOCKS * (leg - 1.0F + (body - 1.0F));
  }

  /**
   * With base 1.62, gy 1, head Y 1.2 and legs and body at 1, the result is 1.62 + 0.1 + 0 = 1.72.
   */
  public static double scaledHeadHeight(final Avatar player, final double base) {
    Scale scale = resolve(player);
    if (scale.isNeutral()) {
      return base;
    }
    float head = scale.parts()[index(HEAD, 1)];
    return base * scale.gy()
        + 0.5 * (head - 1.0F) * scale.gy()
        + footGroundingOffset(scale.gy(), scale.parts());
  }

  public static float clampGlobal(final float scale) {
    return Math.max(MIN_SCALE / 100.0F, Math.min(MAX_GLOBAL / 100.0F, scale));
  }

  public static float clampPart(final float scale) {
    return Math.max(MIN_SCALE / 100.0F, Math.min(MAX_PART / 100.0F, scale));
  }

  private static float[] neutralParts() {
    float[] parts = new float[PART_COUNT * 3];
    Arrays.fill(parts, 1.0F);
    return parts;
  }

  /**
   * isNeutral compares exactly against 1.0, so any value that differs only slightly still counts
   * as scaled.
   */
  public record Scale(float gx, float gy, float gz, float[] parts) {
    public boolean isNeutral() {
      if (gx != 1.0F || gy != 1.0F || gz != 1.0F) {
        return false;
      }
      for (float value : parts) {
        if (value != 1.0F) {
          return false;
        }
      }
      return true;
    }
  }

}

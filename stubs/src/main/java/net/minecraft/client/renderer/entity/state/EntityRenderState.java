// Stand-in for the game's entity render state.
package net.minecraft.client.renderer.entity.state;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * Holds far fewer fields than the game's render state.
 */
public class EntityRenderState {
    public Vec3 nameTagAttachment;
    public float boundingBoxWidth;
    public float boundingBoxHeight;
    public int outlineColor;
    public final List<Object> shadowPieces = new ArrayList<>();
}

// Stand-in for the game's entity renderer: createRenderState fills a new state through
// extractRenderState; submit draws it into the collector.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.phys.Vec3;

/**
 * Box size is fixed, 0.6 wide, 1.8 tall or 1.5 crouching; the game reads the entity's dimensions.
 */
public abstract class EntityRenderer<T extends Avatar, S extends EntityRenderState> {
    public abstract S createRenderState();

    public final S createRenderState(T entity, float partialTick) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTick);
        return state;
    }

    public void extractRenderState(T entity, S state, float partialTick) {
        state.boundingBoxWidth = 0.6F;
        state.boundingBoxHeight = entity.crouching ? 1.5F : 1.8F;
        state.nameTagAttachment = new Vec3(0.0, state.boundingBoxHeight, 0.0);
    }

    public abstract void submit(S state, PoseStack poseStack, SubmitNodeCollector collector);
}

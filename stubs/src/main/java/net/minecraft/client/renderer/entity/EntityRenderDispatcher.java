// Stand-in for the game's renderer registry: every entity here is a player, drawn by the one
// AvatarRenderer.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Avatar;

public final class EntityRenderDispatcher {
    private final AvatarRenderer avatarRenderer = new AvatarRenderer();

    public <T extends Avatar> EntityRenderer<? super T, ?> getRenderer(T entity) {
        return avatarRenderer;
    }

    public void submit(EntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector) {
        avatarRenderer.submit((AvatarRenderState) state, poseStack, collector);
    }
}

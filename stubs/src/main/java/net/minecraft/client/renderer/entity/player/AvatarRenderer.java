// Stand-in for the game's player renderer, with the living-entity submit: body turn, flip, scale (the
// player's own 0.9375), lift, setupAnim, the model parts, then the held-item layer.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Pose;
import org.joml.Quaternionf;

public class AvatarRenderer extends EntityRenderer<Avatar, AvatarRenderState> {
    private final PlayerModel model = new PlayerModel();
    private final ItemInHandLayer itemInHandLayer = new ItemInHandLayer(model);

    @Override
    public AvatarRenderState createRenderState() {
        return new AvatarRenderState();
    }

    @Override
    public void extractRenderState(Avatar player, AvatarRenderState state, float partialTick) {
        super.extractRenderState(player, state, partialTick);
        state.id = player.getUUID();
        state.isCrouching = player.crouching;
        state.pose = player.crouching ? Pose.CROUCHING : Pose.STANDING;
        state.rightHandItemStack = player.getMainHandItem();
    }

    protected void scale(AvatarRenderState state, PoseStack poseStack) {
        poseStack.scale(0.9375F, 0.9375F, 0.9375F);
    }

    @Override
    public void submit(AvatarRenderState state, PoseStack poseStack, SubmitNodeCollector collector) {
        poseStack.pushPose();
        // Unlike the game's living-entity renderer, state.scale is never applied before this turn.
        poseStack.mulPose(new Quaternionf().rotationY((float) Math.toRadians(180.0F - state.bodyRot)));
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        scale(state, poseStack);
        collector.setEntityPose(poseStack.last().pose());
        poseStack.translate(0.0F, -1.501F, 0.0F);
        model.setupAnim(state);
        // Light is fixed at full brightness here, where the game passes the state's packed light.
        model.renderToBuffer(poseStack, collector, 0xF000F0, 0, -1);
        itemInHandLayer.submit(poseStack, collector, 0xF000F0, state);
        poseStack.popPose();
    }
}

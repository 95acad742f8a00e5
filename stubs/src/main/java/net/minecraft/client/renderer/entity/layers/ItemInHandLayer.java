// Stand-in for the game's held-item layer: the item is placed at the right hand and submitted.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import org.joml.Quaternionf;

/**
 * Submits only the right hand's item, where the game's layer submits the items of both hands.
 */
public class ItemInHandLayer {
    private final HumanoidModel<?> model;

    public ItemInHandLayer(HumanoidModel<?> model) {
        this.model = model;
    }

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, ArmedEntityRenderState state) {
        submitArmWithItem(state, state.rightHandItemState, state.rightHandItemStack, HumanoidArm.RIGHT, poseStack, collector, light);
    }

    protected void submitArmWithItem(ArmedEntityRenderState state, ItemStackRenderState itemState, ItemStack stack,
            HumanoidArm arm, PoseStack poseStack, SubmitNodeCollector collector, int light) {
        if (stack.isEmpty()) return;
        poseStack.pushPose();
        model.translateToHand(arm, poseStack);
        poseStack.mulPose(new Quaternionf().rotationX((float) Math.toRadians(-90.0)).rotateY((float) Math.PI));
        poseStack.translate(arm == HumanoidArm.LEFT ? -0.0625F : 0.0625F, 0.125F, -0.625F);
        itemState.submit(poseStack, collector, light, 0, 0);
        poseStack.popPose();
    }
}

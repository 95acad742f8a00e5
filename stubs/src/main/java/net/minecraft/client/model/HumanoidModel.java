// Stand-in for the game's humanoid model: each frame setupAnim puts the parts back in the default
// pose and adds the crouch offsets.
package net.minecraft.client.model;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.HumanoidArm;

public class HumanoidModel<T extends HumanoidRenderState> {
    public ModelPart head = new ModelPart("head", 0xFFE0B090, -4, -8, -4, 4, 0, 4);
    public ModelPart body = new ModelPart("body", 0xFF4080C0, -4, 0, -2, 4, 12, 2);
    public ModelPart rightArm = new ModelPart("right_arm", 0xFFD0A080, -3, -2, -2, 1, 10, 2);
    public ModelPart leftArm = new ModelPart("left_arm", 0xFFD0A080, -1, -2, -2, 3, 10, 2);
    public ModelPart rightLeg = new ModelPart("right_leg", 0xFF303080, -2, 0, -2, 2, 12, 2);
    public ModelPart leftLeg = new ModelPart("left_leg", 0xFF303080, -2, 0, -2, 2, 12, 2);

    /**
     * Unlike the game's model, head turn, walking swing and arm poses from the state are not
     * applied.
     */
    public void setupAnim(T state) {
        head.resetPose(0.0F, 0.0F, 0.0F);
        body.resetPose(0.0F, 0.0F, 0.0F);
        rightArm.resetPose(-5.0F, 2.0F, 0.0F);
        leftArm.resetPose(5.0F, 2.0F, 0.0F);
        rightLeg.resetPose(-1.9F, 12.0F, 0.0F);
        leftLeg.resetPose(1.9F, 12.0F, 0.0F);
        if (state.isCrouching) {
            body.xRot = 0.5F;
            rightArm.xRot += 0.4F;
            leftArm.xRot += 0.4F;
            rightLeg.z += 4.0F;
            leftLeg.z += 4.0F;
            rightLeg.y += 0.2F;
            leftLeg.y += 0.2F;
            head.y += 4.2F;
            body.y += 3.2F;
            leftArm.y += 3.2F;
            rightArm.y += 3.2F;
        }
    }

    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, int color) {
        for (ModelPart part : List.of(head, body, rightArm, leftArm, rightLeg, leftLeg)) part.render(poseStack, buffer, light, overlay, color);
    }

    public void translateToHand(HumanoidArm arm, PoseStack poseStack) {
        (arm == HumanoidArm.RIGHT ? rightArm : leftArm).translateAndRotate(poseStack);
    }
}

// Stand-in for the game's model part: a pivot, rotation and scale, one box in pixels and child
// parts; render submits the box with the colour it is called with, times the part's own colour.
package net.minecraft.client.model.geom;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import org.joml.Quaternionf;

public class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    private final String name;
    private final float[] box;
    private final int baseColor;
    private final List<ModelPart> children = new ArrayList<>();

    public ModelPart(String name, int baseColor, float... box) {
        this.name = name;
        this.baseColor = baseColor;
        this.box = box;
    }

    public String name() {
        return name;
    }

    /**
     * min x, y, z then max x, y, z, in pixels around the pivot.
     */
    public float[] box() {
        return box;
    }

    public ModelPart addChild(ModelPart child) {
        children.add(child);
        return child;
    }

    public void resetPose(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        xRot = yRot = zRot = 0.0F;
        xScale = yScale = zScale = 1.0F;
        for (ModelPart child : children) child.resetPose(0.0F, 0.0F, 0.0F);
    }

    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F) poseStack.scale(xScale, yScale, zScale);
    }

    public void render(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, int color) {
        poseStack.pushPose();
        translateAndRotate(poseStack);
        buffer.addPart(this, poseStack.last().pose(), multiply(color, baseColor));
        for (ModelPart child : children) child.render(poseStack, buffer, light, overlay, color);
        poseStack.popPose();
    }

    private static int multiply(int a, int b) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            result |= ((a >>> shift & 0xFF) * (b >>> shift & 0xFF) / 255) << shift;
        }
        return result;
    }
}

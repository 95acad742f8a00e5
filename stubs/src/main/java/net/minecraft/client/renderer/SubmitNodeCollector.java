// Stand-in for the game's render submission collector: it records what was submitted (model
// part transforms and colours, the held item's pose) instead of drawing it.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import org.joml.Matrix4f;

public final class SubmitNodeCollector implements VertexConsumer {
    private final List<Part> parts = new ArrayList<>();
    private final List<Matrix4f> items = new ArrayList<>();
    private Matrix4f entityPose;

    @Override
    public void addPart(ModelPart part, Matrix4f pose, int color) {
        parts.add(new Part(part, new Matrix4f(pose), color));
    }

    public void addItem(Matrix4f pose) {
        items.add(new Matrix4f(pose));
    }

    public void setEntityPose(Matrix4f pose) {
        entityPose = new Matrix4f(pose);
    }

    public List<Part> parts() {
        return parts;
    }

    public List<Matrix4f> items() {
        return items;
    }

    /**
     * The entity's pose right after the renderer's scale step, where the model is drawn from.
     */
    public Matrix4f entityPose() {
        return entityPose;
    }

    public record Part(ModelPart part, Matrix4f pose, int color) {}
}

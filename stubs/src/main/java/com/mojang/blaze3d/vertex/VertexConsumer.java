// Stand-in for the game's vertex sink: here it takes whole model part boxes.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.model.geom.ModelPart;
import org.joml.Matrix4f;

public interface VertexConsumer {
    void addPart(ModelPart part, Matrix4f pose, int color);
}

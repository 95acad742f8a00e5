// Stand-in for the game's item render state: submit records the item's pose.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;

public final class ItemStackRenderState {
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
        collector.addItem(poseStack.last().pose());
    }
}

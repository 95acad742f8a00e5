// Stand-in for the game's GUI drawing: fills and text go into an image the size of the screen (the
// pose's translation honoured); the entity preview hands its state to the render path and draws
// each submitted model part as a flat box in its colour.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.network.chat.Component;
import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector2f;
import org.joml.Vector3f;

public final class GuiGraphicsExtractor {
    private final Graphics2D canvas;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public GuiGraphicsExtractor(BufferedImage image) {
        this.canvas = image.createGraphics();
        canvas.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9));
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        Vector2f a = pose.transformPosition(new Vector2f(Math.min(x1, x2), Math.min(y1, y2)));
        Vector2f b = pose.transformPosition(new Vector2f(Math.max(x1, x2), Math.max(y1, y2)));
        canvas.setColor(new Color(color, true));
        canvas.fillRect(Math.round(a.x), Math.round(a.y), Math.round(b.x - a.x), Math.round(b.y - a.y));
    }

    /**
     * Font and shadow are ignored here; the game draws with the given font and adds a drop shadow
     * when shadow is true.
     */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        Vector2f at = pose.transformPosition(new Vector2f(x, y));
        canvas.setColor(new Color(color, true));
        canvas.drawString(text, Math.round(at.x), Math.round(at.y) + 7);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, false);
    }

    /**
     * Empty in this stub; the game keeps the tooltip and draws it over the screen at the mouse
     * position.
     */
    public void setTooltipForNextFrame(Component tooltip, int mouseX, int mouseY) {}

    /**
     * Empty here; in the game it starts a new layer drawn above earlier ones.
     */
    public void nextStratum() {}

    public void entity(EntityRenderState state, int size, Vector3f translation, Quaternionf rotation,
            Quaternionf cameraRotation, int left, int top, int right, int bottom) {
        PoseStack poseStack = new PoseStack();
        poseStack.translate((left + right) / 2.0F, (top + bottom) / 2.0F, 0.0F);
        poseStack.scale(size, size, -size);
        poseStack.translate(translation.x, translation.y, translation.z);
        poseStack.mulPose(rotation);
        SubmitNodeCollector collector = new SubmitNodeCollector();
        Minecraft.getInstance().getEntityRenderDispatcher().submit(state, poseStack, collector);
        canvas.setClip(left, top, right - left, bottom - top);
        for (SubmitNodeCollector.Part part : collector.parts()) {
            float[] box = part.part().box();
            float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
            for (int corner = 0; corner < 8; corner++) {
                Vector3f at = part.pose().transformPosition(new Vector3f(box[(corner & 1) * 3] / 16.0F,
                    box[1 + (corner >> 1 & 1) * 3] / 16.0F, box[2 + (corner >> 2) * 3] / 16.0F));
                minX = Math.min(minX, at.x);
                minY = Math.min(minY, at.y);
                maxX = Math.max(maxX, at.x);
                maxY = Math.max(maxY, at.y);
            }
            canvas.setColor(new Color(part.color(), true));
            canvas.fillRect(Math.round(minX), Math.round(minY), Math.round(maxX - minX), Math.round(maxY - minY));
        }
        canvas.setClip(null);
    }
}

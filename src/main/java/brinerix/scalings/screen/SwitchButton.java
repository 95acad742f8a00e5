/*
 * A toggle-switch widget that draws a label on the left and a small pill on the right whose fill
 * and knob position follow a boolean it reads on every frame; a click runs the supplied action.
 * The widget stores no on/off state, so the action must change whatever the supplier reads or the
 * switch will not move.
 */
package brinerix.scalings.screen;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

final class SwitchButton extends AbstractWidget {
    /**
     * Read on every render rather than cached, so outside changes show at once.
     */
    private final BooleanSupplier selected;
    private final Runnable action;

    SwitchButton(int x, int y, int width, int height, Component message, BooleanSupplier selected, Runnable action) {
        super(x, y, width, height, message);
        this.selected = selected;
        this.action = action;
    }

    @Override
    public void onClick(MouseButtonEvent mouseButtonEvent, boolean doubled) {
        // Inactive switches ignore clicks but still draw, in dimmed colours.
        if (this.active) {
            this.action.run();
        }
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        final var minecraft = Minecraft.getInstance();
        final var labelColor = this.active ? 0xffcdd6f4 : 0xff6c7086;
        // The label is vertically centred; e.g. height 20 and lineHeight 9 give an offset of
        // 11/2+1 = 6.
        graphics.text(
                minecraft.font,
                this.getMessage(),
                this.getX(),
                this.getY() + (this.getHeight() - minecraft.font.lineHeight) / 2 + 1,
                labelColor,
                false);

        final var width = 24;
        final var height = 12;
        final var x = this.getRight() - width;
        // The track is flush with the right edge; height 20 gives a y offset of (20-12)/2 = 4.
        final var y = this.getY() + (this.getHeight() - height) / 2;
        final var enabled = this.selected.getAsBoolean();
        final var border = !this.active ? 0xff313244 : this.isHoveredOrFocused() ? 0xffb4befe : 0xff585b70;
        final var background = !this.active ? 0xff242434 : enabled ? 0xff89b4fa : 0xff313244;
        graphics.fill(x, y, x + width, y + height, border);
        // The inner fill is inset one pixel, leaving a one-pixel border ring.
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, background);

        final var knobWidth = 5;
        final var inset = 2;
        // With width 24, knob 5 and inset 2, on spans x+17 to x+22 and off spans x+2 to x+7.
        final var knobX = enabled ? x + width - knobWidth - inset : x + inset;
        graphics.fill(knobX, y + inset, knobX + knobWidth, y + height - inset, this.active ? 0xfff5e0dc : 0xff6c7086);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narration) {
        // Only the inherited button narration is used; nothing here adds the on/off value.
        this.defaultButtonNarrationText(narration);
    }
}

// Stand-in for the game's text field: keeps its text, takes typed characters at the end up to its
// maximum length while focused, and Backspace (259) deletes the last one.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true;
    private boolean bordered = true;
    private boolean centered;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /**
     * Unlike the game's field, this does not cut an existing longer value down to the new length.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
    }

    /**
     * Ignored here; the game's field uses it to turn the text shadow on or off.
     */
    public void setTextShadow(boolean textShadow) {}

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!active || !isFocused() || !editable) return false;
        if (value.length() < maxLength) value += Character.toString(event.codepoint());
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!active || !isFocused() || !editable || event.key() != 259) return false;
        if (!value.isEmpty()) value = value.substring(0, value.length() - 1);
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        if (bordered) graphics.fill(getX(), getY(), getRight(), getBottom(), 0xFFA0A0A0);
        String text = isFocused() ? value + "_" : value;
        int x = centered ? getX() + (width - font.width(text)) / 2 : getX() + 4;
        graphics.text(font, text, x, getY(), 0xFFE0E0E0, false);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narration) {}
}

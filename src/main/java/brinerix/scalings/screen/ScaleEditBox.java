/*
 * A borderless field that accepts up to three digits and hands the parsed integer to the consumer
 * on Enter or loss of focus. committedValue holds the value last given by the constructor or
 * setExternalValue. commit itself never changes it, so blank or unparsable text reverts to that
 * value. The field draws its own border and shifts the inherited text drawing down to fit the
 * 18-pixel height.
 */
package brinerix.scalings.screen;

import java.util.function.IntConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

final class ScaleEditBox extends EditBox {
  private final IntConsumer consumer;
  private int committedValue;

  ScaleEditBox(
      final Font font,
      final int x,
      final int y,
      final int width,
      final int value,
      final Component message,
      final IntConsumer consumer
  ) {
    super(font, x, y, width, 18, message);
    this.consumer = consumer;
    committedValue = value;
    setMaxLength(3);
    setBordered(false);
    setCentered(true);
    setTextShadow(false);
    setValue(Integer.toString(value));
  }

  /**
   * The text is replaced only when it differs, so an edit that already matches is left untouched.
   */
  void setExternalValue(final int value) {
    committedValue = value;
    String text = Integer.toString(value);
    if (!getValue().equals(text)) {
      setValue(text);
    }
  }

  @Override
  public boolean charTyped(final CharacterEvent event) {
    // Only digit characters reach the underlying box, so no sign or decimal point can be typed.
    return Character.isDigit(event.codepoint()) && super.charTyped(event);
  }

  @Override
  public boolean keyPressed(final KeyEvent event) {
    // 257 and 335 are the GLFW codes for Enter and keypad Enter.
    if (event.key() == 257 || event.key() == 335) {
      commit();
      setFocused(false);
      return true;
    }
    return super.keyPressed(event);
  }

  @Override
  public void setFocused(final boolean focused) {
    // Focus state is read before super changes it, so a commit happens only on a real transition
    // from focused to unfocused.
    boolean commit = isFocused() && !focused;
    super.setFocused(focused);
    if (commit) {
      commit();
    }
  }

  @Override
  public void extractWidgetRenderState(
      final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float delta
  ) {
    int border = !active ? 0xFF313244 : isFocused() ? 0xFF89B4FA : 0xFF585B70;
    graphics.fill(getX(), getY(), getRight(), getBottom(), border);
    graphics.fill(getX() + 1, getY() + 1, getRight() - 1, getBottom() - 1, 0xFF242434);
    graphics.pose().pushMatrix();
    // Moves the inherited text drawing 5 pixels down inside the custom box; push and pop keep the
    // shift from reaching later drawing.
    graphics.pose().translate(0.0F, 5.0F);
    super.extractWidgetRenderState(graphics, mouseX, mouseY, delta);
    graphics.pose().popMatrix();
  }

  private void commit() {
    if (getValue().isBlank()) {
      setValue(Integer.toString(committedValue));
      return;
    }
    try {
      consumer.accept(Integer.parseInt(getValue()));
    } catch (NumberFormatException ignored) {
      setValue(Integer.toString(committedValue));
    }
  }
}

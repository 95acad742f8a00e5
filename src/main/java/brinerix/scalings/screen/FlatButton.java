/*
 * Draws a flat button and runs its action when clicked while active. An externally set selected
 * flag gives it a highlighted toggle look. Inactive, selected and hovered or focused states each
 * pick their own border, fill and text colors, and the label is centred.
 */
package brinerix.scalings.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

final class FlatButton extends AbstractWidget {
  private final Runnable action;
  private boolean selected;

  FlatButton(
      final int x,
      final int y,
      final int width,
      final int height,
      final Component message,
      final Runnable action
  ) {
    super(x, y, width, height, message);
    this.action = action;
  }

  void setSelected(final boolean selected) {
    this.selected = selected;
  }

  /**
   * Clicks on an inactive button are ignored.
   */
  @Override
  public void onClick(final MouseButtonEvent event, final boolean doubleClick) {
    if (active) {
      action.run();
    }
  }

  @Override
  protected void extractWidgetRenderState(
      final GuiGraphicsExtractor graphics,
      final int mouseX,
      final int mouseY,
      final float delta
  ) {
    // Inactive overrides everything; otherwise a selected button keeps the hover border even when
    // not hovered.
    int border = !active ? 0xFF313244 : selected || isHoveredOrFocused() ? 0xFF89B4FA : 0xFF585B70;
    int fill = !active ? 0xFF242434 : selected ? 0xFF45475A : 0xFF313244;
    int text = !active ? 0xFF6C7086 : selected ? 0xFFF5E0DC : 0xFFCDD6F4;
    graphics.fill(getX(), getY(), getRight(), getBottom(), border);
    graphics.fill(getX() + 1, getY() + 1, getRight() - 1, getBottom() - 1, fill);
    int labelX = getX() + (getWidth()
        - Minecraft.getInstance().font.width(getMessage())) / 2;
    // Vertical centring is nudged one pixel down.
    int labelY = getY() + (getHeight()
        - Minecraft.getInstance().font.lineHeight) / 2 + 1;
    graphics.text(Minecraft.getInstance().font, getMessage(), labelX, labelY, text, false);
  }

  @Override
  protected void updateWidgetNarration(final NarrationElementOutput narration) {
    defaultButtonNarrationText(narration);
  }
}

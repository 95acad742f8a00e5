/*
 * Draws a 54x122 figure made of six body-part boxes and an "ALL" box, and reports clicks as a
 * group number. Selection lives outside the widget: drawing reads the current group from the
 * supplier, and clicks send the new group to the consumer. Group 0 means global scaling. A click
 * on the ALL box or on empty space inside the widget sends 0. The selected group is drawn in pink,
 * a hovered part in blue and the rest in grey. Hovering shows a tooltip with the part name, or
 * "Global".
 */
package brinerix.scalings.screen;

import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

final class BodyPartSelector extends AbstractWidget {
  // Group 0 stands for global scaling; body parts use groups 1 to 6.
  private static final PartBox[] PARTS = {
      new PartBox(18, 4, 18, 18, 1, "Head"),
      new PartBox(16, 28, 22, 30, 2, "Body"),
      new PartBox(2, 28, 10, 27, 3, "Right Arm"),
      new PartBox(42, 28, 10, 27, 4, "Left Arm"),
      new PartBox(16, 64, 10, 34, 5, "Right Leg"),
      new PartBox(28, 64, 10, 34, 6, "Left Leg")
  };

  private final IntSupplier selected;
  private final IntConsumer consumer;

  BodyPartSelector(
      final int x, final int y, final IntSupplier selected, final IntConsumer consumer
  ) {
    super(x, y, 54, 122, Component.literal("Body part"));
    this.selected = selected;
    this.consumer = consumer;
  }

  @Override
  public void onClick(final MouseButtonEvent event, final boolean doubleClick) {
    // A click anywhere that is not inside a part box, including the ALL box, selects global.
    PartBox part = partAt(event.x(), event.y());
    consumer.accept(part == null ? 0 : part.group());
  }

  @Override
  protected void extractWidgetRenderState(
      final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float delta
  ) {
    PartBox hovered = partAt(mouseX, mouseY);
    int active = selected.getAsInt();
    if (active == 0) {
      // Global selection marks the corners of the whole widget.
      drawGlobalOutline(graphics, 0xFFF5C2E7);
    }
    for (PartBox part : PARTS) {
      // Selected takes priority over hovered, and hovered over idle.
      int border = part.group() == active ? 0xFFF5C2E7
          : part == hovered ? 0xFF89B4FA : 0xFF585B70;
      int left = getX() + part.x();
      int top = getY() + part.y();
      graphics.fill(left, top, left + part.width(), top + part.height(), border);
      // The inner fill is inset by one pixel, so only a one-pixel ring of the border color stays
      // visible.
      graphics.fill(left + 1, top + 1, left + part.width() - 1, top + part.height() - 1, 0xFF313244);
    }
    // The ALL box shows hover only when the cursor is over the widget but not over a part box.
    int globalBorder = active == 0 ? 0xFFF5C2E7
        : isHovered() && hovered == null ? 0xFF89B4FA : 0xFF585B70;
    graphics.fill(getX() + 12, getY() + 106, getX() + 42, getY() + 120, globalBorder);
    graphics.fill(getX() + 13, getY() + 107, getX() + 41, getY() + 119, 0xFF313244);
    graphics.centeredText(Minecraft.getInstance().font, "ALL", getX() + 27, getY() + 109, 0xFFCDD6F4);
    if (isHovered()) {
      graphics.setTooltipForNextFrame(
          Component.literal(hovered == null ? "Global" : hovered.name()), mouseX, mouseY);
    }
  }

  /**
   * Draws L-shaped brackets, 8 pixels long and 2 thick, at each of the widget's four corners.
   */
  private void drawGlobalOutline(final GuiGraphicsExtractor graphics, final int color) {
    int x = getX(), y = getY(), right = getRight(), bottom = getBottom();
    graphics.fill(x, y, x + 8, y + 2, color);
    graphics.fill(x, y, x + 2, y + 8, color);
    graphics.fill(right - 8, y, right, y + 2, color);
    graphics.fill(right - 2, y, right, y + 8, color);
    graphics.fill(x, bottom - 2, x + 8, bottom, color);
    graphics.fill(x, bottom - 8, x + 2, bottom, color);
    graphics.fill(right - 8, bottom - 2, right, bottom, color);
    graphics.fill(right - 2, bottom - 8, right, bottom, color);
  }

  /**
   * Right and bottom edges are exclusive. The boxes do not overlap, so the first match is the only
   * match.
   */
  private PartBox partAt(final double mouseX, final double mouseY) {
    for (PartBox part : PARTS) {
      int left = getX() + part.x();
      int top = getY() + part.y();
      if (mouseX >= left && mouseX < left + part.width()
          && mouseY >= top && mouseY < top + part.height()) {
        return part;
      }
    }
    return null;
  }

  @Override
  protected void updateWidgetNarration(final NarrationElementOutput narration) {
    defaultButtonNarrationText(narration);
  }

  /**
   * x and y are offsets from the widget's top-left corner.
   */
  private record PartBox(int x, int y, int width, int height, int group, String name) {
  }
}

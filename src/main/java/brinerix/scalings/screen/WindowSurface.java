package brinerix.scalings.screen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * The empty area of a window: it takes left clicks inside its rectangle, so they stop at this
 * window, and draws and narrates nothing.
 */
final class WindowSurface extends AbstractWidget {
  WindowSurface(final int x, final int y, final int width, final int height) {
    super(x, y, width, height, Component.empty());
  }

  @Override
  protected void extractWidgetRenderState(
      final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float delta
  ) {
  }

  @Override
  protected void updateWidgetNarration(final NarrationElementOutput narration) {
  }
}

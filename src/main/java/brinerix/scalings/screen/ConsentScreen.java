/*
 * Shows a modal panel asking whether to share proportions through the backend. Each of its two
 * buttons passes a BackendConsent to ScalingsClient.consent and then returns to the parent screen.
 * Escape is disabled, so leaving the screen requires a choice. The panel geometry (width up to
 * 380, height 158, centred) is computed separately in init and extractRenderState, so both places
 * must stay in step.
 */
package brinerix.scalings.screen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import brinerix.scalings.ScalingsClient;
import brinerix.scalings.config.BackendConsent;

public final class ConsentScreen extends Screen {
  private final Screen parent;

  public ConsentScreen(final Screen parent) {
    super(Component.literal("Scalings network sharing"));
    this.parent = parent;
  }

  @Override
  protected void init() {
    // With a screen width of 300, the panel is 268 wide and each button is (268 - 38) / 2 = 115.
    // The buttons get a 16-pixel margin on each side and a 6-pixel gap between them.
    int panelWidth = Math.min(380, width - 32);
    int x = (width - panelWidth) / 2;
    int y = (height - 158) / 2;
    addRenderableWidget(new FlatButton(x + 16, y + 126, (panelWidth - 38) / 2, 20,
        Component.literal("Decline"), () -> decide(BackendConsent.DECLINED)));
    addRenderableWidget(new FlatButton(x + 22 + (panelWidth - 38) / 2, y + 126,
        (panelWidth - 38) / 2, 20, Component.literal("Accept"), () -> decide(BackendConsent.ACCEPTED)));
  }

  @Override
  public void extractBackground(
      final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float delta
  ) {
    // The panorama is drawn only when no world is loaded; otherwise this override draws no
    // background.
    if (minecraft.level == null) {
      extractPanorama(graphics, delta);
    }
  }

  @Override
  public void extractRenderState(
      final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float delta
  ) {
    int panelWidth = Math.min(380, width - 32);
    int x = (width - panelWidth) / 2;
    int y = (height - 158) / 2;
    // Drop shadow offset 4 right and 5 down, drawn before the panel so the panel covers most of
    // it.
    graphics.fill(x + 4, y + 5, x + panelWidth + 4, y + 163, 0x70000000);
    graphics.fill(x, y, x + panelWidth, y + 158, 0xFF1E1E2E);
    graphics.fill(x + 1, y + 2, x + panelWidth - 1, y + 3, 0xFF45475A);
    graphics.fill(x, y, x + panelWidth, y + 2, 0xFFCBA6F7);
    graphics.text(font, title, x + 16, y + 14, 0xFFF5E0DC, false);
    graphics.text(font, "Share cosmetic proportions with other Scalings users?", x + 16, y + 36, 0xFFCDD6F4, false);
    graphics.text(font, "If accepted, the Scalings server stores a hash of your", x + 16, y + 53, 0xFFA6ADC8, false);
    graphics.text(font, "Minecraft UUID, your proportions, and the update time.", x + 16, y + 66, 0xFFA6ADC8, false);
    graphics.text(font, "Mojang verifies ownership; your access token is never shared.", x + 16, y + 82, 0xFFA6ADC8, false);
    graphics.text(font, "Declining sends no backend HTTP traffic.", x + 16, y + 98, 0xFFA6ADC8, false);
    graphics.text(font, "Local self scaling works either way.", x + 16, y + 111, 0xFFA6ADC8, false);
    // super is called last so the buttons are drawn over the panel.
    super.extractRenderState(graphics, mouseX, mouseY, delta);
  }

  @Override
  public boolean shouldCloseOnEsc() {
    return false;
  }

  private void decide(final BackendConsent consent) {
    ScalingsClient.consent(consent);
    minecraft.setScreenAndShow(parent);
  }
}

/*
 * Maps the base slider's normalized 0 to 1 value onto an integer percentage between minimum and
 * maximum. It reports each change through the consumer and brackets mouse interaction with the
 * started and ended callbacks. setExternalValue moves the slider without calling the consumer. A
 * custom track, filled portion and handle replace the default look. The handle color tracks
 * inactive, dragging and hovered states, and hover is suppressed after release until the cursor
 * leaves.
 */
package brinerix.scalings.screen;

import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

final class ScaleSlider extends AbstractSliderButton {
  private final int minimum;
  private final int maximum;
  private final IntConsumer consumer;
  private final Runnable interactionStarted;
  private final Runnable interactionEnded;
  private int current;
  private boolean dragging;
  private boolean suppressHover;

  ScaleSlider(
      final int x,
      final int y,
      final int width,
      final int value,
      final int minimum,
      final int maximum,
      final IntConsumer consumer,
      final Runnable interactionStarted,
      final Runnable interactionEnded
  ) {
    // The normalized value requires maximum > minimum; equal bounds would divide by zero.
    super(x, y, width, 18, Component.empty(), normalized(value, minimum, maximum));
    this.minimum = minimum;
    this.maximum = maximum;
    this.consumer = consumer;
    this.interactionStarted = interactionStarted;
    this.interactionEnded = interactionEnded;
    current = value;
    updateMessage();
  }

  /**
   * The value is clamped into range and applyValue is not called, so the consumer is not notified.
   */
  void setExternalValue(final int value) {
    current = Math.max(minimum, Math.min(maximum, value));
    this.value = normalized(current, minimum, maximum);
    updateMessage();
  }

  @Override
  public void onClick(final MouseButtonEvent event, final boolean doubleClick) {
    // The started callback runs before super.onClick, which moves the value and so triggers
    // applyValue.
    dragging = true;
    suppressHover = false;
    interactionStarted.run();
    super.onClick(event, doubleClick);
  }

  @Override
  public void onRelease(final MouseButtonEvent event) {
    super.onRelease(event);
    dragging = false;
    // After release the handle skips the hover color until the cursor has left the slider once.
    suppressHover = true;
    interactionEnded.run();
  }

  @Override
  protected void updateMessage() {
    setMessage(Component.literal(current + "%"));
  }

  @Override
  protected void applyValue() {
    // For example, with minimum 10, maximum 200 and value 0.5, the result is 10 + round(95) = 105.
    current = minimum + (int) Math.round(value * (maximum - minimum));
    consumer.accept(current);
  }

  @Override
  public void extractWidgetRenderState(
      final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float delta
  ) {
    int x = getX();
    int y = getY();
    int trackLeft = x + 4;
    int trackRight = getRight() - 4;
    int trackY = y + getHeight() / 2;
    // This is the pixel length of the filled part of the track, measured from trackLeft.
    int filled = (int) Math.round((trackRight - trackLeft) * value);
    graphics.fill(trackLeft, trackY - 1, trackRight, trackY + 1,
        active ? 0xFF45475A : 0xFF313244);
    graphics.fill(trackLeft, trackY - 1, trackLeft + filled, trackY + 1,
        active ? 0xFF89B4FA : 0xFF45475A);
    int handleX = Math.max(trackLeft, Math.min(trackRight, trackLeft + filled));
    // Leaving the slider clears the suppression set on release.
    if (!isHovered()) {
      suppressHover = false;
    }
    // Inactive overrides dragging, which overrides hover.
    int handleColor = !active ? 0xFF6C7086 : dragging ? 0xFFA6E3A1
        : isHovered() && !suppressHover ? 0xFFF5C2E7 : 0xFFCDD6F4;
    graphics.fill(handleX - 2, y + 3, handleX + 3, getBottom() - 3, handleColor);
  }

  private static double normalized(final int value, final int minimum, final int maximum) {
    return (double) (value - minimum) / (maximum - minimum);
  }
}

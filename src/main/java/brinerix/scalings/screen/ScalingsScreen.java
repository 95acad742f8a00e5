/*
 * Builds the Scalings settings screen: a draggable main panel for editing global and per-body-part
 * scale percentages, an optional draggable sharing window for backend consent and remote deletion,
 * and a rotatable preview of the local player drawn behind both. Any state change that alters
 * layout calls rebuildWidgets, which runs init again; init re-registers each window's widgets, and
 * the order follows which window is in front. Edits write straight into ScalingsClient.config(),
 * save it and schedule an upload. Values are then pushed into the existing slider and editor
 * widgets. Each window's position survives rebuilds and is clamped to the current screen size.
 */
package brinerix.scalings.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import brinerix.scalings.ScalingsClient;
import brinerix.scalings.config.BackendConsent;
import brinerix.scalings.config.ScalingsConfig;
import brinerix.scalings.scale.PlayerScaling;
import brinerix.scalings.scale.ScalingRenderState;

public final class ScalingsScreen extends Screen {
	/**
	 * Axis labels, indexed by the same axis numbers 0..2 used for the slider and editor arrays and
	 * for config values.
	 */
	private static final String[] AXES = {
			"X",
			"Y",
			"Z"
	};
	/**
	 * Upper bound only; panelWidth shrinks the panel to the screen width minus 24.
	 */
	private static final int PANEL_WIDTH = 280;
	private static final int PANEL_HEIGHT = 232;
	private static final int TITLE_BAR_HEIGHT = 24;
	private static final int SHARING_WIDTH = 300;
	private static final int SHARING_HEIGHT = 142;

	private final Screen parent;
	// Group 0 is the global scale, groups 1..6 are the body parts.
	private final ScaleSlider[][] sliders = new ScaleSlider[7][3];
	/**
	 * Kept in step with sliders. In linked mode only axis 0 of a group is filled, and entries from
	 * earlier builds are not cleared, so syncWidgets checks for null.
	 */
	private final ScaleEditBox[][] editors = new ScaleEditBox[7][3];
	/**
	 * Widgets are kept per window as well as registered with addWidget, so each window can be
	 * drawn on its own layer and given its own hover state.
	 */
	private final List<AbstractWidget> mainWidgets = new ArrayList<>();
	private final List<AbstractWidget> sharingWidgets = new ArrayList<>();

	private boolean draggingPreview;
	private boolean draggingPopup;
	private boolean draggingSharing;
	private boolean sharingOpen;
	/**
	 * Only meaningful while sharingOpen is set; it picks which window draws on top and gets clicks
	 * first.
	 */
	private boolean sharingFront;
	/**
	 * True while a remote deletion request is pending; it disables all sharing controls.
	 */
	private boolean deleting;
	private boolean deletionFailed;
	private int selectedGroup;
	/**
	 * -1 means no tint, otherwise the group whose slider set it; extractPlayerPreview maps it to
	 * the tint code.
	 */
	private int activeTintGroup = -1;
	/**
	 * Integer.MIN_VALUE means the position has not been computed yet. Once set, it is kept across
	 * widget rebuilds, clamped inside the screen.
	 */
	private int popupX = Integer.MIN_VALUE;
	private int popupY = Integer.MIN_VALUE;
	/**
	 * Offset from the cursor to the panel corner at drag start, so the window moves with the
	 * cursor without jumping.
	 */
	private double popupDragX;
	private double popupDragY;
	private int sharingX = Integer.MIN_VALUE;
	private int sharingY = Integer.MIN_VALUE;
	private double sharingDragX;
	private double sharingDragY;
	/**
	 * Degrees; mouseDragged keeps pitch within -20..20 and wraps yaw with % 360.
	 */
	private float previewYaw = -18.0F;
	private float previewPitch = -4.0F;

	public ScalingsScreen(Screen parent) {
		super(Component.literal("Scalings"));
		this.parent = parent;
	}

	@Override
	protected void init() {
		// Positions are only computed on the first init. Later rebuilds keep the dragged position,
		// clamped to the current size, since a resize calls init again.
		initializePopupPosition();
		initializeSharingPosition();
		mainWidgets.clear();
		sharingWidgets.clear();

		// Children are handled for input in the order they are added, so the front window's
		// widgets and surface go in first. A click on the overlap then reaches the front window.
		if (this.sharingOpen && this.sharingFront) {
			addSharingWidgets();
			addWidget(new WindowSurface(this.sharingX, this.sharingY, SHARING_WIDTH, SHARING_HEIGHT));
			addMainWidgets();
			addWidget(new WindowSurface(panelX(), panelY(), panelWidth(), panelHeight()));
		} else {
			addMainWidgets();
			addWidget(new WindowSurface(panelX(), panelY(), panelWidth(), panelHeight()));
			if (this.sharingOpen) {
				addSharingWidgets();
				addWidget(new WindowSurface(this.sharingX, this.sharingY, SHARING_WIDTH, SHARING_HEIGHT));
			}
		}
	}

	private void addMainWidgets() {
		ScalingsConfig config = ScalingsClient.config();
		int x = panelX();
		int y = panelY();
		int w = panelWidth();
		// The close button sits in the last 21 px of the title bar, which inTitleBar excludes so
		// clicking it does not start a drag.
		main(new FlatButton(x + w - 21, y + 3, 18, 18, Component.literal("\u00d7"), this::closeMain));
		// The switch reads config.enabled through a supplier; toggling saves, schedules an upload
		// and rebuilds.
		main(new SwitchButton(x + 12, y + 30, 78, 20, Component.literal("Enabled"), () -> config.enabled, () -> {
			config.enabled = !config.enabled;
			config.save();
			ScalingsClient.scheduleScaleUpload();
			rebuildWidgets();
		}));
		main(new FlatButton(x + w - 68, y + 30, 56, 20, Component.literal("Reset"), () -> {
			config.resetScales();
			config.save();
			ScalingsClient.scheduleScaleUpload();
			rebuildWidgets();
		}));
		// Changing the group rebuilds because the new group may show one row or three.
		main(new BodyPartSelector(x + 12, y + 64, () -> this.selectedGroup, group -> {
			this.selectedGroup = group;
			rebuildWidgets();
		}));
		addGroupWidgets(this.selectedGroup);
		// Anchored 28 px above the panel bottom, so it stays inside the fixed 232 px height.
		int buttonY = y + panelHeight() - 28;
		main(new FlatButton(x + 12, buttonY, 76, 18, Component.literal("Sharing..."), () -> {
			this.sharingOpen = true;
			this.sharingFront = true;
			rebuildWidgets();
		}));
	}

	private void addSharingWidgets() {
		// Captured once per build; the share switch reports this snapshot, so its toggle must
		// rebuild to show the new consent state.
		boolean accepted = ScalingsClient.config().backendConsent == BackendConsent.ACCEPTED;
		FlatButton close = new FlatButton(this.sharingX + SHARING_WIDTH - 21, this.sharingY + 3, 18, 18, Component.literal("\u00d7"), () -> {
			this.sharingOpen = false;
			this.deleting = false;
			rebuildWidgets();
		});
		close.active = !this.deleting;
		sharing(close);
		SwitchButton share = new SwitchButton(this.sharingX + 16, this.sharingY + 34, SHARING_WIDTH - 32, 20, Component.literal("Share proportions"), () -> accepted, () -> {
			// Flips consent and clears any earlier deletion failure message.
			ScalingsClient.consent(accepted ? BackendConsent.DECLINED : BackendConsent.ACCEPTED);
			this.deletionFailed = false;
			rebuildWidgets();
		});
		share.active = !this.deleting;
		sharing(share);
		FlatButton delete = new FlatButton(this.sharingX + 16, this.sharingY + 108, SHARING_WIDTH - 32, 20, Component.literal(this.deleting ? "Deleting..." : "Delete stored data"), this::deleteData);
		// Deletion is offered only with consent given and no request already pending.
		delete.active = accepted && !this.deleting;
		sharing(delete);
	}

	private void addGroupWidgets(int group) {
		ScalingsConfig config = ScalingsClient.config();
		int x = panelX();
		int top = panelY() + 60;
		int w = panelWidth();
		// Read at build time; toggleAxisLink rebuilds, so the number of rows follows the new link
		// state.
		boolean linked = group == 0 ? config.globalAxesLinked : config.partAxesLinked[group - 1];
		SwitchButton link = new SwitchButton(x + 78, top + 22, 88, 18, Component.literal("Link axes"), () -> linked, () -> toggleAxisLink(group));
		link.active = true;
		main(link);
		FlatButton reset = new FlatButton(x + w - 68, top + 2, 54, 18, Component.literal("Reset"), () -> resetGroup(group));
		reset.active = true;
		main(reset);

		int editorWidth = 40;
		int gap = 5;
		int sliderX = x + 94;
		// The slider fills the space from sliderX to a 14 px right margin, less the editor and
		// gap. With a 280 px panel: 280 - 14 - 40 - 5 - 94 = 127. It is never narrower than 72.
		int sliderWidth = Math.max(72, x + w - 14 - editorWidth - gap - sliderX);
		// A linked group shows one row bound to axis 0, and setScale copies its value to all three
		// axes.
		int rows = linked ? 1 : 3;
		for (int axis = 0; axis < rows; axis++) {
			int actual = linked ? 0 : axis;
			// Rows are 20 px apart; renderMainWindow puts the axis labels 5 px below each row's
			// top.
			int rowY = top + 48 + axis * 20;
			// Changes go through setScale, which clamps them. The two extra callbacks set and
			// clear activeTintGroup, which drives the preview tint.
			ScaleSlider slider = new ScaleSlider(sliderX, rowY, sliderWidth, value(group, actual), PlayerScaling.MIN_SCALE, group == 0 ? PlayerScaling.MAX_GLOBAL : PlayerScaling.MAX_PART, value -> setScale(group, actual, value), () -> this.activeTintGroup = group, () -> this.activeTintGroup = -1);
			slider.active = true;
			this.sliders[group][actual] = slider;
			main(slider);
			// The label reads "XYZ" for a linked row, otherwise the single axis letter.
			ScaleEditBox editor = new ScaleEditBox(this.font, sliderX + sliderWidth + gap, rowY, editorWidth, value(group, actual), Component.literal(groupName(group) + " " + (linked ? "XYZ" : AXES[actual])), value -> setScale(group, actual, value));
			editor.setEditable(true);
			editor.active = true;
			this.editors[group][actual] = editor;
			main(editor);
		}
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		// The panorama is drawn only outside a world; in a world this method draws nothing.
		if (this.minecraft.level == null) extractPanorama(graphics, delta);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		// The preview is drawn first, so both windows cover it.
		if (this.minecraft.player != null) extractPlayerPreview(graphics);
		else graphics.text(this.font, "Join a world for player preview", 12, this.height / 2, 0xffa6adc8, false);
		// The back window is drawn first and nextStratum separates it from the front one, so the
		// front window always paints over it. With sharing closed the main panel counts as front.
		if (this.sharingOpen && !this.sharingFront) {
			renderSharingWindow(graphics, mouseX, mouseY, delta, false);
			graphics.nextStratum();
			renderMainWindow(graphics, mouseX, mouseY, delta, true);
		} else {
			renderMainWindow(graphics, mouseX, mouseY, delta, !this.sharingOpen);
			if (this.sharingOpen) {
				graphics.nextStratum();
				renderSharingWindow(graphics, mouseX, mouseY, delta, true);
			}
		}
	}

	private void renderMainWindow(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta, boolean front) {
		int x = panelX();
		int y = panelY();
		int w = panelWidth();
		int h = panelHeight();
		// Drop shadow offset 3 px down and right.
		graphics.fill(x + 3, y + 3, x + w + 3, y + h + 3, 0x50000000);
		graphics.fill(x, y, x + w, y + h, 0xff1e1e2e);
		graphics.fill(x, y, x + w, y + TITLE_BAR_HEIGHT, front ? 0xff45475a : 0xff313244);
		graphics.text(this.font, "Scalings", x + 9, y + 8, front ? 0xfff5e0dc : 0xffa6adc8, false);

		int top = y + 60;
		boolean linked = axesLinked(this.selectedGroup);
		// The group box is 70 px tall for one linked row and 110 px for three rows.
		graphics.fill(x + 70, top - 2, x + w - 10, top + (linked ? 70 : 110), 0xff181825);
		graphics.text(this.font, groupName(this.selectedGroup), x + 78, top + 7, 0xffcdd6f4, false);
		int rows = linked ? 1 : 3;
		for (int axis = 0; axis < rows; axis++) {
			graphics.text(this.font, linked ? "XYZ" : AXES[axis], x + 78, top + 53 + axis * 20, 0xffa6adc8, false);
		}
		// When the sharing window covers the cursor, the back panel's widgets get (-1, -1), so
		// they show no hover through it.
		boolean overlapped = !front && contains(mouseX, mouseY, this.sharingX, this.sharingY, SHARING_WIDTH, SHARING_HEIGHT);
		renderWidgets(this.mainWidgets, graphics, overlapped ? -1 : mouseX, overlapped ? -1 : mouseY, delta);
	}

	private void renderSharingWindow(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta, boolean front) {
		boolean accepted = ScalingsClient.config().backendConsent == BackendConsent.ACCEPTED;
		graphics.fill(this.sharingX + 3, this.sharingY + 3, this.sharingX + SHARING_WIDTH + 3, this.sharingY + SHARING_HEIGHT + 3, 0x50000000);
		graphics.fill(this.sharingX, this.sharingY, this.sharingX + SHARING_WIDTH, this.sharingY + SHARING_HEIGHT, 0xff1e1e2e);
		graphics.fill(this.sharingX, this.sharingY, this.sharingX + SHARING_WIDTH, this.sharingY + TITLE_BAR_HEIGHT, front ? 0xff45475a : 0xff313244);
		graphics.text(this.font, "Sharing", this.sharingX + 9, this.sharingY + 8, front ? 0xfff5e0dc : 0xffa6adc8, false);
		graphics.text(this.font, "Share your proportions with other Scalings users.", this.sharingX + 16, this.sharingY + 65, 0xffa6adc8, false);
		// The hint turns red after a failed deletion, matching the error line below it.
		graphics.text(this.font, accepted ? "Stored data can be deleted at any time." : "Enable sharing before deleting stored data.", this.sharingX + 16, this.sharingY + 79, this.deletionFailed ? 0xfff38ba8 : 0xffa6adc8, false);
		if (this.deletionFailed) {
			graphics.text(this.font, "Deletion failed. Try again later.", this.sharingX + 16, this.sharingY + 93, 0xfff38ba8, false);
		}
		boolean overlapped = !front && contains(mouseX, mouseY, panelX(), panelY(), panelWidth(), panelHeight());
		renderWidgets(this.sharingWidgets, graphics, overlapped ? -1 : mouseX, overlapped ? -1 : mouseY, delta);
	}

	private static void renderWidgets(List<AbstractWidget> widgets, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		for (AbstractWidget widget : widgets) widget.extractRenderState(graphics, mouseX, mouseY, delta);
	}

	private void extractPlayerPreview(GuiGraphicsExtractor graphics) {
		int left = 8;
		int top = 8;
		int right = previewRight();
		int bottom = this.height - 8;
		LocalPlayer player = this.minecraft.player;
		EntityRenderer<? super Player, ?> renderer = this.minecraft.getEntityRenderDispatcher().getRenderer(player);
		// Built fresh each frame from the live player, with partial tick 1.0.
		EntityRenderState state = renderer.createRenderState(player, 1.0F);
		// The cast needs the render state class to implement ScalingRenderState; otherwise it
		// throws ClassCastException.
		ScalingRenderState scaling = (ScalingRenderState) state;
		// Tint codes: -1 for none, -2 for the global group, and part index group - 1 for a body
		// part; for example group 3 becomes 2.
		scaling.scalings$setPreviewTint(this.activeTintGroup < 0 ? -1 : this.activeTintGroup == 0 ? -2 : this.activeTintGroup - 1);
		// Shadows and the outline are removed so only the model is drawn in the GUI.
		state.shadowPieces.clear();
		state.outlineColor = 0;
		float size = 1.0F;
		float height = state.boundingBoxHeight;
		if (state instanceof LivingEntityRenderState living) {
			living.bodyRot = 180.0F + this.previewYaw;
			living.yRot = 0.0F;
			// The fall-flying pose keeps pitch 0 instead of the preview pitch.
			living.xRot = living.pose == Pose.FALL_FLYING ? 0.0F : this.previewPitch;
			// Dividing by the entity's own scale and then setting it to 1 removes that scale. For
			// example, height 3.6 at scale 2 becomes 1.8, so the size comes only from
			// previewDimensions.
			living.boundingBoxWidth /= living.scale;
			living.boundingBoxHeight /= living.scale;
			living.scale = 1.0F;
			float[] preview = previewDimensions();
			size = preview[0];
			height = preview[1];
		}
		float availableWidth = Math.max(1, right - left - 12);
		float availableHeight = Math.max(1, bottom - top - 12);
		// Fits the smaller of the two ratios with a 10% margin, at least 12. For example, with 200
		// x 300 px free, size 1 and height 2: min(200, 150) * 0.9 = 135.
		int modelSize = Math.max(12, (int) Math.floor(Math.min(availableWidth / size, availableHeight / height) * 0.9F));
		Quaternionf cameraRotation = new Quaternionf().rotateX((float) Math.toRadians(-this.previewPitch));
		// The Z half-turn stands the model upright in GUI space, and the camera tilt follows the
		// preview pitch.
		Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI).mul(cameraRotation);
		// Lifting by half the height centres the model vertically in the preview box.
		Vector3f translation = new Vector3f(0.0F, height / 2.0F, 0.0F);
		graphics.entity(state, modelSize, translation, rotation, cameraRotation, left, top, right, bottom);
	}

	/**
	 * Config values are percentages, so 100 means 1.0. With all values at 100 this gives width (8
	 * + 8) / 16 = 1 and height (12 + 12 + 8) / 16 = 2. A global scale of 200 gives 2 and 4. Both
	 * results are never below 1.
	 */
	private static float[] previewDimensions() {
		ScalingsConfig config = ScalingsClient.config();
		float globalWidth = config.globalX / 100.0F;
		float globalHeight = config.globalY / 100.0F;
		float head = partValue(config, PlayerScaling.HEAD, 0);
		float headHeight = partValue(config, PlayerScaling.HEAD, 1);
		float body = partValue(config, PlayerScaling.BODY, 0);
		float bodyHeight = partValue(config, PlayerScaling.BODY, 1);
		// The wider arm and the taller leg decide the size, so asymmetric scales still fit.
		float arm = Math.max(partValue(config, PlayerScaling.RIGHT_ARM, 0), partValue(config, PlayerScaling.LEFT_ARM, 0));
		float leg = Math.max(partValue(config, PlayerScaling.RIGHT_LEG, 1), partValue(config, PlayerScaling.LEFT_LEG, 1));
		float width = Math.max(1.0F, (8.0F * body + 8.0F * arm) / 16.0F * globalWidth);
		// A wide head can set the width. For example, head 300% gives 0.5 * 3 = 1.5, which beats
		// the body and arm width of 1.
		width = Math.max(width, 0.5F * head * globalWidth);
		float height = Math.max(1.0F, (12.0F * leg + 12.0F * bodyHeight + 8.0F * headHeight) / 16.0F * globalHeight);
		return new float[] {
				width,
				height
		};
	}

	/**
	 * Converts one stored percentage to a fraction, using PlayerScaling.index to find the part's
	 * axis slot.
	 */
	private static float partValue(ScalingsConfig config, int part, int axis) {
		return config.partScale[PlayerScaling.index(part, axis)] / 100.0F;
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// Only the left button raises windows, starts drags or rotates the preview.
		if (event.button() == 0) {
			int target = windowAt(event.x(), event.y());
			// A click inside a window first raises it; the rebuild happens before
			// super.mouseClicked, so the click goes to widgets in the new order.
			if (target != 0) {
				boolean targetFront = target == 2;
				if (this.sharingOpen && this.sharingFront != targetFront) {
					this.sharingFront = targetFront;
					rebuildWidgets();
				}
				if (target == 1 && inTitleBar(event.x(), event.y(), panelX(), panelY(), panelWidth())) {
					this.draggingPopup = true;
					this.popupDragX = event.x() - panelX();
					this.popupDragY = event.y() - panelY();
					return true;
				}
				if (target == 2 && inTitleBar(event.x(), event.y(), this.sharingX, this.sharingY, SHARING_WIDTH)) {
					this.draggingSharing = true;
					this.sharingDragX = event.x() - this.sharingX;
					this.sharingDragY = event.y() - this.sharingY;
					return true;
				}
				return super.mouseClicked(event, doubleClick);
			}
			// A click outside both windows but inside the preview area starts rotation, and only
			// when a player exists.
			if (event.x() >= 8.0 && event.x() < previewRight() && event.y() >= 8.0 && event.y() < this.height - 8 && this.minecraft.player != null) {
				this.draggingPreview = true;
				return true;
			}
		}
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
		if (this.draggingPopup) {
			// Keeps a 4 px margin from every edge. The rebuild is needed because widget positions
			// are fixed when built.
			this.popupX = Math.max(4, Math.min(this.width - panelWidth() - 4, (int) (event.x() - this.popupDragX)));
			this.popupY = Math.max(4, Math.min(this.height - panelHeight() - 4, (int) (event.y() - this.popupDragY)));
			rebuildWidgets();
			return true;
		}
		if (this.draggingSharing) {
			this.sharingX = Math.max(4, Math.min(this.width - SHARING_WIDTH - 4, (int) (event.x() - this.sharingDragX)));
			this.sharingY = Math.max(4, Math.min(this.height - SHARING_HEIGHT - 4, (int) (event.y() - this.sharingDragY)));
			rebuildWidgets();
			return true;
		}
		if (this.draggingPreview) {
			// 0.8 degrees per pixel, with the sign reversed so dragging right turns the model the
			// other way. The % keeps yaw within (-360, 360).
			this.previewYaw = (this.previewYaw - (float) dragX * 0.8F) % 360.0F;
			this.previewPitch = Math.max(-20.0F, Math.min(20.0F, this.previewPitch + (float) dragY * 0.5F));
			return true;
		}
		return super.mouseDragged(event, dragX, dragY);
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		// Each drag ends only on a left-button release, matching the button that started it.
		if (this.draggingPopup && event.button() == 0) {
			this.draggingPopup = false;
			return true;
		}
		if (this.draggingSharing && event.button() == 0) {
			this.draggingSharing = false;
			return true;
		}
		if (this.draggingPreview && event.button() == 0) {
			this.draggingPreview = false;
			return true;
		}
		return super.mouseReleased(event);
	}

	@Override
	public void removed() {
		// Leaving the screen saves the config and uploads the local scale at once.
		ScalingsClient.config().save();
		ScalingsClient.uploadLocalScale();
		super.removed();
	}

	@Override
	public void onClose() {
		// Escape closes the sharing window first; a second press leaves the screen.
		if (this.sharingOpen) {
			this.sharingOpen = false;
			this.deleting = false;
			rebuildWidgets();
		} else {
			closeMain();
		}
	}

	private void closeMain() {
		this.minecraft.setScreenAndShow(this.parent);
	}

	private void toggleAxisLink(int group) {
		ScalingsConfig config = ScalingsClient.config();
		if (group == 0) {
			config.globalAxesLinked = !config.globalAxesLinked;
			// Linking copies X into Y and Z, so the single linked row shows a value all three axes
			// share.
			if (config.globalAxesLinked) config.globalY = config.globalZ = config.globalX;
		} else {
			int part = group - 1;
			config.partAxesLinked[part] = !config.partAxesLinked[part];
			if (config.partAxesLinked[part]) {
				int base = PlayerScaling.index(part, 0);
				// Relies on a part's three axes being consecutive from index(part, 0).
				config.partScale[base + 1] = config.partScale[base + 2] = config.partScale[base];
			}
		}
		config.save();
		ScalingsClient.scheduleScaleUpload();
		rebuildWidgets();
	}

	private void resetGroup(int group) {
		// 100 is the neutral percentage. syncWidgets updates the existing widgets instead of
		// rebuilding the screen.
		for (int axis = 0; axis < 3; axis++) setValue(group, axis, 100);
		ScalingsClient.config().save();
		ScalingsClient.scheduleScaleUpload();
		syncWidgets(group);
	}

	private void setScale(int group, int changedAxis, int requested) {
		ScalingsConfig config = ScalingsClient.config();
		int max = group == 0 ? PlayerScaling.MAX_GLOBAL : PlayerScaling.MAX_PART;
		// Requests are clamped to [MIN_SCALE, max], and max depends on whether the group is global
		// or a part. A typed value below MIN_SCALE is stored as MIN_SCALE.
		int value = Math.max(PlayerScaling.MIN_SCALE, Math.min(max, requested));
		boolean linked = group == 0 ? config.globalAxesLinked : config.partAxesLinked[group - 1];
		// Unlinked groups change only the edited axis; linked groups get the value on all three.
		for (int axis = 0; axis < 3; axis++) if (axis == changedAxis || linked) setValue(group, axis, value);
		config.save();
		ScalingsClient.scheduleScaleUpload();
		// Values are pushed into the live widgets instead of rebuilding, so the slider or editor
		// in use is not recreated.
		syncWidgets(group);
	}

	private void syncWidgets(int group) {
		for (int axis = 0; axis < 3; axis++) {
			int value = value(group, axis);
			if (this.sliders[group][axis] != null) this.sliders[group][axis].setExternalValue(value);
			if (this.editors[group][axis] != null) this.editors[group][axis].setExternalValue(value);
		}
	}

	private static int value(int group, int axis) {
		ScalingsConfig config = ScalingsClient.config();
		// Group 0 maps to the global fields; groups 1..6 map to part index group - 1.
		if (group == 0) return axis == 0 ? config.globalX : axis == 1 ? config.globalY : config.globalZ;
		return config.partScale[PlayerScaling.index(group - 1, axis)];
	}

	private static void setValue(int group, int axis, int value) {
		ScalingsConfig config = ScalingsClient.config();
		if (group == 0) {
			if (axis == 0) config.globalX = value;
			else if (axis == 1) config.globalY = value;
			else config.globalZ = value;
		} else {
			config.partScale[PlayerScaling.index(group - 1, axis)] = value;
		}
	}

	private void deleteData() {
		// Rebuilding here disables the sharing controls and shows "Deleting..." before the request
		// starts.
		this.deleting = true;
		this.deletionFailed = false;
		rebuildWidgets();
		// The result is handed to the client thread with execute before the screen state is
		// touched.
		ScalingsClient.deleteRemoteData(success -> this.minecraft.execute(() -> {
			this.deleting = false;
			this.deletionFailed = !success;
			rebuildWidgets();
		}));
	}

	/**
	 * Registers the widget for input and lists it with the main window for drawing; sharing does
	 * the same for the sharing window.
	 */
	private <T extends AbstractWidget> T main(T widget) {
		this.mainWidgets.add(widget);
		return addWidget(widget);
	}

	private <T extends AbstractWidget> T sharing(T widget) {
		this.sharingWidgets.add(widget);
		return addWidget(widget);
	}

	/**
	 * Returns 0 for none, 1 for main and 2 for sharing. A front sharing window is tested before
	 * the panel, and a back one after it, so overlaps resolve to the front window.
	 */
	private int windowAt(double x, double y) {
		if (this.sharingOpen && this.sharingFront && contains(x, y, this.sharingX, this.sharingY, SHARING_WIDTH, SHARING_HEIGHT)) return 2;
		if (contains(x, y, panelX(), panelY(), panelWidth(), panelHeight())) return 1;
		if (this.sharingOpen && contains(x, y, this.sharingX, this.sharingY, SHARING_WIDTH, SHARING_HEIGHT)) return 2;
		return 0;
	}

	/**
	 * The range is half-open, so the right and bottom edges fall outside.
	 */
	private static boolean contains(double x, double y, int left, int top, int width, int height) {
		return x >= left && x < left + width && y >= top && y < top + height;
	}

	private static boolean inTitleBar(double x, double y, int left, int top, int width) {
		// The rightmost 26 px are left out so the close button there can be clicked.
		return x >= left && x < left + width - 26 && y >= top && y < top + TITLE_BAR_HEIGHT;
	}

	private static String groupName(int group) {
		return group == 0 ? "Global" : PlayerScaling.PART_NAMES[group - 1];
	}

	private static boolean axesLinked(int group) {
		ScalingsConfig config = ScalingsClient.config();
		return group == 0 ? config.globalAxesLinked : config.partAxesLinked[group - 1];
	}

	private int previewRight() {
		// The preview spans 32% of the width, clamped to 112..220 and never past width - 8. A
		// width of 480 gives 153; 854 gives 273, clamped to 220.
		return Math.min(this.width - 8, Math.max(112, Math.min(220, (int) (this.width * 0.32F))));
	}

	private int panelWidth() {
		// Full width needs a screen at least 304 px wide.
		return Math.min(PANEL_WIDTH, this.width - 24);
	}

	private int panelHeight() {
		return PANEL_HEIGHT;
	}

	private int panelX() {
		return this.popupX;
	}

	private int panelY() {
		return this.popupY;
	}

	private void initializePopupPosition() {
		if (this.popupX != Integer.MIN_VALUE && this.popupY != Integer.MIN_VALUE) {
			this.popupX = Math.max(4, Math.min(this.width - panelWidth() - 4, this.popupX));
			this.popupY = Math.max(4, Math.min(this.height - panelHeight() - 4, this.popupY));
			return;
		}
		// The panel is centred if that leaves at least 120 px on its left; otherwise it sits 12 px
		// from the right edge. Width 640 gives 180, centred; width 427 gives 73, so it uses 427 -
		// 280 - 12 = 135.
		int mainLeft = (this.width - panelWidth()) / 2;
		this.popupX = mainLeft >= 120 ? mainLeft : this.width - panelWidth() - 12;
		this.popupY = Math.max(4, (this.height - panelHeight()) / 2);
	}

	private void initializeSharingPosition() {
		if (this.sharingX != Integer.MIN_VALUE && this.sharingY != Integer.MIN_VALUE) {
			this.sharingX = Math.max(4, Math.min(this.width - SHARING_WIDTH - 4, this.sharingX));
			this.sharingY = Math.max(4, Math.min(this.height - SHARING_HEIGHT - 4, this.sharingY));
			return;
		}
		// First opening places the window 20 px right and 12 px below centre, clamped like a drag.
		this.sharingX = Math.max(4, Math.min(this.width - SHARING_WIDTH - 4, (this.width - SHARING_WIDTH) / 2 + 20));
		this.sharingY = Math.max(4, Math.min(this.height - SHARING_HEIGHT - 4, (this.height - SHARING_HEIGHT) / 2 + 12));
	}
}

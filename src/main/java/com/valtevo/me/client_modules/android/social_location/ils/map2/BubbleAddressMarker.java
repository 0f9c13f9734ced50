/*
 * The marker's state sits in fields set from outside: showBubble and hideBubble, pausePainting,
 * setCustomIcons, and setAddress, which also feeds the marker's own AddressRenderer. drawYourself
 * takes either the custom-icon path or the inherited pin and works out the y of the marker's top.
 * Then, if the bubble is on and an address is set, it draws a rounded box and an arrow there with
 * the renderer's text inside. The tap distance follows the same choice and measures to the small
 * icon's centre when custom icons are set.
 */
package com.valtevo.me.client_modules.android.social_location.ils.map2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.valtevo.me.client_modules.android.gui_client.GuiSettings;
import com.valtevo.me.client_modules.android.gui_client.map_screen.overlays.DefaultMapMarker;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.android.social_location.ils.map.ITitledAddress;
import com.valtevo.me.client_modules.android.social_location.ils.rendering.AddressRenderer;

/**
 * A marker of the location picker that holds an address and, while its bubble is shown, shows the
 * address's title and address in a speech bubble above itself. It is drawn as the default pin, or
 * with its own icons (a small one, and a big one while selected), each at its offset to the point.
 */
public class BubbleAddressMarker extends DefaultMapMarker {

  /**
   * One renderer per marker, kept in step with address by setAddress.
   */
  private final AddressRenderer renderer;
  private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private ITitledAddress address;
  private boolean bubbleShown;
  private boolean paused;
  /**
   * Custom icons are switched on by smallIcon alone. Once it is set, bigIcon and both offsets must
   * be non-null too, because drawing and tap distance use them without checks.
   */
  private Drawable smallIcon, bigIcon;
  private Point smallOffset, bigOffset;

  public BubbleAddressMarker(Context c) {
    super(c);
    renderer = new AddressRenderer(c);
  }

  /** A marker at the address's position, appearing after the delay (ns). */
  public BubbleAddressMarker(Context c, ITitledAddress address, int appearDelayNs) {
    this(c);
    setAppearAnimationDelay(appearDelayNs);
    setAddress(address);
    // address must not be null here, since its position is read directly.
    setCoord(address.getPosition());
  }

  public void setCustomIcons(Drawable small, Point smallOffset, Drawable big, Point bigOffset) {
    this.smallIcon = small;
    this.smallOffset = smallOffset;
    this.bigIcon = big;
    this.bigOffset = bigOffset;
  }

  public void setAddress(ITitledAddress address) {
    this.address = address;
    renderer.setAddress(address);
  }

  public ITitledAddress getAddress() {
    return address;
  }

  public void showBubble() {
    bubbleShown = true;
  }

  public void hideBubble() {
    bubbleShown = false;
  }

  /** While paused the marker is not drawn (e.g. while it is dragged and drawn elsewhere). */
  public void pausePainting(boolean pause) {
    paused = pause;
  }

  @Override
  public boolean drawYourself(Canvas canvas, Point point) {
    if (paused) {
      // Nothing is drawn, and the same false is returned as on the custom-icon path.
      return false;
    }
    boolean animating;
    int top;
    if (smallIcon != null) {
      // Selection swaps both the drawable and its offset. The icon is drawn at its intrinsic size
      // with its top-left at point plus offset: point (100,200), offset (-12,-40) and a 24x40 icon
      // give bounds (88,160)-(112,200).
      Drawable icon = isSelected() ? bigIcon : smallIcon;
      Point off = isSelected() ? bigOffset : smallOffset;
      icon.setBounds(point.x + off.x, point.y + off.y, point.x + off.x + icon.getIntrinsicWidth(),
          point.y + off.y + icon.getIntrinsicHeight());
      icon.draw(canvas);
      // The bubble's tip goes to the icon's top edge, which is 160 in the example above.
      top = point.y + off.y;
      // Custom icons never animate, so this path reports false.
      animating = false;
    } else {
      animating = super.drawYourself(canvas, point);
      // For the default pin, the bubble's tip sits two SMALL_MARKER_COLORDISK_SIZE above the
      // point.
      top = (int) (point.y - 2 * SMALL_MARKER_COLORDISK_SIZE);
    }
    if (bubbleShown && address != null) {
      drawBubble(canvas, point.x, top);
    }
    return animating;
  }

  /** The bubble, with its tip at (x, bottom), kept inside the canvas horizontally. */
  private void drawBubble(Canvas canvas, int x, int bottom) {
    float pad = 6 * GuiSettings.SIZE_MULTIPLICATOR;
    float tip = 8 * GuiSettings.SIZE_MULTIPLICATOR;
    // The width is capped at 260 scaled units and at the canvas width less one pad on each side.
    float width = Math.min(canvas.getWidth() - 2 * pad, 260 * GuiSettings.SIZE_MULTIPLICATOR);
    float height = 48 * GuiSettings.SIZE_MULTIPLICATOR;
    // Clamps left into [pad, canvasWidth - pad - width]. With a multiplier of 1, a canvas of 480
    // and x 20, width is 260 and the centred left of -110 becomes 6; at x 400, the centred 270 is
    // cut to 214.
    float left = Math.max(pad, Math.min(x - width / 2, canvas.getWidth() - pad - width));
    // The box ends tip above the marker's top and is height tall; the arrow fills the gap.
    RectF box = new RectF(left, bottom - tip - height, left + width, bottom - tip);
    bubblePaint.setStyle(Paint.Style.FILL);
    // The fill colour is read on every draw, so a change in PluginColors shows on the next frame.
    bubblePaint.setColor(PluginColors.listscreen_ClickedRowBackground);
    canvas.drawRoundRect(box, pad, pad, bubblePaint);
    android.graphics.Path arrow = new android.graphics.Path();
    // A triangle 2*tip wide on the box's bottom edge, pointing down to (x, bottom). The tip stays
    // at x even when the box was shifted sideways.
    arrow.moveTo(x - tip, box.bottom);
    arrow.lineTo(x + tip, box.bottom);
    arrow.lineTo(x, bottom);
    arrow.close();
    canvas.drawPath(arrow, bubblePaint);
    // The text is inset by pad on both sides and gets the full box height, in which the renderer
    // centres it vertically.
    renderer.draw(canvas, (int) (box.left + pad), (int) box.top, (int) (width - 2 * pad), (int) height, false);
  }

  @Override
  public float getSquaredTapDistance(float x, float y) {
    if (smallIcon == null) {
      return super.getSquaredTapDistance(x, y);
    }
    // Measured from where the marker was last painted, not from its coordinate.
    Point p = getLastPaintPoint();
    // Always the small icon's centre, even while the marker is selected. Integer halves truncate,
    // so a width of 25 gives 12; the distance is left squared.
    float dx = p.x + smallOffset.x + smallIcon.getIntrinsicWidth() / 2 - x;
    float dy = p.y + smallOffset.y + smallIcon.getIntrinsicHeight() / 2 - y;
    return dx * dx + dy * dy;
  }

  @Override
  public void cleanUp() {
    // The renderer drops its address before the base class cleans up.
    renderer.cleanUp();
    super.cleanUp();
  }
}

/*
 * Draws one address as a legend frame on the map by passing the frame's content rectangle to an
 * AddressRenderer. When it is told its content is invalid, it asks the legend container to redraw.
 * The renderer is created in the constructor, fed through setAddress and released in cleanUp, so
 * drawContent and setAddress must not run after cleanUp.
 */
package com.valtevo.me.client_modules.android.social_location.ils.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.map_screen.ABasicMapLegend;
import com.valtevo.me.client_modules.android.gui_client.map_screen.AMapLegendFrame;
import com.valtevo.me.client_modules.android.social_location.ils.rendering.AddressRenderer;
import com.valtevo.me.client_modules.android.widgets.IInvalidationListener;
import com.valtevo.me.client_modules.shared.gui.geocoder.IAddress;

/**
 * Shows the description of a location on the map in the legend.
 */
public class MapPickerLegendRow extends AMapLegendFrame implements IInvalidationListener {

  /** The renderer for address data */
  protected AddressRenderer addressRenderer;

  /**
   * The legend container and context are passed on to the frame. Both arrows share one black
   * SRC_ATOP color filter.
   */
  public MapPickerLegendRow(ABasicMapLegend frameContainer, Context c) {
    super(frameContainer, c);

    // One filter instance tints both arrow drawables black. SRC_ATOP paints only where the
    // drawable is already opaque, so each arrow keeps its shape.
    ColorFilter arrowColorFilter = new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
    emptyArrowLeft = ResourceTranslator.getDrawable(c.getApplicationContext(), "aq_arrow_left");
    emptyArrowLeft.setColorFilter(arrowColorFilter);
    emptyArrowRight = ResourceTranslator.getDrawable(c.getApplicationContext(), "aq_arrow_right");
    emptyArrowRight.setColorFilter(arrowColorFilter);

    this.addressRenderer = new AddressRenderer(c);
  }


  @Override
  public void cleanUp() {
    // Releases the renderer's resources and drops the reference. From here on the row must not
    // draw or take an address.
    addressRenderer.cleanUp();
    addressRenderer = null;
  }

  @Override
  public void invalidated() {
    // postInvalidate queues the redraw on the UI thread, so this listener can also be called from
    // other threads.
    frameContainer.postInvalidate();
  }

  @Override
  protected void drawContent(Canvas c, int left, int top, int right, int bottom, boolean moving) {
    // Converts the edge coordinates to a width and height. For example, left 10 and right 250 give
    // a width of 240.
    addressRenderer.draw(c, left, top, right - left, bottom - top, moving);
  }

  public void setAddress(IAddress iAddress, int index) {
    addressRenderer.setAddress(iAddress);
  }

}

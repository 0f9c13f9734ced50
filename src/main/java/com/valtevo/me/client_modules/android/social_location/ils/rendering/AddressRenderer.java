/*
 * Stateful text painter: one instance holds two paints, sized from dimension resources and
 * coloured from PluginColors at construction, plus the current address. draw reads that address
 * once, decides which of the two lines exist, centres their combined height in the box and draws
 * each line ellipsized to the width. cleanUp drops the address, so later draws paint nothing.
 */
package com.valtevo.me.client_modules.android.social_location.ils.rendering;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.android.social_location.ils.map.ITitledAddress;
import com.valtevo.me.client_modules.shared.gui.Utilities;
import com.valtevo.me.client_modules.shared.gui.geocoder.IAddress;

/**
 * Draws an address into a box: its title (if it has one) over the address line with the city,
 * each cut to the box's width.
 */
public class AddressRenderer {

  private Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Paint addressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private IAddress address;

  public AddressRenderer(Context c) {
    titlePaint.setTextSize(c.getResources().getDimension(ResourceTranslator.getDimensionsId("result_list_headline_text_size")));
    titlePaint.setColor(PluginColors.listscreen_Headline);
    addressPaint.setTextSize(c.getResources().getDimension(ResourceTranslator.getDimensionsId("result_list_snippet_text_size")));
    addressPaint.setColor(PluginColors.listscreen_Snippet);
  }

  public void setAddress(IAddress address) {
    this.address = address;
  }

  /** Draws the lines centred in the height, from the left edge. */
  public void draw(Canvas c, int left, int top, int width, int height, boolean moving) {
    // Read once into a local, so the rest of the draw uses one address even if setAddress or
    // cleanUp runs meanwhile.
    IAddress shown = address;
    if (shown == null) {
      return;
    }
    // Only an ITitledAddress can have a title, and an empty title counts as none.
    String title = shown instanceof ITitledAddress ? ((ITitledAddress) shown).getTitle() : null;
    boolean hasTitle = title != null && title.length() > 0;
    // an address with nothing in it (none was found) shows the title alone
    String line = shown.getAddressLine() == null && shown.displayAddress() == null && shown.getCountryString() == null
        && shown.getPosition() == null ? null : Utilities.buildAddressString(shown);
    // The block height is the sum of the text sizes of the lines present. Title 20 and address 14
    // in a box 48 high at top 100 give y = 100 + 7 = 107, with baselines at 127 and 141.
    float lines = (hasTitle ? titlePaint.getTextSize() : 0) + (line == null ? 0 : addressPaint.getTextSize());
    float y = top + (height - lines) / 2;
    if (hasTitle) {
      // The baseline is placed one text size below the line's top.
      y += titlePaint.getTextSize();
      c.drawText(fit(title, titlePaint, width), left, y, titlePaint);
    }
    if (line != null) {
      y += addressPaint.getTextSize();
      c.drawText(fit(line, addressPaint, width), left, y, addressPaint);
    }
  }

  private static String fit(String text, Paint paint, int width) {
    // Cuts at the end with an ellipsis so the text fits the width in pixels, measured with a
    // TextPaint built from the given paint.
    return TextUtils.ellipsize(text, new android.text.TextPaint(paint), width, TextUtils.TruncateAt.END).toString();
  }

  public void cleanUp() {
    // After this, draw returns at once until setAddress is called again.
    address = null;
  }
}

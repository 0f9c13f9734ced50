package com.valtevo.me.client_modules.android.social_location.ils.map.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.valtevo.me.client_modules.android.gui_client.GuiSettings;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.android.social_location.ils.map.ITitledAddress;
import com.valtevo.me.client_modules.android.social_location.ils.rendering.AddressRenderer;
import com.valtevo.me.client_modules.android.widgets.ADynamicListRow;
import com.valtevo.me.client_modules.android.widgets.ColorDrawable;
import com.valtevo.me.client_modules.android.widgets.TextBlock;
import com.valtevo.me.client_modules.shared.gui.geocoder.IAddress;

/**
 * Renders an address to be shown in the list of search results.
 */
public class AddressListRow extends ADynamicListRow {
  /** The paint for the headline. */
  private static Paint headLinePaint;
  /** The paint for the location and details. */
  private static Paint detailsPaint;
  /** Padding to the top and bottom. */
  private static int PADDING_TOP_BOTTOM = 0;
  /** Padding to the left side. */
  private static int PADDING_LEFT = 0;
  /** Color to use when clicked. */
  private int clickedColor = PluginColors.listscreen_ClickedRowBackground;
  /** Block to paint the headline. */
  private TextBlock headlineBlock;
  /** Block to paint the address banner. */
  private TextBlock addressBlock;
  /** Block to paint the city banner. */
  private TextBlock cityBlock;
  /** the address shown in the row. */
  private ITitledAddress address;
  /** Whether or not this row has been activated. */
  private boolean activated;

  /**
   * The paints and paddings are static. The first row creates them from its context, and all later
   * rows reuse those sizes and colors.
   */
  public AddressListRow(Context c, AddressRenderer renderer, ITitledAddress address) {
    this.address = address;

    setBackground(new ColorDrawable(PluginColors.background));

    if (headLinePaint == null) {
      headLinePaint = new Paint();
      headLinePaint.setAntiAlias(true);
      headLinePaint.setTextSize(c.getResources().getDimension(
          ResourceTranslator.getDimensionsId("result_list_headline_text_size")));
      headLinePaint.setColor(PluginColors.listscreen_Headline);

      detailsPaint = new Paint();
      detailsPaint.setAntiAlias(true);
      detailsPaint.setTextSize(c.getResources().getDimension(
          ResourceTranslator.getDimensionsId("result_list_snippet_text_size")));
      detailsPaint.setColor(PluginColors.listscreen_Snippet);
    }

    // Zero marks the paddings as not yet computed, so they are computed once for all rows.
    if (PADDING_TOP_BOTTOM == 0) {
      PADDING_TOP_BOTTOM = GuiSettings.getDDP(8);
      PADDING_LEFT = GuiSettings.getDDP(12);
    }

    // Each block starts 480 wide and 10000 high, so it can be measured before the first paint.
    // paint resets the width to the content width.
    headlineBlock = new TextBlock(address.getTitle());
    headlineBlock.setBounds(0, 0, 480, 10000);
    headlineBlock.setPaint(headLinePaint);
    headlineBlock.setBackgroundDrawable(null, null);

    addressBlock = new TextBlock(address.getAddressLine());
    addressBlock.setBounds(0, 0, 480, 10000);
    addressBlock.setPaint(detailsPaint);
    addressBlock.setBackgroundDrawable(null, null);

    cityBlock = new TextBlock(address.getCityName());
    cityBlock.setBounds(0, 0, 480, 10000);
    cityBlock.setPaint(detailsPaint);
    cityBlock.setBackgroundDrawable(null, null);
  }


  /**
   * Empty blocks add no height, matching what paint draws; recompute is ignored. For example,
   * padding 8, headline 20, empty address and city 15 give 8+20+0+15+8 = 51.
   */
  @Override
  public int getHeight(boolean recompute) {
    int ret =
        PADDING_TOP_BOTTOM + getBlockHeight(headlineBlock) + getBlockHeight(addressBlock)
            + getBlockHeight(cityBlock) + PADDING_TOP_BOTTOM;
    return ret;
  }

  /**
   * Checks if a block is not null and not empty and returns its height
   * 
   * @param block the block
   * @return the height
   */
  private static int getBlockHeight(TextBlock block) {
    String text = block.getText();
    return text == null || text.equals("") ? 0 : block.getHeight();
  }

  /**
   * @param block the text block
   * @return true if the block is not empty and not null
   */
  private static boolean paintBlock(TextBlock block) {
    String text = block.getText();
    return text != null && !text.equals("");
  }

  @Override
  protected void doCleanUp() {
  }

  @Override
  public void activated() {
    activated = true;
    super.activated();
  }


  @Override
  public boolean paint(Canvas c, int xOffset, int topY, int contentWidth, boolean moving,
      boolean selected) {
    drawBackground(c, xOffset, topY, contentWidth, selected);

    // Once activated, the row stays highlighted, because activated is never reset.
    if (selected || activated) {
      c.drawColor(clickedColor);
    }

    int headlineWidth = contentWidth - PADDING_LEFT;

    // guess if re-layouting would be needed due to changing width
    boolean needsLayout = headlineBlock.getBounds().width() != headlineWidth;

    // Blocks stack downward, and each drawn block advances paintY by its own height.
    int paintY = topY + PADDING_TOP_BOTTOM;

    if (paintBlock(headlineBlock)) {
      headlineBlock.setBounds(0, 0, headlineWidth, 10000);
      headlineBlock.paint(c, PADDING_LEFT + xOffset, paintY, moving);
      paintY += headlineBlock.getHeight();
    }
    if (paintBlock(addressBlock)) {
      addressBlock.setBounds(0, 0, headlineWidth, 10000);
      addressBlock.paint(c, PADDING_LEFT + xOffset, paintY, moving);
      paintY += addressBlock.getHeight();
    }
    if (paintBlock(cityBlock)) {
      cityBlock.setBounds(0, 0, headlineWidth, 10000);
      cityBlock.paint(c, PADDING_LEFT + xOffset, paintY, moving);
      paintY += cityBlock.getHeight();
    }

    drawSeparator(c, xOffset, topY, contentWidth);

    return needsLayout;
  }

  public IAddress getAddress() {
    return address;
  }

}

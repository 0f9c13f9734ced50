/*
 * Adds a bold name line above the description of a framed text block through the block's hooks.
 * getAdditionalTopContentHeight reserves one line of the name's font spacing, and paintAboveText
 * draws the name into that room.
 */
package com.valtevo.me.client_modules.android.gui_client.shop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.android.widgets.TextFrameRenderBlock;
import com.valtevo.me.client_modules.shared.gui.shop.IShopSubChannel;

/**
 * A sub-channel of a store channel: its name in bold above its description.
 */
public class ShopSubChannelBlock extends TextFrameRenderBlock {

  private final String name;
  private final Paint namePaint;

  public ShopSubChannelBlock(final Context c, final IShopSubChannel subChannel) {
    super(c, subChannel.getDescription());
    setTextColor(PluginColors.detailpage_Headline);
    this.name = subChannel.getName();
    namePaint = new Paint();
    namePaint.setAntiAlias(true);
    namePaint.setTypeface(Typeface.DEFAULT_BOLD);
    namePaint.setColor(PluginColors.detailpage_Headline);
    // 16 times scaledDensity is 16 sp, so the name follows the user's font scale.
    namePaint.setTextSize(c.getResources().getDisplayMetrics().scaledDensity * 16);
  }

  protected int getAdditionalTopContentHeight() {
    return (int) namePaint.getFontSpacing();
  }

  protected void paintAboveText(final Canvas c, final int left, final int top) {
    // ascent is negative, so top - ascent puts the tallest glyphs right at the top of the reserved
    // line.
    c.drawText(name, left, top - namePaint.ascent(), namePaint);
  }
}

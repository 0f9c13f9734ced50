/*
 * Lays out and paints one store-list row on a canvas that DynamicListView passes in, with paints
 * and sizes shared by all rows. A channel row asks the picture controller for its icon and
 * repaints when the icon arrives; a list row shows only its name and an arrow. getHeight sizes the
 * row from its wrapped text and the icon. paint rewraps the text to the width actually left and
 * reports when that width changed. An optional indent shifts rows farther from the list's middle
 * to the right.
 */
package com.valtevo.me.client_modules.android.gui_client.shop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.valtevo.me.client_modules.android.gui_client.GuiSettings;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.android.widgets.ADynamicListRow;
import com.valtevo.me.client_modules.android.widgets.DynamicListView;
import com.valtevo.me.client_modules.android.widgets.TextBlock;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.gui.ILoadedPicture;
import com.valtevo.me.client_modules.shared.gui.IPictureChangedListener;
import com.valtevo.me.client_modules.shared.gui.shop.IShopChannel;
import com.valtevo.me.client_modules.shared.gui.shop.IShopJob;
import com.valtevo.me.client_modules.shared.gui.shop.IShopList;

/**
 * A row of a store list: a channel with its icon, name, publisher and price, or a sub-list with its
 * name and an arrow.
 */
public class ShopListRow extends ADynamicListRow implements IPictureChangedListener {

  /**
   * Shared by all rows. The first row creates them, with text sizes from its own context's
   * resources.
   */
  private static Paint titlePaint;
  private static Paint detailPaint;
  private static Paint pricePaint;
  /**
   * These sizes stay 0 until the first row is constructed.
   */
  private static int PADDING = 0;
  private static int ICON_SIZE = 0;
  /** the largest indent of the rotation effect, at the list's top and bottom */
  private static int MAX_INDENT = 0;

  private final IShopJob job;
  private final TextBlock titleBlock;
  private final TextBlock detailBlock;
  private ILoadedPicture icon;
  private boolean rotationIndentEffect;
  private final Rect iconRect = new Rect();

  public ShopListRow(final Context c, final DynamicListView list, final IShopJob job) {
    this.job = job;
    this.containerList = list;
    if (titlePaint == null) {
      titlePaint = new Paint();
      titlePaint.setAntiAlias(true);
      titlePaint.setTextSize(c.getResources().getDimension(
          ResourceTranslator.getDimensionsId("result_list_headline_text_size")));
      titlePaint.setColor(PluginColors.shoplist_Title);
      detailPaint = new Paint(titlePaint);
      detailPaint.setTextSize(c.getResources().getDimension(
          ResourceTranslator.getDimensionsId("result_list_snippet_text_size")));
      detailPaint.setColor(PluginColors.shoplist_Provider);
      pricePaint = new Paint(detailPaint);
      // Prices are right-aligned against the row's right padding.
      pricePaint.setTextAlign(Paint.Align.RIGHT);
      PADDING = GuiSettings.getDDP(8);
      ICON_SIZE = GuiSettings.getDDP(40);
      MAX_INDENT = GuiSettings.getDDP(24);
    }
    String title;
    String detail = "";
    if (job instanceof IShopChannel) {
      final IShopChannel channel = (IShopChannel) job;
      title = channel.getName();
      detail = channel.getPublisher() == null ? "" : channel.getPublisher();
      // Without an icon URL no picture is requested, and the icon's space stays empty.
      if (channel.getIconUrl() != null) {
        icon = PushPluginController.instance().getPictureController().getPicture(channel.getIconUrl());
        // Only a picture that is still loading needs the listener; doCleanUp removes it again.
        if (!icon.hasFinishedLoading()) {
          icon.addPictureChangedListener(this);
        }
      }
    } else {
      // Any job that is not a channel is treated as a list and has no detail line.
      title = ((IShopList) job).getName();
    }
    titleBlock = new TextBlock(title);
    // paint resets these bounds on every call to the width actually available.
    titleBlock.setBounds(0, 0, 480, 10000);
    titleBlock.setPaint(titlePaint);
    titleBlock.setBackgroundDrawable(null, null);
    detailBlock = new TextBlock(detail);
    detailBlock.setBounds(0, 0, 480, 10000);
    detailBlock.setPaint(detailPaint);
    detailBlock.setBackgroundDrawable(null, null);
  }

  public IShopJob getJob() {
    return job;
  }

  /**
   * With the effect, rows are indented the more the farther they are from the list's middle, as
   * if the list were a turning wheel.
   */
  public void setRotationIndentEffect(final boolean on) {
    rotationIndentEffect = on;
  }

  public int getHeight(final boolean recompute) {
    final int text =
        titleBlock.getHeight() + (detailBlock.getText().length() > 0 ? detailBlock.getHeight() : 0);
    // Text height, or for a channel at least the icon size, plus padding above and below. With
    // PADDING 8, a 20 px title, a 16 px publisher and a 40 px icon, a channel row is 8 + 40 + 8 =
    // 56, and a list with the same title is 36.
    return PADDING + Math.max(text, job instanceof IShopChannel ? ICON_SIZE : 0) + PADDING;
  }

  public boolean paint(final Canvas c, final int xOffset, final int topY, final int contentWidth,
      final boolean moving, final boolean selected) {
    drawBackground(c, xOffset, topY, contentWidth, selected);
    final int height = getHeight(false);
    int left = xOffset + PADDING;
    final DynamicListView list = containerList;
    if (rotationIndentEffect && list != null && list.getHeight() > 0) {
      final float half = list.getHeight() / 2f;
      // off is the distance of the row's middle from the list's middle as a share of half the list
      // height, capped at 1.
      final float off = Math.min(1f, Math.abs(topY + height / 2f - half) / half);
      // The indent grows with the square of off. In an 800 px list, a row centered at 100 has off
      // 0.75 and gets 0.5625 of MAX_INDENT, which is 27 px when MAX_INDENT is 48; a row at the
      // middle gets none.
      left += (int) (MAX_INDENT * off * off);
    }
    if (job instanceof IShopChannel) {
      final Object picture = icon == null ? null : icon.picture();
      if (picture instanceof Bitmap) {
        iconRect.set(left, topY + PADDING, left + ICON_SIZE, topY + PADDING + ICON_SIZE);
        c.drawBitmap((Bitmap) picture, null, iconRect, null);
      }
      // The icon's space is reserved even while the picture is still loading and nothing is drawn,
      // so the texts of all channel rows line up.
      left += ICON_SIZE + PADDING;
      paintPrice(c, xOffset + contentWidth - PADDING, topY + height - PADDING);
    } else {
      // A sub-list gets an arrow at the right, with its baseline one text size below the top
      // padding.
      c.drawText(">", xOffset + contentWidth - PADDING - titlePaint.measureText(">"), topY
          + PADDING + titlePaint.getTextSize(), titlePaint);
    }
    // Text runs from left up to the right padding.
    final int width = xOffset + contentWidth - left - PADDING;
    // Checked before the bounds change: a new width can rewrap the text and so change getHeight,
    // and the return value reports it.
    final boolean needsLayout = titleBlock.getBounds().width() != width;
    titleBlock.setBounds(0, 0, width, 10000);
    detailBlock.setBounds(0, 0, width, 10000);
    int y = topY + PADDING;
    titleBlock.paint(c, left, y, moving);
    y += titleBlock.getHeight();
    if (detailBlock.getText().length() > 0) {
      detailBlock.paint(c, left, y, moving);
    }
    drawSeparator(c, xOffset, topY, contentWidth);
    return needsLayout;
  }

  /**
   * The pay state at the right of the last line: free, already paid for, or the price.
   */
  private void paintPrice(final Canvas c, final int right, final int bottom) {
    final IShopChannel channel = (IShopChannel) job;
    final String text;
    // States 1 and 2 have their own colors and strings. Any other non-zero state shows the price
    // when there is one; state 0, or a missing price, draws nothing.
    if (channel.getPayState() == 1) {
      pricePaint.setColor(PluginColors.shoplist_Free);
      text = StringProvider.instance().getString((short) 108);
    } else if (channel.getPayState() == 2) {
      pricePaint.setColor(PluginColors.shoplist_AlreadyPaid);
      text = StringProvider.instance().getString((short) 109);
    } else if (channel.getPayState() != 0 && channel.getPrice() != null) {
      pricePaint.setColor(PluginColors.shoplist_Price);
      text = channel.getPrice();
    } else {
      return;
    }
    // The baseline sits one descent above the bottom edge, so descenders stay inside the padding.
    c.drawText(text.trim(), right, bottom - pricePaint.descent(), pricePaint);
  }

  public void pictureChanged(final ILoadedPicture picture) {
    // A loaded icon needs only a repaint, since the row's height does not depend on it.
    postInvalidate();
  }

  protected void doCleanUp() {
    if (icon != null) {
      icon.removePictureChangedListener(this);
    }
  }
}

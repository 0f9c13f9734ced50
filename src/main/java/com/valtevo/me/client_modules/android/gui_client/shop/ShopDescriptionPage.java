/*
 * Builds a scrolling page of text blocks from a shop channel and rebuilds every block whenever the
 * channel reports new content. The constructor registers the page as a job listener, and only
 * cleanUp removes it. Content callbacks are posted to a handler, so the blocks are replaced on
 * that handler's thread. The load-more block only asks the shop controller for more comments; they
 * come back through handleContentChanged, which rebuilds the page with them.
 */
package com.valtevo.me.client_modules.android.gui_client.shop;

import android.content.Context;
import android.os.Handler;

import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.android.widgets.AContentScrollPage;
import com.valtevo.me.client_modules.android.widgets.ARenderBlock;
import com.valtevo.me.client_modules.android.widgets.FlipView;
import com.valtevo.me.client_modules.android.widgets.TextFrameRenderBlock;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.gui.shop.IShopChannel;
import com.valtevo.me.client_modules.shared.gui.shop.IShopComment;
import com.valtevo.me.client_modules.shared.gui.shop.IShopJob;
import com.valtevo.me.client_modules.shared.gui.shop.IShopJobListener;

/**
 * The first page of a channel's detail: its description, the user's own rating (a click on either
 * goes to the given listener, which lets the user rate), and the users' ratings with comments,
 * of which "More ..." loads the next ones.
 */
public class ShopDescriptionPage extends AContentScrollPage implements IShopJobListener {

  private final Context context;
  private final IShopChannel channel;
  private final ARenderBlock.IBlockClickListener rateListener;
  /**
   * new Handler() binds to the looper of the thread that constructs the page, and posted rebuilds
   * run there.
   */
  private final Handler uiThread = new Handler();

  public ShopDescriptionPage(final Context c, final IShopChannel channel,
      final ARenderBlock.IBlockClickListener rateListener) {
    this.context = c;
    this.channel = channel;
    this.rateListener = rateListener;
    // Registered before the first build, so a change arriving during that build still triggers a
    // later rebuild.
    channel.addJobListener(this);
    rebuildContentBlocks();
  }

  private void rebuildContentBlocks() {
    final IShopComment[] comments = channel.getComments();
    final ARenderBlock[] blocks =
        new ARenderBlock[2 + Math.max(1, comments.length) + (channel.hasMoreComments() ? 1 : 0)];
    // The description is clickable with the rating listener, like the rating block.
    blocks[0] = textBlock(channel.getDescription(), rateListener);
    String rate = StringProvider.instance().getString((short) 19);
    final IShopComment mine = channel.getLocalComment();
    if (mine != null) {
      // The user's own comment goes on a new line under the rating prompt.
      rate += "\n" + commentText(mine);
    }
    blocks[1] = textBlock(rate, rateListener);
    if (comments.length == 0) {
      // The placeholder fills slot 2, which the Math.max above reserved.
      blocks[2] = textBlock(StringProvider.instance().getString((short) 110), null);
    }
    for (int i = 0; i < comments.length; i++) {
      // Comments fill the slots from index 2 in the channel's order, and none is clickable.
      blocks[2 + i] = textBlock(comments[i].getUserName() + ": " + commentText(comments[i]), null);
    }
    if (channel.hasMoreComments()) {
      // The last slot holds the load-more block.
      blocks[blocks.length - 1] =
          textBlock(StringProvider.instance().getString((short) 120),
              new ARenderBlock.IBlockClickListener() {
                public void handleClick(final ARenderBlock clicked) {
                  PushPluginController.instance().getShopController().requestMoreComments(channel);
                }

                public void handleTouchDown(final ARenderBlock which) {
                }

                public void handleTouchUp(final ARenderBlock which) {
                }
              });
    }
    replaceContentBlocks(blocks);
  }

  /**
   * @return the rating as stars out of 5 (ratings count half stars), and the comment
   */
  private static String commentText(final IShopComment comment) {
    final String text = comment.getComment() == null ? "" : comment.getComment();
    // Ratings are halved into stars, so 7 becomes "3.5/5 " followed by the comment, which is empty
    // when null.
    return (comment.getRating() / 2f) + "/5 " + text;
  }

  private TextFrameRenderBlock textBlock(final String text,
      final ARenderBlock.IBlockClickListener listener) {
    // Null text gives an empty block; only blocks given a listener become clickable.
    final TextFrameRenderBlock block = new TextFrameRenderBlock(context, text == null ? "" : text);
    block.setTextColor(PluginColors.detailpage_Headline);
    if (listener != null) {
      block.setClickable(true);
      block.setClickListener(listener);
    }
    return block;
  }

  public void cleanUp() {
    channel.removeJobListener(this);
    super.cleanUp();
  }

  /**
   * Dragged items are never accepted, so handleDragableEntered has nothing to do.
   */
  public boolean acceptsDragable(final FlipView.IDragable inQuestion) {
    return false;
  }

  public void handleDragableEntered(final FlipView.IDragable entered, final int pixelX,
      final int pixelY) {
  }

  public void handleContentChanged(final IShopJob changedJob) {
    // The rebuild is posted rather than run here, so the blocks are replaced on the handler's
    // thread whichever thread reports the change.
    uiThread.post(new Runnable() {
      public void run() {
        rebuildContentBlocks();
      }
    });
  }

  /**
   * A change of loading status alone leaves the page as it is.
   */
  public void handleLoadingStatusChanged(final IShopJob changedJob, final byte oldStatus,
      final byte nuStatus) {
  }
}

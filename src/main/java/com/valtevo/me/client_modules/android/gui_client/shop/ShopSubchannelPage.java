/*
 * Builds a scrolling page for one channel: a headline block, then one ShopSubChannelBlock for each
 * of the channel's subchannels. The page registers as a job listener on the channel when it is
 * constructed and unregisters in cleanUp, so cleanUp has to run to detach it. The blocks are built
 * once in the constructor. The page accepts no dragged items.
 */
package com.valtevo.me.client_modules.android.gui_client.shop;

import android.content.Context;

import com.valtevo.me.client_modules.android.widgets.AContentScrollPage;
import com.valtevo.me.client_modules.android.widgets.AFrameRenderBlock;
import com.valtevo.me.client_modules.android.widgets.FlipView;
import com.valtevo.me.client_modules.android.widgets.TextFrameRenderBlock;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.gui.shop.IShopChannel;
import com.valtevo.me.client_modules.shared.gui.shop.IShopJob;
import com.valtevo.me.client_modules.shared.gui.shop.IShopJobListener;
import com.valtevo.me.client_modules.shared.gui.shop.IShopSubChannel;

/**
 * Page containing all things associated with a single subchannel
 */
public class ShopSubchannelPage extends AContentScrollPage implements IShopJobListener {

   /** Android Context */
   private final Context context;
   /**
    * The channel from which this is displayed
    */
   private final IShopChannel channel;
   
   public ShopSubchannelPage(final Context c, final IShopChannel channel) {
      super();
      this.context = c;
      this.channel = channel;
      this.channel.addJobListener(this);
      rebuildContentBlocks();
   }
   
   /**
    * The array is one longer than the number of subchannels. Index 0 holds the headline (string
    * 119), and subchannel i goes to index i + 1. For example 3 subchannels give 4 blocks, and none
    * leaves only the headline.
    */
   private void rebuildContentBlocks() {
      IShopSubChannel[] subChannels = channel.getSubChannels();
      AFrameRenderBlock[] nuBlocks = new AFrameRenderBlock[subChannels.length + 1];
      TextFrameRenderBlock headlineBlock = new TextFrameRenderBlock(context, StringProvider.instance().getString((short) 119));
      nuBlocks[0] = headlineBlock;
      int i = 0;
      for(IShopSubChannel next : subChannels) {
         nuBlocks[i + 1] = new ShopSubChannelBlock(context, next);
         i++;
      }
      
      replaceContentBlocks(nuBlocks);
   }
   
   /**
    * @see com.valtevo.me.client_modules.android.widgets.AContentScrollPage#cleanUp()
    */
   @Override
   public void cleanUp() {
      // Unregisters from the channel before the base cleanup, so the channel stops calling back
      // into a page that is being torn down.
      channel.removeJobListener(this);
      super.cleanUp();
   }

   
   @Override
   public boolean acceptsDragable(final FlipView.IDragable inQuestion) {
      // Refuses every dragged item, regardless of what it is.
      return false;
   }
   
   @Override
   public void handleDragableEntered(final FlipView.IDragable entered, final int pixelX, final int pixelY) {
   }
   
   /**
    * @see com.valtevo.me.client_modules.shared.gui.shop.IShopJobListener#handleContentChanged(com.valtevo.me.client_modules.shared.gui.shop.IShopJob)
    */
   public void handleContentChanged(final IShopJob changedJob) {
      
   }
   
   /**
    * @see com.valtevo.me.client_modules.shared.gui.shop.IShopJobListener#handleLoadingStatusChanged(com.valtevo.me.client_modules.shared.gui.shop.IShopJob,
    *      byte, byte)
    */
   public void handleLoadingStatusChanged(final IShopJob changedJob, final byte oldStatus, final byte nuStatus) {
      
   }

}

/*
 * Displays one shop channel, picked by the ID in the launching intent, with its icon, title,
 * publisher, star rating, paged description and sub-channel pages, plus a row to subscribe or
 * unsubscribe. onResume looks the channel up again, registers this screen as the channel's job
 * listener, asks the shop controller for an update and rebuilds the head, pages and subscribe row;
 * onPause removes the listeners. Picture and job callbacks update the head and pages through the
 * UI thread. Clicking the description page opens a rating dialog, and a confirmed rating and
 * comment are sent to the shop controller.
 */
package com.valtevo.me.client_modules.android.gui_client.shop;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtevo.me.client_modules.android.gui_client.ValtevoActivity;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.android.service.Logger;
import com.valtevo.me.client_modules.android.widgets.ARenderBlock;
import com.valtevo.me.client_modules.android.widgets.FlipView;
import com.valtevo.me.client_modules.android.widgets.HorizontalFlowBackground;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.gui.ILoadedPicture;
import com.valtevo.me.client_modules.shared.gui.IPictureChangedListener;
import com.valtevo.me.client_modules.shared.gui.shop.IShopChannel;
import com.valtevo.me.client_modules.shared.gui.shop.IShopController;
import com.valtevo.me.client_modules.shared.gui.shop.IShopJob;
import com.valtevo.me.client_modules.shared.gui.shop.IShopJobListener;

import java.util.ArrayList;

public class ShopDetailScreen extends ValtevoActivity implements IPictureChangedListener, IShopJobListener {

   public static final String EXTRA_KEY_CHANNEL_ID = "chanID";

   protected static final int DIALOG_ID_RATE = 612;

   /**
    * Set on each onResume; it is null if the lookup failed, which onPause and onPrepareDialog
    * check for.
    */
   private IShopChannel channel;

   /**
    * Tracks whether the flip view holds a sub-channel page, so handleContentChanged adds one at
    * most once after sub-channels arrive.
    */
   private boolean subChannelsPageAdded = false;

   private FlipView flipView;

   @Override
   protected void doOnCreate(Bundle savedInstanceState) {
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(ResourceTranslator.getLayoutId("aq_shop_detail"));

      flipView = new FlipView(this);
      ((FrameLayout)findViewById(ResourceTranslator.getWidgetId("content_spacer"))).addView(flipView);

      flipView.setPageIndicatorBackGradient(PluginColors.shopdetails_PageIndicatorGradient);
      flipView.setBackground(new HorizontalFlowBackground(this));

      flipView.showHeader(false);
      flipView.setPagIndicatorColors(PluginColors.shopdetails_PageIndicatorActive, PluginColors.shopdetails_PageIndicatorInactive);

      findViewById(ResourceTranslator.getWidgetId("shop_detail_head")).setBackgroundColor(PluginColors.shop_Background);
      findViewById(ResourceTranslator.getWidgetId("shop_subscribe_row")).setBackgroundColor(PluginColors.shop_Background);

      ((TextView)findViewById(ResourceTranslator.getWidgetId("shop_detail_title"))).setTextColor(PluginColors.shoplist_Title);
      ((TextView)findViewById(ResourceTranslator.getWidgetId("shop_detail_provider"))).setTextColor(PluginColors.shoplist_Provider);

      // The same button both subscribes and unsubscribes; unSubscribeChannel picks the action from
      // the channel's current state.
      findViewById(ResourceTranslator.getWidgetId("shop_un_subscribe_button")).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            unSubscribeChannel();
         }
      });

   }

   @Override
   protected void postOnCreate(Bundle savedInstanceState) {
      super.postOnCreate(savedInstanceState);
      header.hideButton((byte) 2);
   }

   @Override
   protected void onResume() {
      super.onResume();

      IShopController sc = PushPluginController.instance().getShopController();
      // Looked up on every resume, so a channel that can no longer be found while the screen was
      // paused is caught here.
      channel = sc.getShopChannelToID(getIntent().getExtras().getLong(EXTRA_KEY_CHANNEL_ID));

      if (channel == null) {
         Logger.log("[ShopDetailScreen] Was opened for channel with unknown ID: " + getIntent().getExtras().getLong(EXTRA_KEY_CHANNEL_ID), "er");
         // Nothing below may run with a null channel, so the screen closes and returns early.
         closeMe();
         return;
      }
      PushPluginController.instance().getAnalyticsReporter().reportShopChannelView(channel);

      header.showTitle(channel.getName());

      // Registered before the update request so callbacks caused by that request are not missed;
      // onPause removes it again.
      channel.addJobListener(this);
      sc.requestUpdate(channel);
      // Calls the listener method directly, with the current state as both old and new, so the
      // header's loading indicator matches that state before any callback arrives.
      handleLoadingStatusChanged(channel, channel.getLoadingState(), channel.getLoadingState());

      repopulateHead();
      repopulatePages();
      repopulateSubscribeRow();
   }

   private void repopulateHead() {
      ILoadedPicture pic = PushPluginController.instance().getPictureController().getPicture(channel.getIconUrl());
      // The icon is set now from picture() and set again by pictureChanged once loading finishes.
      if (!pic.hasFinishedLoading()) {
         pic.addPictureChangedListener(this);
      }
      ((ImageView)findViewById(ResourceTranslator.getWidgetId("shop_detail_icon"))).setImageBitmap((Bitmap)pic.picture());
      ((TextView)findViewById(ResourceTranslator.getWidgetId("shop_detail_title"))).setText(channel.getName());
      if (channel.getPublisher() != null) {
         ((TextView)findViewById(ResourceTranslator.getWidgetId("shop_detail_provider"))).setText(channel.getPublisher());
      }

      int rating = channel.getRating();
      int ratingCount = channel.getRatingCount();

      // The rating is in half-star steps from 0 to 10; an out-of-range value or zero ratings hides
      // both the stars and the count.
      if (rating >= 0 && rating <= 10 && ratingCount > 0) {
         for (int i = 0; i < 5; i++) {
            final View currentStar = findViewById(ResourceTranslator.getWidgetId("star" + i));
            // Star i is full when the rating reaches its upper half-step and half when it reaches
            // its lower one, e.g. rating 7 gives three full stars, a half star at i = 3 (8 > 7 but
            // 7 <= 7) and an empty last star.
            if ((i + 1) * 2 <= rating) {
               currentStar.setBackgroundResource(ResourceTranslator.getDrawableId("aq_ratingstar_full"));
            } else if (i * 2 + 1 <= rating) {
               currentStar.setBackgroundResource(ResourceTranslator.getDrawableId("aq_ratingstar_half"));
            } else {
               currentStar.setBackgroundResource(ResourceTranslator.getDrawableId("aq_ratingstar_empty"));
            }
         }
         findViewById(ResourceTranslator.getWidgetId("shop_detail_rating")).setVisibility(View.VISIBLE);
         TextView rateCount = (TextView)findViewById(ResourceTranslator.getWidgetId("shop_detail_rating_count"));
         rateCount.setText("(" + ratingCount + StringProvider.instance().getString((short) 113) + ")");
         rateCount.setVisibility(View.VISIBLE);
      } else {
         findViewById(ResourceTranslator.getWidgetId("shop_detail_rating")).setVisibility(View.GONE);
         findViewById(ResourceTranslator.getWidgetId("shop_detail_rating_count")).setVisibility(View.GONE);
      }

   }

   private void repopulatePages() {
      ArrayList<FlipView.IFlipPage> pages = flipView.getPages();
      for (FlipView.IFlipPage page : pages) {
         // Pages are rebuilt on every resume, so the pages from the previous build are cleaned up
         // before they are removed.
         page.cleanUp();
      }
      flipView.removeAllPages();

      // A click on the description page opens the rating dialog; touch down and touch up do
      // nothing.
      ShopDescriptionPage nuDescriptionPage = new ShopDescriptionPage(this, channel, new ARenderBlock.IBlockClickListener() {
         @Override
         public void handleTouchDown(ARenderBlock clickedBlock) {
         }

         @Override
         public void handleTouchUp(ARenderBlock clickedBlock) {
         }

         @Override
         public void handleClick(ARenderBlock clickedBlock) {
            showDialog(DIALOG_ID_RATE);
         }
      });
      nuDescriptionPage.setBackgroundColor(PluginColors.detailpage_ContentPanelRim);
      flipView.addPage(nuDescriptionPage);

      // The sub-channel page is added here only when sub-channels are already known; otherwise
      // handleContentChanged may add it later.
      if (channel.getSubChannels().length > 0) {
         subChannelsPageAdded = true;
         ShopSubchannelPage nuSubChannelPage = new ShopSubchannelPage(this, channel);
         nuSubChannelPage.setBackgroundColor(PluginColors.detailpage_ContentPanelRim);
         flipView.addPage(nuSubChannelPage);
      } else {
         subChannelsPageAdded = false;
      }

   }

   @Override
   protected Dialog createDialog(int id) {
      Dialog result;

      switch (id) {
         case DIALOG_ID_RATE:
            RateCommentDialog rateDialog = new RateCommentDialog(this);
            // Android calls the dismiss listener both after dismiss() from OK and after cancel()
            // from the cancel button or back key, so ratingDialogDismissed checks the stored
            // result before sending anything.
            rateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

               public void onDismiss(DialogInterface dialog) {
                  ratingDialogDismissed((RateCommentDialog)dialog);
               }
            });
            result = rateDialog;
            break;

         default:
            result = super.createDialog(id);
      }

      return result;
   }

   /**
    * Sends the half-step rating and the box's current comment text; a canceled dialog sends
    * nothing.
    */
   protected void ratingDialogDismissed(RateCommentDialog dialog) {
      if (dialog.getDialogResult() == RateCommentDialog.DIALOG_RESULT_OK) {
         IShopController sc = PushPluginController.instance().getShopController();
         sc.rateChannel(channel, dialog.getRating(), dialog.getCommentText());
      }
   }

   /**
    * Runs before each showing, so the dialog starts from the channel's locally stored rating and
    * comment, or from no rating and an empty comment.
    */
   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      switch (id) {
         case DIALOG_ID_RATE:
            //check if the channel already has a local comment/rating
            if (channel != null && channel.getLocalComment() != null) {
               ((RateCommentDialog)dialog).setRating(channel.getLocalComment().getRating());
               ((RateCommentDialog)dialog).setCommentText(channel.getLocalComment().getComment());
            } else {
               ((RateCommentDialog)dialog).setRating((byte)-1);
               ((RateCommentDialog)dialog).setCommentText("");
            }
            break;
         default:
            break;
      }
   }

   private void repopulateSubscribeRow() {
      Button subscribeButton = (Button)findViewById(ResourceTranslator.getWidgetId("shop_un_subscribe_button"));
      TextView priceView = (TextView)findViewById(ResourceTranslator.getWidgetId("shop_price_field"));

      // When subscribed and removable, the button unsubscribes and no price is shown; when
      // subscribed but not removable, or not subscribed with payState 0, the row is hidden;
      // otherwise the button subscribes and the price field's text and color depend on payState.
      byte payState = channel.getPayState();
      if (channel.isCurrentlySubscribed() || payState == 0) {
         if (!channel.isCurrentlySubscribed() || !channel.isRemovable()) {
            // Returning here skips the VISIBLE call at the end, so the row stays hidden.
            findViewById(ResourceTranslator.getWidgetId("shop_subscribe_row")).setVisibility(View.GONE);
            return;
         }
         subscribeButton.setText(StringProvider.instance().getString((short) 106));
         priceView.setText("");
      } else {
         if (payState == 1) {
            subscribeButton.setText(StringProvider.instance().getString((short) 104));
            priceView.setTextColor(PluginColors.shoplist_Free);
            priceView.setText(StringProvider.instance().getString((short) 108));
         } else if (payState == 2) {
            subscribeButton.setText(StringProvider.instance().getString((short) 104));
            priceView.setTextColor(PluginColors.shoplist_AlreadyPaid);
            priceView.setText(StringProvider.instance().getString((short) 109));
         } else {
            // Any other payState shows the channel's own price text and a different button label.
            subscribeButton.setText(StringProvider.instance().getString((short) 105));
            priceView.setTextColor(PluginColors.shoplist_Price);
            priceView.setText(channel.getPrice());
         }
      }
      findViewById(ResourceTranslator.getWidgetId("shop_subscribe_row")).setVisibility(View.VISIBLE);
   }

   protected void unSubscribeChannel() {
      IShopController sc = PushPluginController.instance().getShopController();
      // A subscribed channel goes to a screen that collects an unsubscribe reason, carrying the
      // channel ID under the same extra key. Otherwise the channel is subscribed at once at
      // ShopMain.nextAddPosition, which is then increased so the next subscription gets the
      // following position. Both paths close this screen.
      if (channel.isCurrentlySubscribed()) {
         Intent unsubIntent = new Intent(getBaseContext(), ShopUnsubscribeReasonScreen.class);
         unsubIntent.putExtra(EXTRA_KEY_CHANNEL_ID, channel.getID());
         startActivity(unsubIntent);
         closeMe();
      } else {
         sc.subscribeToChannel(channel, null, ShopMain.nextAddPosition++);
         closeMe();
      }
   }

   @Override
   protected void onPause() {
      // channel is null when onResume closed the screen for an unknown ID, so there is nothing to
      // unregister.
      if (channel != null) {
         PushPluginController.instance().getPictureController().getPicture(channel.getIconUrl()).removePictureChangedListener(this);
         channel.removeJobListener(this);
      }
      super.onPause();
   }

   @Override
   protected void onDestroy() {
      flipView.cleanUp();

      super.onDestroy();
   }

   @Override
   protected void fillMenu(Menu target) {
   }

   public void pictureChanged(ILoadedPicture picture) {
      // A change arriving while the screen is not resumed unregisters this listener instead of
      // touching views. Otherwise the icon update is posted to the flip view so it runs on the UI
      // thread.
      if (!isResumed()) {
         picture.removePictureChangedListener(this);
      } else {
         flipView.post(new IconResetAgent(picture));
      }
   }

   private class IconResetAgent implements Runnable {

      private final ILoadedPicture picture;

      public IconResetAgent(ILoadedPicture aPicture) {
         this.picture = aPicture;
      }

      public void run() {
         ((ImageView)findViewById(ResourceTranslator.getWidgetId("shop_detail_icon"))).setImageBitmap((Bitmap)picture.picture());
      }

   }

   public void handleContentChanged(IShopJob changedJob) {
      // This callback comes from the shop job. The page and the head change on the UI thread,
      // where onResume builds them, so a sub-channel page that onResume added is not added again.
      runOnUiThread(new Runnable() {
         public void run() {
            if (!subChannelsPageAdded && channel.getSubChannels().length > 0) {
               subChannelsPageAdded = true;
               ShopSubchannelPage nuSubChannelPage = new ShopSubchannelPage(ShopDetailScreen.this, channel);
               nuSubChannelPage.setBackgroundColor(PluginColors.detailpage_ContentPanelRim);
               // Inserted at index 1, right after the description page, which repopulatePages
               // always adds first.
               flipView.addPageAsynch(nuSubChannelPage, 1);
            }
            repopulateHead();
         }
      });
   }

   public void handleLoadingStatusChanged(IShopJob changedJob, byte oldStatus, byte nuStatus) {
      // Status 1 or 2 shows the loading indicator; every other status hides it.
      if (nuStatus == 1 || nuStatus == 2) {
         header.showLoading();
      } else {
         header.showLoadingDone();
      }
   }

}

/*
 * Builds an activity's header view, which holds a title, an optional remote image, status icons, a
 * loading indicator and two dismissible warning rows for missing position sources and missing
 * server connection. Between onResume and onPause it listens to plugin status and refreshes the
 * icons on the view's thread through one shared Runnable. Picture loads come back through
 * pictureChanged. cleanUp detaches the listeners and nulls the views. Posted work that checks
 * headerView or fakePosIcon then does nothing. The dismiss flags are static, so hiding a row
 * affects every header in the process.
 */
package com.valtevo.me.client_modules.android.social_location.header;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.plugin.IHeader;
import com.valtevo.me.client_modules.android.tools.Utilities;
import com.valtevo.me.client_modules.android.widgets.HideRow;
import com.valtevo.me.client_modules.android.widgets.LoadingIconView;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.ILoadedPicture;
import com.valtevo.me.client_modules.shared.gui.IPictureChangedListener;
import com.valtevo.me.client_modules.shared.gui.IPluginStatus;
import com.valtevo.me.client_modules.shared.gui.IPluginStatusListener;
import com.valtevo.me.client_modules.shared.gui.content.IService;

public class SocialLocationHeader implements IHeader, IPluginStatusListener,
                                             IPictureChangedListener {

   /**
    * Set when the user taps a row's hide arrow and never set back to false in this class, so the
    * row stays hidden for later headers too.
    */
   protected static boolean noPosSourceHidden = false;
   protected static boolean noConnectionHidden = false;
   private RelativeLayout headerView;
   private HideRow noPosSourceRowContainer;
   private HideRow noConnectionRowContainer;
   private FrameLayout noPosSourceRow;
   private FrameLayout noConnectionRow;
   private ImageView connectionIcon;
   private ImageView positioningIcon;
   private ImageView fakePosIcon;
   private ImageView headerIcon;
   private LoadingIconView loadingIcon;
   private FrameLayout loadingIconSpacer;
   private LinearLayout warningRowSpacer;
   private String requestedPicUrl;
   /**
    * Posted to the UI thread. A null fakePosIcon means cleanUp has run, and the update is skipped.
    * It reads the current status from the controller instead of using the status passed to
    * receiveStatusUpdate.
    */
   private Runnable updater = new Runnable() {
      @Override
      public void run() {
         if (fakePosIcon != null) {
            IPluginStatus newStatus = PushPluginController.instance()
                    .getCurrentStatus();
            // The connection warning shows only when it was not dismissed and no data connection
            // exists.
            if (noConnectionHidden
                || newStatus.isDataConnectionAvailable()) {
               // Hide the message panel if necessary.
               noConnectionRowContainer.hide();
            } else {
               noConnectionRowContainer.appear();
            }
            fakePosIcon.setImageResource(ResourceTranslator.getDrawableId(newStatus
                    .isManuallyPositioning()
                                                                          ? "aq_fakepos_on" : "aq_fakepos_off"));
            // The positioning icon acts as a warning: it is visible only while no position is
            // available.
            positioningIcon
                    .setVisibility(newStatus.getPositionAvailable() ? View.INVISIBLE : View.VISIBLE);
            // There are three cases: not connected and not syncing shows the connecting icon;
            // syncing shows the syncing icon; connected and idle hides the icon.
            if (!newStatus.getConnected() && !newStatus.isSynching()) {
               connectionIcon.setImageResource(ResourceTranslator.getDrawableId("aq_status_connecting"));
               connectionIcon.setVisibility(View.VISIBLE);
            } else {
               if (newStatus.isSynching()) {
                  connectionIcon.setImageResource(ResourceTranslator.getDrawableId("aq_status_synching"));
                  connectionIcon.setVisibility(View.VISIBLE);
               } else {
                  connectionIcon.setVisibility(View.INVISIBLE);
               }
            }
         }
      }
   };

   /**
    * The context must be an Activity, because its layout inflater is reached by a cast; any other
    * context throws ClassCastException.
    */
   public SocialLocationHeader(Context context) {
      /* Initing the main view: */
      headerView = (RelativeLayout) (((Activity) context).getLayoutInflater()
              .inflate(ResourceTranslator.getLayoutId("sl_header"), null));
      fakePosIcon = (ImageView) headerView.findViewById(
              ResourceTranslator.getWidgetId("fake_pos_icon"));
      positioningIcon = (ImageView) headerView.findViewById(
              ResourceTranslator.getWidgetId("icon_position"));
      connectionIcon = (ImageView) headerView.findViewById(
              ResourceTranslator.getWidgetId("icon_connection"));
      headerIcon = (ImageView) headerView.findViewById(
              ResourceTranslator.getWidgetId("header_icon"));
      // Created inactive; showLoading and showLoadingDone later toggle it and its spacer.
      loadingIcon = new LoadingIconView(context);
      loadingIcon.setActive(false);
      loadingIconSpacer = (FrameLayout) headerView.findViewById(
              ResourceTranslator.getWidgetId("loading_icon_spacer"));
      loadingIconSpacer.addView(loadingIcon);
      warningRowSpacer = (LinearLayout) headerView.findViewById(
              ResourceTranslator.getWidgetId("header_warn_rows"));

      /* Init position sources available row: */
      View warningRow = ((Activity) context).getLayoutInflater()
              .inflate(ResourceTranslator.getLayoutId("sl_warning_row"), null);
      // Both warning rows are inflated from the same layout and share widget ids. The button with
      // id "btn_pos_sources" opens location settings here and wireless settings in the connection
      // row.
      noPosSourceRow = (FrameLayout) warningRow;
      noPosSourceRow.findViewById(ResourceTranslator.getWidgetId("btn_pos_sources"))
              .setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            openLocationSettingsScreen();
         }
      });
      noPosSourceRow.findViewById(ResourceTranslator.getWidgetId("btn_pos_sources"))
              .setBackgroundResource(android.R.drawable.btn_default_small);
      noPosSourceRow
              .findViewById(ResourceTranslator.getWidgetId("hide"))
              .setBackgroundResource(android.R.drawable.arrow_up_float);
      noPosSourceRow.findViewById(ResourceTranslator.getWidgetId("hide"))
              .setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The static flag keeps the row hidden when updatePositionRow runs again on resume.
            noPosSourceHidden = true;
            noPosSourceRowContainer.hide();
         }
      });
      // HideRow wraps the row so hide and appear can toggle it in place inside the warning-row
      // container.
      this.noPosSourceRowContainer = new HideRow(context);
      noPosSourceRowContainer.setContentView(noPosSourceRow);
      warningRowSpacer.addView(noPosSourceRowContainer,
                               new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT));
      /* Init no connection available row: */
      noConnectionRow = (FrameLayout) ((Activity) context).getLayoutInflater()
              .inflate(ResourceTranslator.getLayoutId("sl_warning_row"), null);
      noConnectionRow.findViewById(ResourceTranslator.getWidgetId("btn_pos_sources"))
              .setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            openConnectionSettingsScreen();
         }
      });
      noConnectionRow.findViewById(ResourceTranslator.getWidgetId("btn_pos_sources"))
              .setBackgroundResource(android.R.drawable.btn_default_small);
      noConnectionRow.findViewById(ResourceTranslator.getWidgetId("hide"))
              .setBackgroundResource(android.R.drawable.arrow_up_float);
      noConnectionRow.findViewById(ResourceTranslator.getWidgetId("hide"))
              .setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            noConnectionRowContainer.hide();
            // The updater checks this flag, so the row stays hidden even while the connection is
            // still missing.
            noConnectionHidden = true;
         }
      });
      ((TextView) noConnectionRow.findViewById(ResourceTranslator.getWidgetId("message")))
              .setText("Could not connect to server!");
      this.noConnectionRowContainer = new HideRow(context);
      noConnectionRowContainer.setContentView(noConnectionRow);
      warningRowSpacer.addView(noConnectionRowContainer,
                               new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT));
   }

   protected void openConnectionSettingsScreen() {
      headerView.getContext().startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
   }

   protected void openLocationSettingsScreen() {
      headerView.getContext().startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
   }

   @Override
   public View getView() {
      return headerView;
   }

   /**
    * Only button type 2 is handled; every other type is ignored. The children are hidden along
    * with the container, and clicks are turned off.
    */
   @Override
   public void hideButton(byte buttonType) {
      if (buttonType == 2) {
         final LinearLayout posButtonContainer = (LinearLayout) headerView.findViewById(ResourceTranslator.getWidgetId("btn_fake_pos"));
         posButtonContainer.setVisibility(View.INVISIBLE);
         for (int i = posButtonContainer.getChildCount() - 1; i >= 0; i -= 1) {
            final View child = posButtonContainer.getChildAt(i);
            child.setVisibility(View.INVISIBLE);
         }
         posButtonContainer.setClickable(false);
      }
   }

   /**
    * Type 2 shows the manual-position button and is the only case that returns true. Types 4 and 5
    * hide that button and its icon row, then show the favourite button with the star off or on.
    * Each of those types, like any other, returns false.
    */
   @Override
   public boolean showButton(byte buttonType, View.OnClickListener clickListener) {
      if (buttonType == 2) {
         final LinearLayout posButtonContainer = (LinearLayout) headerView.findViewById(ResourceTranslator.getWidgetId("btn_fake_pos"));
         posButtonContainer.setVisibility(View.VISIBLE);
         final int childCount = posButtonContainer.getChildCount();
         for (int i = childCount - 1; i >= 0; i -= 1) {
            final View child = posButtonContainer.getChildAt(i);
            child.setVisibility(View.VISIBLE);
         }
         posButtonContainer.setClickable(true);
         posButtonContainer.setOnClickListener(clickListener);
         return true;
      } else if (buttonType == 4) {
         headerView.findViewById(ResourceTranslator.getWidgetId("btn_fake_pos")).setVisibility(View.GONE);
         headerView.findViewById(ResourceTranslator.getWidgetId("fake_icon_row")).setVisibility(View.GONE);
         final LinearLayout favContainer = (LinearLayout) headerView.findViewById(ResourceTranslator.getWidgetId("btn_favorite"));
         favContainer.setVisibility(View.VISIBLE);
         final ImageView starredIcon =
                 (ImageView) favContainer.findViewById(ResourceTranslator.getWidgetId("icon"));
         starredIcon.setImageResource(android.R.drawable.btn_star_big_off);
         favContainer.setOnClickListener(clickListener);
      } else if (buttonType == 5) {
         headerView.findViewById(ResourceTranslator.getWidgetId("btn_fake_pos")).setVisibility(View.GONE);
         headerView.findViewById(ResourceTranslator.getWidgetId("fake_icon_row")).setVisibility(View.GONE);
         final LinearLayout favContainer = (LinearLayout) headerView.findViewById(ResourceTranslator.getWidgetId("btn_favorite"));
         favContainer.setVisibility(View.VISIBLE);
         final ImageView starredIcon =
                 (ImageView) favContainer.findViewById(ResourceTranslator.getWidgetId("icon"));
         starredIcon.setImageResource(android.R.drawable.btn_star_big_on);
         favContainer.setOnClickListener(clickListener);
      }
      headerView.forceLayout();
      return false;
   }

   @Override
   public boolean showLoading() {
      // Returns true even when headerView is already null and nothing is posted.
      post(new Runnable() {
         @Override
         public void run() {
            final RelativeLayout copy = headerView;
            if (copy == null) {
               return;
            }
            final View loadingThing = copy.findViewById(ResourceTranslator.getWidgetId("loading_icon_spacer"));
            loadingIcon.setActive(true);
            loadingThing.setVisibility(View.VISIBLE);
         }
      });
      return true;
   }

   /**
    * Drops the runnable silently after cleanUp has nulled headerView.
    */
   private void post(Runnable runnable) {
      final RelativeLayout copy = headerView;
      if (copy != null) {
         copy.post(runnable);
      }
   }

   @Override
   public void showLoadingDone() {
      post(new Runnable() {
         @Override
         public void run() {
            final RelativeLayout copy = headerView;
            if (copy != null) {
               final View loadingThing = headerView.findViewById(ResourceTranslator.getWidgetId("loading_icon_spacer"));
               loadingIcon.setActive(false);
               loadingThing.setVisibility(View.GONE);
            }
         }
      });
   }

   @Override
   public void setStatusIconClickListener(final View.OnClickListener onClickListener) {
      headerView.findViewById(ResourceTranslator.getWidgetId("status_row")).setOnClickListener(onClickListener);
   }

   /**
    * Registers for status and applies the current status at once, so icons are correct without
    * waiting for the next change; onPause undoes the registration.
    */
   @Override
   public void onResume() {
      PushPluginController.instance().addPluginStatusListener(this);
      receiveStatusUpdate(PushPluginController.instance().getCurrentStatus());
      updatePositionRow();
   }

   private void updatePositionRow() {
      final boolean[] posSources = Utilities.getAvailablePositionSources(headerView.getContext());
      // The warning is hidden if it was dismissed or if either of the first two entries of the
      // returned array is true.
      if (noPosSourceHidden || posSources[0] || posSources[1]) {
         // Hide the message panel if necessary.
         noPosSourceRowContainer.hide();
      } else {
         ((TextView) noPosSourceRow.findViewById(ResourceTranslator.getWidgetId("message")))
                 .setText("No position source available!");
         noPosSourceRowContainer.appear();
         noPosSourceRowContainer.setVisibility(View.VISIBLE);
      }
   }

   @Override
   public void onPause() {
      // Also detaches from the pending picture, so a load that finishes while paused does not call
      // back into this header.
      PushPluginController.instance().removePluginStatusListener(this);
      if (requestedPicUrl != null) {
         PushPluginController.instance().getPictureController().getPicture(requestedPicUrl).removePictureChangedListener(this);
      }
   }

   @Override
   public void compassNeedsCalibration(boolean b) {
   }

   @Override
   public void hideCompassWarning() {
   }

   /**
    * After this the views are null. Methods that use headerView without a null check, such as
    * hideButton, showButton and showImage, must not be called anymore.
    */
   @Override
   public void cleanUp() {
      PushPluginController.instance().removePluginStatusListener(this);
      if (requestedPicUrl != null) {
         PushPluginController.instance().getPictureController().getPicture(requestedPicUrl).removePictureChangedListener(this);
      }
      connectionIcon = null;
      fakePosIcon = null;
      headerView = null;
      loadingIcon = null;
      loadingIconSpacer = null;
      positioningIcon = null;
      noPosSourceRow = null;
      noPosSourceRowContainer = null;
      noConnectionRow = null;
      noConnectionRowContainer = null;
      warningRowSpacer = null;
   }

   @Override
   public boolean showService(IService service) {
      // A null service clears the title to an empty string.
      return showTitle(service == null ? "" : service.getName());
   }

   @Override
   public boolean showTitle(String nuText) {
      // On the UI thread the title is set at once; from other threads it is posted through
      // TitleSetter. It returns true either way.
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         showTitleSynch(nuText);
      } else {
         post(new TitleSetter(nuText));
      }
      return true;
   }

   private void showTitleSynch(String nuText) {
      final RelativeLayout copy = headerView;
      if (copy == null) {
         return;
      }
      TextView txtView = (TextView) (copy.findViewById(ResourceTranslator.getWidgetId("text")));
      txtView.setText(nuText);
   }

   @Override
   public void receiveStatusUpdate(IPluginStatus newStatus) {
      // The argument is ignored, because the updater reads the latest status when it runs on the
      // UI thread.
      post(updater);
   }

   private class TitleSetter implements Runnable {

      private final String nuText;

      public TitleSetter(String nuText) {
         this.nuText = nuText;
      }

      @Override
      public void run() {
         showTitleSynch(nuText);
      }
   }

   /**
    * Shows an image that is loaded by the underlying plugin from the specified
    * URL.
    * @param pictureUrl The URL the image is to be loaded from. Can be null (in that
    * case, nothing will happen, especially the current headerIcon will stay unchanged).
    */
   @Override
   public void showImage(String pictureUrl) {
      // A null URL leaves everything unchanged. Otherwise the listener on the previously requested
      // picture is removed first, so only the newest URL can update the icon.
      if (pictureUrl != null) {
         if (requestedPicUrl != null) {
            PushPluginController.instance().getPictureController().getPicture(requestedPicUrl).removePictureChangedListener(this);
         }
         // Install base image ...
         requestedPicUrl = pictureUrl;
         // ... hide status row ...
         headerView.findViewById(ResourceTranslator.getWidgetId("status_row")).setVisibility(View.INVISIBLE);
         // and show the icon:
         headerIcon.setVisibility(View.VISIBLE);
         // Request the new icon (maybe, if it was cached before, we'll get the final image, here:
         final ILoadedPicture loadedPicture =
                 PushPluginController.instance().getPictureController().getPicture(pictureUrl, this);
         // Install after picture arriving:
         if (loadedPicture.hasFinishedLoading()) {
            // An already cached picture is installed directly, because no later change callback
            // may arrive for it.
            pictureChanged(loadedPicture);
         }
      }
   }

   @Override
   public void pictureChanged(ILoadedPicture picture) {
      // Uses headerView.post directly, not the null-checked post helper.
      headerView.post(new Runnable() {
         @Override
         public void run() {
            // Looks up requestedPicUrl instead of the argument, so a late callback for an older
            // picture installs the current one. The listener is removed only once a non-null
            // bitmap is set; until then it keeps waiting for further changes.
            final ILoadedPicture loadedPicture =
                    PushPluginController.instance().getPictureController().getPicture(requestedPicUrl);
            if (loadedPicture.hasFinishedLoading()) {
               final Bitmap bmp = (Bitmap) loadedPicture.picture();
               if (bmp != null) {
                  loadedPicture.removePictureChangedListener(SocialLocationHeader.this);
                  headerIcon.setImageBitmap(bmp);
               }
            }
         }
      });
   }
}

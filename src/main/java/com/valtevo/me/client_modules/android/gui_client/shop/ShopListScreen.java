/*
 * Activity that shows one shop list as rows in a DynamicListView: either a list looked up by ID or
 * the result of a channel search. onResume picks the mode from the intent extras, gets the list
 * from the shop controller, registers itself as the list's job listener and rebuilds the rows,
 * while onPause removes the listeners again. Rows are the list's categories followed by its
 * channels, skipping channels whose ID matches the feed of a service carrying an ignore tag, plus
 * a loading row that requests the next page when it is first shown. Controller callbacks redraw
 * the rows on the UI thread and drive the header's loading indicator. Clicking a row opens a
 * nested ShopListScreen for a sub-list or a ShopDetailScreen for a channel.
 */
package com.valtevo.me.client_modules.android.gui_client.shop;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtevo.me.client_modules.android.gui_client.ValtevoActivity;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.android.plugin.options.PluginLayout;
import com.valtevo.me.client_modules.android.plugin.options.PluginOptions;
import com.valtevo.me.client_modules.android.service.Logger;
import com.valtevo.me.client_modules.android.widgets.ADynamicListRow;
import com.valtevo.me.client_modules.android.widgets.ColorDrawable;
import com.valtevo.me.client_modules.android.widgets.DynamicListView;
import com.valtevo.me.client_modules.android.widgets.IDynamicListRow;
import com.valtevo.me.client_modules.android.widgets.LoadingMoreRow;
import com.valtevo.me.client_modules.android.widgets.ViewListHost;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.content_aloqame.Service;
import com.valtevo.me.client_modules.shared.gui.IPluginController;
import com.valtevo.me.client_modules.shared.gui.content.IService;
import com.valtevo.me.client_modules.shared.gui.shop.IShopChannel;
import com.valtevo.me.client_modules.shared.gui.shop.IShopController;
import com.valtevo.me.client_modules.shared.gui.shop.IShopJob;
import com.valtevo.me.client_modules.shared.gui.shop.IShopJobListener;
import com.valtevo.me.client_modules.shared.gui.shop.IShopList;

import java.util.HashSet;

/**
 * Acts as the click listener of every row, the job listener of the shown list and the first-shown
 * handler of the loading row.
 */
public class ShopListScreen extends ValtevoActivity implements ADynamicListRow.IRowClickListener, IShopJobListener, LoadingMoreRow.IFirstTimeShownHandler {
 /**
  * Presence of this extra selects list mode in onResume, and onClicked uses the same literal key
  * when opening a sub-list.
  */
 public static final String EXTRA_KEY_LIST_ID = "id";
 /**
  * Read in onResume, but onResume then overwrites sorting with the list's own current sorting
  * before the rows are built.
  */
 public static final String EXTRA_KEY_SORTING = "sortng";
 /**
  * Used as the query only when the list ID extra is absent.
  */
 public static final String EXTRA_KEY_SEARCH_STRING = "search";
 private DynamicListView listView;
 private IShopList shownList;
 private LoadingMoreRow loadingPageRow;
 /**
  * Passed to the list when fetching channels; the first sort button sets 0 and the second sets 1,
  * and a negative value makes repopulateView fetch channels without a sort argument.
  */
 private byte sorting = 0;
 private RelativeLayout sortByPopButton;
 private RelativeLayout sortByAgeButton;

 private long ID;
 private boolean inSearchMode;
 private String searchString;

 @Override
 protected void doOnCreate(Bundle savedInstanceState) {
  requestWindowFeature(Window.FEATURE_NO_TITLE);
  setContentView(ResourceTranslator.getLayoutId("aq_shop_list"));

  AutoCompleteTextView actv = (AutoCompleteTextView) findViewById(ResourceTranslator.getWidgetId("search_input"));
  actv.addTextChangedListener(new TextWatcher() {
   // Looked up lazily on the first text change and then reused for every later change.
   private Button searchButton;

   public void afterTextChanged(Editable txt) {
    if (searchButton == null) {
     searchButton = (Button) findViewById(ResourceTranslator.getWidgetId("search_button"));
    }
    // Enables the button only from two characters on, e.g. "a" disables it and "ab" enables it.
    searchButton.setEnabled(txt.length() > 1);
   }

   public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
   }

   public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
   }
  });
  actv.setOnKeyListener(new View.OnKeyListener() {
   @Override
   public boolean onKey(View arg0, int keyCode, KeyEvent event) {
    // Acts only on key release, so one Enter press starts one search, and returns false so the
    // field still handles the key itself.
    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
     startSearch();
    }
    return false;
   }
  });
  actv.setHint(StringProvider.instance().getString((short) 107));

  Button searchStartButton = (Button) findViewById(ResourceTranslator.getWidgetId("search_button"));
  searchStartButton.setText(StringProvider.instance().getString((short) 99));
  searchStartButton.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View arg0) {
    startSearch();
   }
  });

  sortByPopButton = (RelativeLayout) findViewById(ResourceTranslator.getWidgetId("sort_by_pop"));
  TextView ppopTV = (TextView) sortByPopButton.findViewById(ResourceTranslator.getWidgetId("sort_by_pop_text"));
  ppopTV.setText(StringProvider.instance().getString((short) 111));
  sortByPopButton.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    sortByButtonPressed((byte) 0);
   }
  });
  sortByAgeButton = (RelativeLayout) findViewById(ResourceTranslator.getWidgetId("sort_by_age"));
  TextView pageTV = (TextView) sortByAgeButton.findViewById(ResourceTranslator.getWidgetId("sort_by_age_text"));
  pageTV.setText(StringProvider.instance().getString((short) 112));
  sortByAgeButton.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    sortByButtonPressed((byte) 1);
   }
  });
  FrameLayout topSeparator = (FrameLayout) findViewById(ResourceTranslator.getWidgetId("top_separator"));
  // Vertical gradient from half-transparent grey to fully transparent, drawn below the controls
  // above the list.
  topSeparator.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.argb(128, 102, 102, 102), Color.argb(0, 102, 102, 102)}));

  // The list draws through the ViewListHost, which is the actual view added to content_spacer
  // below.
  ViewListHost vlh = new ViewListHost(this);
  listView = new DynamicListView(vlh);
  listView.setBackground(PluginLayout.backgroundFactory.createDrawable(this));
  listView.setFadeColor(PluginColors.shadowColorDeep);
  vlh.setFocusable(true);
  listView.setEmptyMessage(StringProvider.instance().getString((short) 102));
  listView.getEmptyMessagePaint().setColor(PluginColors.shoplist_Title);
  listView.getEmptyMessagePaint().setTextSize(getResources().getDimension(ResourceTranslator.getDimensionsId("shoplist_empty_text_size")));
  FrameLayout content = (FrameLayout) findViewById(ResourceTranslator.getWidgetId("content_spacer"));
  content.addView(vlh);

  // Created once and reused on every rebuild; it calls handleFirstDisplay when it first becomes
  // visible.
  loadingPageRow = new LoadingMoreRow(this, true);
  loadingPageRow.setFirstShownHandler(this);
 }

 @Override
 protected void postOnCreate(Bundle savedInstanceState) {
  super.postOnCreate(savedInstanceState);
  header.hideButton((byte) 2);
 }

 /**
  * Needs shownList to be set already, as onResume does; the old list's listeners are removed
  * first, so its callbacks no longer rebuild this screen.
  */
 protected void startSearch() {
  searchString = ((AutoCompleteTextView) findViewById(ResourceTranslator.getWidgetId("search_input"))).getText().toString();

  shownList.removeAllJobListeners();
  shownList = PushPluginController.instance().getShopController().searchChannels(searchString);
  shownList.addJobListener(this);
  // Passing the current state as both old and new makes the header and the empty message match the
  // new list at once.
  handleLoadingStatusChanged(shownList, shownList.getLoadingState(), shownList.getLoadingState()); //simulate
  repopulateView();
 }

 /**
  * Pressing the already selected button does nothing, which avoids a needless rebuild.
  */
 protected void sortByButtonPressed(byte nuSorting) {
  if (sorting != nuSorting) {
   sorting = nuSorting;
   updateSortButtons();
   repopulateView();
  }
 }

 private void updateSortButtons() {
  // Sort 0 shows the first button as selected, bold with its indicator on; any other value shows
  // the second button as selected.
  boolean sortingNow = sorting == 0;

  ((ImageView) sortByPopButton.findViewById(ResourceTranslator.getWidgetId("pop_on_indicator")))
          .setImageResource(ResourceTranslator.getDrawableId(sortingNow ? "aq_indicator_on" : "aq_indicator_off"));

  ((TextView) sortByPopButton.findViewById(ResourceTranslator.getWidgetId("sort_by_pop_text")))
          .setTypeface(Typeface.DEFAULT, sortingNow ? Typeface.BOLD : Typeface.NORMAL);

  ((ImageView) sortByAgeButton.findViewById(ResourceTranslator.getWidgetId("age_on_indicator")))
          .setImageResource(ResourceTranslator.getDrawableId(sortingNow ? "aq_indicator_off" : "aq_indicator_on"));

  ((TextView) sortByAgeButton.findViewById(ResourceTranslator.getWidgetId("sort_by_age_text")))
          .setTypeface(Typeface.DEFAULT, sortingNow ? Typeface.NORMAL : Typeface.BOLD);

 }

 @Override
 protected void onResume() {
  super.onResume();
  // Without the list ID extra the screen runs in search mode and reads the query extra instead.
  if (getIntent().getExtras().containsKey(EXTRA_KEY_LIST_ID)) {
   ID = getIntent().getLongExtra(EXTRA_KEY_LIST_ID, -3);
   inSearchMode = false;
  }
  else {
   searchString = getIntent().getStringExtra(EXTRA_KEY_SEARCH_STRING);
   ((AutoCompleteTextView) findViewById(ResourceTranslator.getWidgetId("search_input"))).setText(getIntent().getStringExtra(EXTRA_KEY_SEARCH_STRING));
   inSearchMode = true;
  }
  findViewById(ResourceTranslator.getWidgetId("search_overlay_input_row")).setVisibility(inSearchMode ? View.VISIBLE : View.GONE);

  if (getIntent().getExtras().containsKey(EXTRA_KEY_SORTING)) {
   sorting = (byte) getIntent().getIntExtra(EXTRA_KEY_SORTING, 0);
  }

  IShopController sc = PushPluginController.instance().getShopController();
  if (inSearchMode) {
   shownList = sc.searchChannels(searchString);
   header.showTitle("Search");
   shownList.addJobListener(this);
  }
  else {
   shownList = sc.getListByID(ID);
   // An unknown ID closes the screen at once; nothing is registered or reported for it.
   if (shownList == null) {
    Log.e("Valtevo", "[ShopListScreen] called without valid list (" + ID + "). Aborted!");
    this.closeMe();
    return;
   }
   header.showTitle(shownList.getName());
   shownList.addJobListener(this);
   // Only list mode asks the controller for an update; a search list is used as returned.
   sc.requestUpdate(shownList);
  }
  PushPluginController.instance().getAnalyticsReporter().reportShopListView(shownList);
  handleLoadingStatusChanged(shownList, shownList.getLoadingState(), shownList.getLoadingState()); //simulate
  sorting = shownList.getCurrentSorting();
  updateSortButtons();
  repopulateView();
 }

 @Override
 public void handleFirstDisplay(LoadingMoreRow firstDisplayed) {
  // Fetches the next page for the current sorting, and only while the list reports more elements
  // for it.
  if (shownList != null && shownList.hasMoreElements(sorting)) {
   IShopController sc = PushPluginController.instance().getShopController();
   sc.requestNextPage(shownList, sorting);
  }
 }

 @Override
 protected void onPause() {
  // Detaching while paused stops callbacks to a hidden screen; onResume registers again.
  if (shownList != null) {
   shownList.removeAllJobListeners();
  }
  super.onPause();
 }

 @Override
 protected void onDestroy() {
  listView.cleanUp();
  listView = null;
  if (loadingPageRow != null) {
   loadingPageRow.cleanUp();
  }
  loadingPageRow = null;
  super.onDestroy();
 }

 /**
  * Rebuilds all rows from scratch: clear, then categories, then filtered channels, then the
  * optional loading row.
  */
 private synchronized void repopulateView() {
  listView.clearSynched();
  if (shownList != null) {
   IShopJob[] pages = shownList.getCategories();
   for (int i = 0, l = pages.length; i < l; i++) {
    ShopListRow toAdd = new ShopListRow(this, listView, pages[i]);
    prepareRow(toAdd);
    listView.addRow(toAdd);
   }
   // Collects the feed IDs of services carrying any of the configured ignore tags; each such
   // service is cast to Service to read its feed ID.
   HashSet<Long> ignoreIDs = new HashSet<Long>();
   IPluginController ppc = PushPluginController.instance();
   for (String tag : PluginOptions.CHANNEL_IGNORE_TAGS) {
    IService[] ignores = ppc.getServicesWithTag(tag);
    for (IService ignore : ignores) {
     ignoreIDs.add(((Service) ignore).getFeedID());
    }
   }
   IShopJob[] elements;
   if (sorting >= 0) {
    elements = shownList.getChannels(sorting);
   }
   else {
    elements = shownList.getChannels();
   }
   for (int i = 0, l = elements.length; i < l; i++) {
    // Every element returned for channels is treated as an IShopChannel.
    IShopChannel currentChannel = (IShopChannel) elements[i];
    if (!ignoreIDs.contains(currentChannel.getID())) {
     ShopListRow toAdd = new ShopListRow(this, listView, currentChannel);
     prepareRow(toAdd);
     listView.addRow(toAdd);
    }
   }
   // The length test uses the unfiltered array, so the loading row is still added when every
   // channel on the page was ignored, as long as more elements exist.
   if (elements.length > 0 && shownList.hasMoreElements(sorting)) {
    loadingPageRow.reinit(this);
    loadingPageRow.resetWithNewTag(null);
    listView.addRow(loadingPageRow);
   }
   boolean sortable = shownList.isUserSortable();
   // Visibility is changed only when it differs from the list's sortable flag; the separator also
   // stays visible in search mode.
   if (sortable != (findViewById(ResourceTranslator.getWidgetId("sort_select")).getVisibility() == View.VISIBLE)) {
    findViewById(ResourceTranslator.getWidgetId("sort_select")).setVisibility(sortable ? View.VISIBLE : View.GONE);
    findViewById(ResourceTranslator.getWidgetId("top_separator")).setVisibility(sortable || inSearchMode ? View.VISIBLE : View.GONE);
   }
  }
 }

 private void prepareRow(ShopListRow row) {
  row.setRowClickListener(this);
  row.setBackground(new ColorDrawable(PluginColors.background));
 }

 @Override
 protected void fillMenu(Menu toEnrich) {
 }

 @Override
 public void onClicked(IDynamicListRow clickedRow) {
  if (!(clickedRow instanceof ShopListRow)) {
   Logger.log("[ShopListScreen] weird: the clicked row is not a ShopListRow ??", "er");
  }
  else {
   IShopJob chosen = ((ShopListRow) clickedRow).getJob();
   Intent intent;
   // A sub-list opens a new instance of this screen under the same key as EXTRA_KEY_LIST_ID;
   // anything else is treated as a channel and opens the detail screen.
   if (chosen instanceof IShopList) {
    intent = new Intent(getBaseContext(), ShopListScreen.class);
    intent.putExtra("id", ((IShopList) chosen).getID());
   }
   else {
    intent = new Intent(getBaseContext(), ShopDetailScreen.class);
    intent.putExtra("chanID", ((IShopChannel) chosen).getID());
   }
   startActivity(intent);
  }
 }

 @Override
 public void handleContentChanged(IShopJob changedJob) {
  // Callbacks may arrive off the UI thread, so the rebuild is posted to it.
  runOnUiThread(new Runnable() {
   @Override
   public void run() {
    repopulateView();
   }
  });
 }

 @Override
 public void handleLoadingStatusChanged(IShopJob changedJob, byte oldStatus, byte nuStatus) {
  // States 3 and 4 switch the empty message to string 103 and stop the header's loading indicator;
  // states 1 and 2 show it; any other state stops it. postInvalidate can be called from any
  // thread.
  if (nuStatus == 4 || nuStatus == 3) {
   listView.setEmptyMessage(StringProvider.instance().getString((short) 103));
   header.showLoadingDone();
  }
  else if (nuStatus == 2 || nuStatus == 1) {
   header.showLoading();
  }
  else {
   header.showLoadingDone();
  }
  listView.postInvalidate();
 }
}

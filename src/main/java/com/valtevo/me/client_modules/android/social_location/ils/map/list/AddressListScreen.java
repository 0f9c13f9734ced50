/*
 * Lists the most recent search results kept by IlsSessionController and returns the one the user
 * picks to the caller. onCreate sets the title from the last search term and builds a
 * DynamicListView inside a ViewListHost placed in the layout's content spacer. It also sets a
 * cancelled result by default. Each onResume rebuilds the rows from the session, with local-search
 * places first and other results after them, each group under its own header. Clicking an address
 * row stores the choice in the session and finishes with the title, address line and city as
 * extras.
 */
package com.valtevo.me.client_modules.android.social_location.ils.map.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.plugin.PluginControl;
import com.valtevo.me.client_modules.android.plugin.options.PluginLayout;
import com.valtevo.me.client_modules.android.social_location.ils.IlsSessionController;
import com.valtevo.me.client_modules.android.social_location.ils.map.ITitledAddress;
import com.valtevo.me.client_modules.android.social_location.ils.map.TitledAddressWrapper;
import com.valtevo.me.client_modules.android.social_location.ils.map.search.LocalSearchResult;
import com.valtevo.me.client_modules.android.social_location.ils.rendering.AddressRenderer;
import com.valtevo.me.client_modules.android.widgets.ADynamicListRow;
import com.valtevo.me.client_modules.android.widgets.DynamicListView;
import com.valtevo.me.client_modules.android.widgets.HeaderListRow;
import com.valtevo.me.client_modules.android.widgets.IDynamicListRow;
import com.valtevo.me.client_modules.android.widgets.ViewListHost;
import com.valtevo.me.client_modules.shared.gui.geocoder.IAddress;

import java.util.ArrayList;

/**
 * Shows a list of previously retrieved search results.
 */
public class AddressListScreen extends Activity implements ADynamicListRow.IRowClickListener {
  /** Identifier for the result extra containing the name. */
  public static final String RESULT_NAME = "name";
  /** Identifier for the result extra containing the address. */
  public static final String RESULT_ADDRESS = "add";
  /** Identifier for the result extra containing the city. */
  public static final String RESULT_CITY = "city";
  /** The list view. */
  private DynamicListView listView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // ResourceTranslator is initialised with this activity first, because the layout, string and
    // widget ids below are all looked up through it.
    ResourceTranslator.initExplicitly(this);
    PluginControl.applyLayout(this);
    setContentView(ResourceTranslator.getLayoutId("sl_list"));

    String lastSearchTerm = IlsSessionController.getLastSearchTerm();
    // A null term gives the generic title. Otherwise the term is appended in quotes, so a term
    // cafe gives the results-for text followed by "cafe".
    if (lastSearchTerm == null) {
      setTitle(getString(ResourceTranslator.getStringId("search_results")));
    }
    else {
      setTitle(getString(ResourceTranslator.getStringId("search_results_for")) + " \""
          + lastSearchTerm + "\"");
    }

    // create virtual view
    ViewListHost host = new ViewListHost(this);

    // setup list view
    listView = new DynamicListView(host);
    listView.setBackground(PluginLayout.backgroundFactory.createDrawable(this));
    // This message is shown when the list has no rows. The term is read again here, and Java
    // string concatenation writes a null term as the text null.
    listView.setEmptyMessage(getString(ResourceTranslator.getStringId("no_results_found_for")) + " \""
        + IlsSessionController.getLastSearchTerm() + "\"");
    host.setFocusable(true);

    // add the view to the host
    FrameLayout spacer = (FrameLayout) findViewById(ResourceTranslator.getWidgetId("content_spacer"));
    // The host view, not the list itself, is what gets added to the view hierarchy.
    spacer.addView(host);

    // set default result code (aborted)
    setResult(RESULT_CANCELED);

    super.onCreate(savedInstanceState);
  }


  @Override
  protected void onResume() {
    // The list is rebuilt on every resume, so results that change in the session while the screen
    // is hidden show up when it returns.
    repupulateList();
    super.onResume();
  }


  /**
   * Retrieves the last search result and populates the list view with the addresses. Groups results
   * under headers for places and for addresses.
   */
  private void repupulateList() {
    // The old rows are cleared first, so repeated resumes do not add the same entries twice.
    listView.clearSynched();

    // An empty array adds no headers and no rows, which leaves only the empty message.
    ITitledAddress[] results = IlsSessionController.getLastSearchResults();

    int l = results.length;
    ArrayList<ITitledAddress> geocoderResults = new ArrayList<ITitledAddress>();
    ArrayList<ITitledAddress> placesResults = new ArrayList<ITitledAddress>();

    // divide in two groups
    for (int i = 0; i < l; i++) {
      // LocalSearchResult instances count as places and everything else counts as a geocoder
      // address. Within each group the session's order is kept.
      if (results[i] instanceof LocalSearchResult) {
        placesResults.add(results[i]);
      }
      else {
        geocoderResults.add(results[i]);
      }
    }


    // A header is added only for a group that is not empty. For example, two places and no
    // addresses give three rows: one header and two place rows.
    if (placesResults.size() > 0) {
      listView.addRowSynch(new HeaderListRow(this, getString(ResourceTranslator
          .getStringId("matching_places_colon"))));
      l = placesResults.size();

      for (int i = 0; i < l; i++) {
        listView.addRowSynch(createRow(placesResults.get(i)));
      }
    }

    if (geocoderResults.size() > 0) {
      listView.addRowSynch(new HeaderListRow(this, getString(ResourceTranslator
          .getStringId("matching_addresses_colon"))));
      l = geocoderResults.size();

      for (int i = 0; i < l; i++) {
        listView.addRowSynch(createRow(geocoderResults.get(i)));
      }
    }
  }

  /**
   * create a row in the list by creating a correct renderer and setting the adress.
   * 
   * @param address the address
   * @return a list item containing the address
   */
  private IDynamicListRow createRow(ITitledAddress address) {
    // Each row gets its own renderer, set to the same address the row shows.
    AddressRenderer nuRenderer = new AddressRenderer(this);
    nuRenderer.setAddress(address);
    AddressListRow ret = new AddressListRow(this, nuRenderer, address);
    // Clicks on the row are handled in onClicked below.
    ret.setRowClickListener(this);
    return ret;
  }

  @Override
  protected void onDestroy() {
    // Releases the list's rows before the activity goes away.
    listView.cleanUp();
    super.onDestroy();
  }

  @Override
  public void onClicked(IDynamicListRow clickedRow) {
    if (clickedRow instanceof AddressListRow) {
      IAddress address = ((AddressListRow) clickedRow).getAddress();
      // Rows are built from ITitledAddress objects, so the wrapper with an empty title is used
      // only when getAddress returns a plain IAddress.
      ITitledAddress titAd =
          address instanceof ITitledAddress ? (ITitledAddress) address : new TitledAddressWrapper(
              "", address);
      // The choice is stored in the session before the result Intent is built, so the session and
      // the caller receive the same address.
      IlsSessionController.setFromSearchResult(titAd);

      Intent retData = new Intent();
      retData.putExtra(RESULT_NAME, titAd.getTitle());
      retData.putExtra(RESULT_ADDRESS, titAd.getAddressLine());
      retData.putExtra(RESULT_CITY, titAd.getCityName());
      // RESULT_OK replaces the cancelled default set in onCreate. finish then returns the three
      // extras to the caller.
      setResult(RESULT_OK, retData);
      finish();
    }
  }
}

package com.valtevo.me.client_modules.android.gui_client.map_screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valtevo.me.client_modules.android.gui_client.ValtevoActivity;
import com.valtevo.me.client_modules.android.gui_client.QuickTipDialog;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.map_screen.overlays.MapOverlayFactory;
import com.valtevo.me.client_modules.android.plugin.ValtevoControlActivity;
import com.valtevo.me.client_modules.android.plugin.IFooter;
import com.valtevo.me.client_modules.android.plugin.IHeader;
import com.valtevo.me.client_modules.android.plugin.IPluginActivityCallbackReceiver;
import com.valtevo.me.client_modules.android.plugin.PluginControl;
import com.valtevo.me.client_modules.android.plugin.options.PluginOptions;
import com.valtevo.me.client_modules.android.service.Logger;
import com.valtevo.me.client_modules.android.street_view.IStreetViewCheckWaiter;
import com.valtevo.me.client_modules.android.street_view.StreetViewAvailabilityCache;
import com.valtevo.me.client_modules.android.tools.PositionSimulator;
import com.valtevo.me.client_modules.android.tools.Utilities;
import com.valtevo.me.client_modules.android.widgets.ViewFader;
import com.valtevo.me.client_modules.shared.IGeoCoder;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.gui.IPluginStatus;
import com.valtevo.me.client_modules.shared.gui.IPluginStatusListener;
import com.valtevo.me.client_modules.shared.gui.IPositionUpdateListener;
import com.valtevo.me.client_modules.shared.gui.content.IEventListener;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;
import com.valtevo.me.client_modules.shared.gui.geocoder.IAddress;
import com.valtevo.trax.client.IStorageHandler;
import com.valtevo.trax.shared.io.Util;
import com.valtevo.trax.shared.shape.Coord;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

/**
 * This class handles the map screen that shows all events and its position.
 * It forwards all updates to the map_screen.overlays which do the drawing.
 * This basic screen just handles the loading of events, the searching of
 * nuStart points and common tasks like showing the user position.
 */
public class BasicMapScreen implements IEventListener, IPluginStatusListener, IPositionUpdateListener, SensorEventListener {
    // the geocoding go several trials until it fails complete:
    /**
     * Maximal trials for geocoding until failing.
     */
    protected static final int MAX_SEARCH_GEOCODE_TRIALS = 4;
    /**
     * Milliseconds to sleep between checks.
     */
    private static final long GEOCODE_RETRIAL_DELAY = 2000;


    /**
     * Intent extra that requests closing all other open activities.
     */
    public static final String EXTRA_KEY_CLEAN_ACTIVITY_STACK = "cleanActivities";


    /**
     * Key that identifies the service shown on this map.
     */
    public static final String EXTRA_KEY_SERVICE_ID = "service";


    public static final int LOCATION_UPDATE_MIN_DISTANCE = 25;
    public static final int LOCATION_UPDATE_MIN_TIME = 7500;


    /**
     * Storage key of the recent searches. Changing it leaves earlier stored entries unread.
     */
    private static final String RECENT_ADDRESS_SEARCHES_KEY = "com.valtevo.me.client_modules.android.gui.mapscrn";


    /**
     * List of recent searches entered at this screen. Is static to be used by different instances
     * of BasicMapScreen.
     */
    private static List<String> recentSearches = new ArrayList<String>();


    /**
     * True if recentSearches changed after start or last write.
     */
    private static boolean recentSearchesChanged = false;


    /**
     * Search string of last search with the geocoder.
     */
    private static String lastSearchString = null;


    /**
     * Addresses matching the last searched string.
     */
    private static IAddress[] lastResults = null;



    /**
     * Stores how many times the map screen was opened.<br>
     * Is initially 0, increased on creation of map screen.<br>
     * Can be used to show quick tips if one time opened.
     */
    private static int timesOpened = 0;

    /**
     * Number of times user must have opened map screen to show quick tip.
     */
    private static final int TIMES_TO_OPEN_BEFORE_QUICKTIP = 2;


    /**
     * The service shown on this map.
     */
    private IService service;


    /**
     * Footer object that is at the bottom.
     */
    private IFooter footer;


    /**
     * Header object that is at the top.
     */
    protected IHeader header;


    /**
     * Button that shows the route to a marker.
     */
    private FrameLayout routeButton;

    /**
     * Button that shows the current street view.
     */
    protected FrameLayout streetViewButton;

    /**
     * Icon of the street view button that shows the availability.
     */
    private ImageView streetViewIcon;

    /**
     * This caches knows were StreeViews should be available and makes sure
     * no to many checks are started.
     */
    private StreetViewAvailabilityCache streetViewCache = new StreetViewAvailabilityCache();

    /**
     * Button to start search.
     */
    protected Button searchButton;


    /**
     * Marks if search should be shown again. It is retained across configuration changes.
     */
    private boolean showSearch = false;


    /**
     * The activity that shows this map screen.
     */
    private Activity mapScreen;


    /**
     * The view over this map screen. Accesed also by overlays, so has to be visible
     * for siblings.
     */
    protected IMapView mapView;



    /**
     * The overlay next to the map. Handles current content than.
     */
    protected ABasicOverlay overlay = null;


    /**
     * The menu item to navigate from "here" to the current target.
     * Is null until the options menu is created.
     */
    private MenuItem navigateThere;


    /**
     * The dialog ids must differ from each other. onCreateDialog asks the overlay first, so an
     * overlay dialog with the same id takes priority over these.
     */
    public static final int WAIT_DIALOG_ID = 257;
    private static final int QUICK_TIP_FIRST_MAP = 221;
    private static final int QUICK_TIP_FIRST_RETURN_ID = 222;
    private static final int QUICK_TIP_FIRST_FAKE_SET_ID = 223;
    private static final int RESULT_DIALOG = 219;
    private static final int NO_RESULTS_DIALOG_ID = 233;
    private static final int MISSING_CONNECTION_DIALOG_ID = 299;




    /**
     * This is needed for the code in resume to determine if this is first interaction
     * in this screen view. If this is true the user sees the screen at the first time.
     * Than the phone zooms on the target or all items.
     */
    private boolean noInteractionYet;


    /**
     * The sensor manager which notifies about orientation.
     */
    private SensorManager sensorManager;


    /**
     * Last known bearing value. Is static so other screens can access it.
     * We assume that only one map is visible at a time, so it is kind of singleton.
     */
    private static float bearing = 0;


    /**
     * True if an orientation sensor is registered.
     */
    private boolean compassActive = false;


    public void onCreate(Activity activity, IMapViewFactory mapViewFactory, Bundle savedInstanceState) {
        mapScreen = activity;

        // inform listener:
        if (PluginOptions.getCallbackReceiver() != null)
            PluginOptions.getCallbackReceiver().handleActivityCreated(activity);

        if (activity.getIntent().hasExtra(EXTRA_KEY_CLEAN_ACTIVITY_STACK)) {
            ValtevoActivity.closeAllActivities();
        }
        ValtevoActivity.registerAsOpenScreen(activity);

        // Runs before the first ResourceTranslator lookup below.
        ResourceTranslator.initExplicitly(activity);

        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);

        // we do not want a title bar:
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above must stay before this call. Android rejects window features
        // requested after the content is set.
        activity.setContentView(ResourceTranslator.getLayoutId("aq_map"));


        // init header:
        header = PluginOptions.getHeaderFactory().createHeader(activity);
        if (header != null)
            ((FrameLayout)activity.findViewById(ResourceTranslator.getWidgetId("header_spacer"))).addView(header.getView());
        // init footer:
        footer = PluginOptions.getFooterFactory().createFooter(activity);
        if (footer != null)
            ((FrameLayout)activity.findViewById(ResourceTranslator.getWidgetId("footer_spacer"))).addView(footer.getView());


        // create the map view:
        mapView = mapViewFactory.createMapView(activity);
        ((FrameLayout)activity.findViewById(ResourceTranslator.getWidgetId("content_spacer"))).addView(mapView.getView());


        // add activity buttons over map:
        buttons = (LinearLayout)activity.getLayoutInflater().inflate(ResourceTranslator.getLayoutId("aq_map_buttons"), null);
        // The row is inflated without a parent. It is attached only if the map view supplies
        // layout params; otherwise its buttons are set up but never shown.
        routeButton = (FrameLayout) buttons.findViewById(ResourceTranslator.getWidgetId("map_route_button"));
        routeButton.setBackgroundResource(android.R.drawable.btn_default_small);
        routeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                routeButtonClicked();
            }
        });
        ((ImageView)routeButton.findViewById(ResourceTranslator.getWidgetId("map_route_icon"))).setImageResource(android.R.drawable.ic_menu_directions);
        streetViewButton = (FrameLayout) buttons.findViewById(ResourceTranslator.getWidgetId("map_street_view"));
        streetViewButton.setBackgroundResource(android.R.drawable.btn_default_small);
        streetViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                streetViewClicked();
            }
        });
        // The button stays hidden until an availability check reports AVAILABLE through
        // streetViewButtonHider.
        streetViewButton.setVisibility(View.GONE);
        streetViewButtonHider= new ViewFader(streetViewButton);
        streetViewIcon = (ImageView) buttons.findViewById(ResourceTranslator.getWidgetId("map_street_view_icon"));

        RelativeLayout.LayoutParams buttonParams = mapView.getMapButtonsLayout();
        if (buttonParams != null)
            ((RelativeLayout)activity.findViewById(ResourceTranslator.getWidgetId("content_pane"))).addView(buttons, buttonParams);



        AutoCompleteTextView searchBox =
                (AutoCompleteTextView) activity.findViewById(ResourceTranslator.getWidgetId("search_input"));

        searchButton = (Button) activity.findViewById(ResourceTranslator.getWidgetId("search_button"));



        // The search button is enabled only from two characters on. showSearch and onResume use
        // the same limit of 2.
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable txt) {
                // now it could be enabled than:
                searchButton.setEnabled(txt.length() > 1);
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }
        });


        searchBox.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key releases are handled. Enter is consumed. Back hides the search but
                // returns false, so the Back press still reaches the activity.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode ==  KeyEvent.KEYCODE_ENTER) {
                        // Perform action on key press
                        startSearch();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                        hideSearch();
                    }

                }
                return false;
            }
        });

        searchBox.setHint(StringProvider.instance().getString((short)123));

        searchButton.setText(StringProvider.instance().getString((short)99));
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSearch();
            }
        });


        // touching the area outside the search row closes the search:
        activity.findViewById(ResourceTranslator.getWidgetId("overlay_filler")).setOnTouchListener(new View.OnTouchListener() {
            // Every touch on the filler is consumed, so the map below receives none while the
            // search row is open.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSearch();
                return true;
            }
        });

        // The overlay must exist before hideSearch below, because hideSearch does nothing while
        // the overlay is null.
        if (overlay == null)
            replaceOverlay(mapScreen.getIntent());


        // the search box state is retained during rotation; otherwise hide it:
        Object lastConfiguration = activity.getLastNonConfigurationInstance();
        // The retained value is the Boolean from onRetainNonConfigurationInstance. Only true keeps
        // the search row open across a rotation.
        if (lastConfiguration == null || !(lastConfiguration instanceof Boolean) || !(boolean)lastConfiguration)
            hideSearch();


        try {
            loadRecentSearchEntries();
        } catch (IOException e) {
            Logger.log("[MapScreen] reading of recent searches failed: " + e.getMessage(), null);
        }


        long serviceId = activity.getIntent().getExtras().getLong(EXTRA_KEY_SERVICE_ID);
        service = PushPluginController.instance().getServiceToId(serviceId);

        // by default the menu button is hidden:
        if (header != null)
            header.hideButton((byte) 2);


        // here stats:
        timesOpened++;
        // Set only here and cleared in onPause, so onResume zooms to all content only on the first
        // resume after creation.
        noInteractionYet = true;
    }

    /**
     * Stores overlays that were displayed on this activity.
     */
    private Stack<Intent> previousOverlays = new Stack<Intent>();


    /**
     * This waiter is used for determinating if there is any StreetView
     * at the current marker.
     */
    private StreetViewWaiter streetViewWaiter = new StreetViewWaiter();


    /**
     * This hider is used to hide the StreetView button if no StreetView found.
     */
    protected ViewFader streetViewButtonHider;


    /**
     * Makes sure that previous overlay is hidden.
     *
     * @param intent With all information about current overlay to show.
     */
    public void replaceOverlay(Intent intent) {
        // remember previous overlay:
        ABasicOverlay oldOverlay = overlay;

        // clean footer:
        FrameLayout contentFooter = (FrameLayout) mapScreen.findViewById(ResourceTranslator.getWidgetId("map_content_footer"));
        contentFooter.removeAllViews();

        // clean buttons:
        ((FrameLayout)mapScreen.findViewById(ResourceTranslator.getWidgetId("top_right_button_spacer"))).removeAllViews();
        ((FrameLayout)mapScreen.findViewById(ResourceTranslator.getWidgetId("top_left_button_spacer"))).removeAllViews();

        // The intent is copied before the overlay is built, so the Back history keeps the extras
        // as they were when this overlay was opened.
        previousOverlays.push(new Intent(intent));
        // create new overlay for main interaction:
        overlay = MapOverlayFactory.createOverlay(this, mapView, intent.getExtras());


        // A null overlay ends the whole activity. The old overlay is cleaned up only when a new
        // one was created.
        if (overlay == null) {
            Log.e("Valtevo","[BasicMapScreen] No matching overlay created. Abort screen.");
            mapScreen.finish(); // this is a pretty helpless action
        } else {
            overlay.setManualPositioned(PushPluginController.instance().getCurrentStatus().isManuallyPositioning());
            mapView.setOverlay(overlay);

            mapScreen.findViewById(ResourceTranslator.getWidgetId("overlay_filler"))
                    .setVisibility(View.GONE);

            routeButton.setVisibility(overlay.showRouteButton() ? View.VISIBLE : View.GONE);

            if (oldOverlay != null)
                oldOverlay.cleanUp();
        }
    }


    /**
     * Loads the recent searched strings for autocomplete.
     */
    private void loadRecentSearchEntries() throws IOException {
        // The list is static, so the stored entries are read only while it is still empty,
        // normally on the first map screen of the process.
        if (recentSearches.size() <= 0) {
            IStorageHandler storageHandler = PushPluginController.instance().getStorageHandler();
            if (storageHandler != null) {
                byte[] read = storageHandler.read(RECENT_ADDRESS_SEARCHES_KEY, (byte) 2);

                if (read != null && read.length >= 1) {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(read));

                    // The stored format is a 4-byte int count followed by that many short-length
                    // strings, the same order writeRecentSearchEntries uses. Data too short for
                    // the count ends in an IOException, which onCreate logs.
                    int count = in.readInt();
                    for (int i = 0; i < count; i++)
                        recentSearches.add(Util.readShortLenString(in));

                    // Marking the loaded list as changed makes the next onPause write it back even
                    // without new searches.
                    recentSearchesChanged = true;

                    in.close();
                }
            }
        }
    }

    /**
     * Stores the recent searches list.
     */
    private void writeRecentSearchEntries() throws IOException {
        if (recentSearchesChanged) {
            IStorageHandler storageHandler = PushPluginController.instance().getStorageHandler();
            if (storageHandler != null) {
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(byteStream);

                out.writeInt(recentSearches.size());
                for (int i = 0, l = recentSearches.size(); i < l; i++)
                    Util.writeShortLenString(out, recentSearches.get(i));

                out.flush();

                storageHandler.store(RECENT_ADDRESS_SEARCHES_KEY, byteStream.toByteArray(), (byte) 2);

                out.close();

                // The flag is cleared only after the store call returns. If writing throws, it
                // stays set and the next onPause tries again.
                recentSearchesChanged = false;
            }
        }
    }


    /**
     * Shows the search bar. It might miss the focus.
     * @param showKeyboard True if the keyboard should be shown.
     */
    protected void showSearch(boolean showKeyboard) {
        showSearch = true;
        mapScreen.findViewById(ResourceTranslator.getWidgetId("search_overlay_input_row")).setVisibility(View.VISIBLE);
        // The filler is shown only when the bar can be closed, since touching it calls hideSearch.
        if (!overlay.alwaysShowSearchBar()) {
            mapScreen.findViewById(ResourceTranslator.getWidgetId("overlay_filler")).setVisibility(View.VISIBLE);
        }


        AutoCompleteTextView inputBox = 
        		(AutoCompleteTextView) mapScreen.findViewById(ResourceTranslator.getWidgetId("search_input"));

        mapScreen.findViewById(ResourceTranslator.getWidgetId("search_button")).setEnabled(inputBox.getText().length() >= 2);


        inputBox.requestFocus(); // need here it again...

        if (showKeyboard) {
            InputMethodManager mgr = (InputMethodManager) mapScreen.getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.showSoftInput(inputBox, InputMethodManager.SHOW_FORCED);
        }

        // The autocomplete adapter is set only when there are entries to offer.
        if (recentSearches.size() > 0)
            inputBox.setAdapter(new ArrayAdapter<String>(
                    mapScreen,
                    ResourceTranslator.getLayoutId("aq_recent_searches"),
                    recentSearches));
    }


    /**
     * Does nothing while the overlay is null or always shows the search bar. In those cases the
     * showSearch flag also stays unchanged.
     */
    protected void hideSearch() {
        // only hide if the overlay doesn't always show the search bar:
        if (overlay != null && !overlay.alwaysShowSearchBar()) {
            showSearch = false;


            View v = mapScreen.findViewById(ResourceTranslator.getWidgetId("search_overlay_input_row"));
            v.setVisibility(View.GONE);
            mapScreen.findViewById(ResourceTranslator.getWidgetId("overlay_filler")).setVisibility(View.GONE);


            InputMethodManager imm = (InputMethodManager)mapScreen.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
    


    /**
     * This is the alternative way to tell the map screen wherether it is searching or not
     * because of a rotation.
     *
     * @return Serializable Boolean
     */
    public Object onRetainNonConfigurationInstance() {
        // onCreate reads this value back through getLastNonConfigurationInstance.
        return new Boolean(showSearch);
    }


    /**
     * Start search in searchbar and in background.
     */
    public void startSearch() {
        AutoCompleteTextView inputBox = (AutoCompleteTextView) mapScreen.findViewById(ResourceTranslator.getWidgetId("search_input"));

        lastSearchString = inputBox.getText().toString();

        // hide keyboard:
        InputMethodManager imm = (InputMethodManager)mapScreen.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputBox.getWindowToken(), 0);

        // add new entry:
        if (!recentSearches.contains(lastSearchString)) {
            // Only new strings are added, at the front; an existing entry keeps its place. The
            // loop below removes every index above 50, so at most 51 entries remain. For example,
            // with 52 entries index 51 is removed, leaving 51.
            recentSearches.add(0, lastSearchString);

            // cut to maximum length:
            for(int i = recentSearches.size()-1; i>50; i--)
                recentSearches.remove(i);

            recentSearchesChanged = true;
        }



        // update information:
        if (recentSearches.size() > 0)
            inputBox.setAdapter(new ArrayAdapter<String>(
                    mapScreen,
                    ResourceTranslator.getLayoutId("aq_recent_searches"),
                    recentSearches));

        // start a search thread to search:
        tryShowDialog(WAIT_DIALOG_ID);

        // In both branches the wait dialog is already showing at this point.
        if (overlay.hasSearchResultFinder()) {
            overlay.doSearch(lastSearchString);
        } else {
            SearchResultFinder searchResultFinder;
            if (overlay.getSearchResultHandler() != null)
                searchResultFinder = new SearchResultFinder(lastSearchString, overlay.getSearchResultHandler());
            else
                searchResultFinder = new SearchResultFinder(lastSearchString);
            // Geocoding runs on its own thread because the retry loop sleeps for 2 s after each
            // failure.
            new Thread(searchResultFinder).start();
        }
    }


    /**
     * A specialized guarding Runnable for different search implementations.
     */
    private class SearchResultFinder implements Runnable {
        private ISearchResultHandler resultHandler;
        private final String searchString;

        public SearchResultFinder(String searchString) {
            this.searchString = searchString;
        }

        public SearchResultFinder(String searchString, ISearchResultHandler resultHandler) {
            this(searchString);
            this.resultHandler = resultHandler;
        }


        @Override
        public void run() {
            IGeoCoder geoCoder = PushPluginController.instance().getGeoCoder();


            // The query is tried up to MAX_SEARCH_GEOCODE_TRIALS times, with a
            // GEOCODE_RETRIAL_DELAY sleep after each failure. With 4 trials and 2000 ms that adds
            // up to 8 s of sleeping before giving up. A null geocoder skips the loop, so success
            // stays false and the missing-connection dialog is shown.
            boolean success = false;

            // the query is retried a few times if it fails:
            for (int i = 0; geoCoder != null && i < MAX_SEARCH_GEOCODE_TRIALS; i++) {
                try {
                    // lastResults is static and is written on this worker thread. The UI runnables
                    // below read it later, so each one takes a local copy before checking it.
                    lastResults = geoCoder.loadCoordCandidatesToFreeQuery(searchString);
                    success = true;
                    break;
                } catch (Exception e) {
                    try {
                        Thread.sleep(GEOCODE_RETRIAL_DELAY);
                    } catch (InterruptedException e1) {
                    }
                }
            }

            // has to be copied since global access might set null:
            Activity mapScreenCopy = mapScreen;
            // onDestroy sets mapScreen to null on the UI thread while this thread may still run.
            // Working on a local copy avoids the field changing between the check and the use.
            if (mapScreenCopy != null) {
                if (!success) {
                    mapScreenCopy.runOnUiThread(new Runnable() {
                        public void run() {
                            tryDismissDialog(WAIT_DIALOG_ID);
                            tryShowDialog(MISSING_CONNECTION_DIALOG_ID);
                        }
                    });
                } else {

                    mapScreenCopy.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IAddress[] lastResultsCopy = lastResults;
                            if (lastResultsCopy == null || lastResultsCopy.length == 0) {
                                tryShowDialog(NO_RESULTS_DIALOG_ID);
                            }
                            tryDismissDialog(WAIT_DIALOG_ID);
                        }
                    });
                }
                // The result handler is called on this worker thread, not on the UI thread. It
                // gets lastResults even when success is false.
                if (resultHandler != null) {
                    resultHandler.handleResults(lastResults, success);
                } else {
                    if (success) {
                        mapScreenCopy.runOnUiThread(new Runnable() {
                            public void run() {
                                IAddress[] lastResultsCopy = lastResults;
                                // Android caches managed dialogs by id. Removing RESULT_DIALOG
                                // first makes onCreateDialog build it again with the current
                                // result list. Exactly one result is applied directly without a
                                // dialog. No results were already reported by the no-results
                                // dialog above.
                                if (lastResultsCopy != null && lastResultsCopy.length > 1) {
                                    try {
                                        if (mapScreen != null)
                                            mapScreen.removeDialog(RESULT_DIALOG);
                                    } catch (Exception e) {
                                        // was not there to be dismissed
                                    }
                                    tryShowDialog(RESULT_DIALOG);
                                } else if (lastResultsCopy != null && lastResultsCopy.length == 1) {
                                    if (overlay != null)
                                        overlay.handleSearchResult(lastResultsCopy[0]);
                                    hideSearch();
                                }
                            }
                        });
                    }
                }
            }
        }
    }


    /**
     * Tries to show a dialog with given ID and logs any exception
     * instead of throwing it.
     *
     * @param ID Id of the dialog to show.
     */
    protected void tryShowDialog(int ID) {
        try {
            // Any exception is caught, including the one thrown when mapScreen is already null
            // after onDestroy.
            mapScreen.showDialog(ID);
        } catch (Exception e) {
            Log.e("Valtevo", "[MapScreen] Caught Exception when showing dialog " + ID + ": " + e);
        }
    }

    /**
     * Tries to dismiss a dialog with given ID and logs any exception
     * instead of throwing it.
     *
     * @param id Id of the dialog to dismiss.
     */
    public void tryDismissDialog(int id) {
        try {
            mapScreen.dismissDialog(id);
        } catch (Exception e) {
            Log.e("Valtevo", "[MapScreen] Caught illegal state exception for dialog " + id + ". Aborted.");
        }
    }


    /**
     * Performs an availability check and forwards.
     *
     * @param nuCoord Coordinate to check availability for.
     */
    public void updateStreetViewButton(Coord nuCoord) {
        if (mapView != null && mapView.showStreetViewButton()) {
            // marks which marker is shown on this button:
            streetViewButton.setTag(nuCoord);

            // abort previous at once so user knows state is immediately gone.
            if (streetViewWaiter != null)
                streetViewWaiter.abort();
            // start new at once and forward to others:
            streetViewWaiter = new StreetViewWaiter();
            // The cache answers at once, possibly with AVAILABILITY_UNKNOWN. The new waiter may
            // deliver the final state later.
            updateStreetViewButton(streetViewCache.checkAvailability(nuCoord, streetViewWaiter));
        }
    }

    /**
     * Updates the street view button for the given availability on the UI thread.
     *
     * @param availability Availability state from the StreetViewAvailabilityCache.
     */
    protected void updateStreetViewButton(byte availability) {
        // Views may only be touched on the main thread. Calls from other threads are re-posted
        // through runOnUiThread and re-enter this method there.
        if (Looper.getMainLooper().getThread().getId() != Thread.currentThread().getId()) {
            mapScreen.runOnUiThread(new StreetViewButtonUpdator(availability));
        } else {
            // Unknown only swaps the icon and leaves the button's visibility unchanged. In every
            // case the button is enabled only for AVAILABLE.
            if (availability == StreetViewAvailabilityCache.AVAILABILITY_UNKNOWN) {
                streetViewIcon.setImageDrawable(ResourceTranslator.getDrawable(mapScreen, "aq_street_view_unknown"));
            }
            else if (availability == StreetViewAvailabilityCache.AVAILABLE) {
                streetViewButtonHider.show();
                streetViewIcon.setImageDrawable(ResourceTranslator.getDrawable(mapScreen, "aq_street_view"));
            }
            else {
                streetViewButtonHider.hide();
                streetViewIcon.setImageDrawable(ResourceTranslator.getDrawable(mapScreen, "aq_street_view_na"));
            }
            streetViewButton.setEnabled(availability == StreetViewAvailabilityCache.AVAILABLE);
        }
    }

    /**
     * Updates the StreetView button indicator on the main thread.
     */
    private class StreetViewButtonUpdator implements Runnable {
        private final byte availability;

        public StreetViewButtonUpdator(byte availability) {
            this.availability = availability;
        }

        @Override
        public void run() {
            updateStreetViewButton(availability);
        }
    }


    /**
     * Is passed to the availability check and called once done.
     */
    private class StreetViewWaiter implements IStreetViewCheckWaiter {
        private boolean aborted = false;

        public void checkComplete(byte availability) {
            if (!aborted)
                mapScreen.runOnUiThread(new StreetViewButtonUpdator(availability));
        }

        /**
         * We want to make sure we don't display availabilities twice.
         */
        public void abort() {
            aborted = true;
        }
    }


    public boolean onCreateOptionsMenu(Menu menu) {

        if (overlay != null && overlay.showGotoMenu()) {
            MenuItem gotoMenu = menu.add(StringProvider.instance().getString((short)122));
            gotoMenu.setIcon(android.R.drawable.ic_menu_search);
            gotoMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    // show search box:
                    showSearch(true);
                    return true;
                }
            });
        }


        // navigateThere is assigned only here. onPrepareOptionsMenu depends on this method having
        // run first.
        navigateThere = menu.add(StringProvider.instance().getString((short)116));
        navigateThere.setIcon(android.R.drawable.ic_menu_directions);
        navigateThere.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                navigateToCurrentTarget();
                return true;
            }
        });


        // show all on screen:
        MenuItem myLocation = menu.add(StringProvider.instance().getString((short)117));
        myLocation.setIcon(android.R.drawable.ic_menu_mylocation);
        myLocation.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                zoomToShowEverything();

                return true;
            }
        });

        if (overlay != null)
            overlay.enrichMenu(mapScreen, menu);

        return true;
    }


    public boolean onPrepareOptionsMenu(Menu menu) {
        // hide navigation if no target active:
        navigateThere.setVisible(overlay != null && overlay.showNavigateToMenuItem());
        return true;
    }


    protected void routeButtonClicked() {
        routeToCurrentTarget();
    }

    protected void streetViewClicked() {
        Coord pos = (Coord) streetViewButton.getTag();
        // Without a tagged marker coordinate, the latest known user position is used instead.
        if (pos == null)
            pos = PushPluginController.instance().getLatestPosition();

        if (pos != null) {
            // Locale.US forces a dot as the decimal separator. In a locale with decimal commas,
            // 48.137154 and 11.576124 would format as "48,137154,11,576124", and the coordinate
            // pair could not be split.
            String posString = String.format(Locale.US, "%f,%f", pos.getLat(), pos.getLon());

            Uri uri = Uri.parse("google.streetview:cbll="+posString);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            mapScreen.startActivity(intent);
        }
    }

    protected void navigateToCurrentTarget() {
        mapView.navigateTo(this, overlay.getNavigationTarget(), overlay.getNavigationTargetName());
    }

    protected void routeToCurrentTarget() {
        mapView.routeTo(this, overlay.getNavigationTarget(), overlay.getNavigationTargetName());
    }


    public Dialog onCreateDialog(int id) {

        // The overlay gets the first chance to build any dialog id.
        Dialog overlayDialog = overlay.onCreateDialog(id);

        if (overlayDialog != null) {
            // the overlay's own dialog takes priority

        } else if (id == QUICK_TIP_FIRST_RETURN_ID) {
            QuickTipDialog d = new QuickTipDialog(mapScreen, (byte) 6);
            overlayDialog = d;

        } else if (id == QUICK_TIP_FIRST_MAP) {
            QuickTipDialog d = new QuickTipDialog(mapScreen, (byte) 3);
            overlayDialog = d;

        } else if (id == QUICK_TIP_FIRST_FAKE_SET_ID) {
            QuickTipDialog d = new QuickTipDialog(mapScreen, (byte) 4);
            d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Sends Back again once the tip is dismissed, so the Back press that opened
                    // the tip is then handled as usual.
                    KeyEvent backEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                    // has to be copied since global access might set null:
                    Activity mapScreenCopy = mapScreen;
                    if (mapScreenCopy != null)
                        mapScreenCopy.dispatchKeyEvent(backEvent);
                }
            });
            overlayDialog = d;

        } else if (id == WAIT_DIALOG_ID) {
            ProgressDialog pd = new ProgressDialog(mapScreen);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage(StringProvider.instance().getString((short)128));
            overlayDialog = pd;

        } else if (id == MISSING_CONNECTION_DIALOG_ID) {
            AlertDialog.Builder b = new AlertDialog.Builder(mapScreen);
            b.setTitle(StringProvider.instance().getString((short)127));
            b.setMessage(StringProvider.instance().getString((short)126));
            b.setPositiveButton(mapScreen.getString(android.R.string.ok), new Dialog.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            overlayDialog = b.create();

        } else if (id == RESULT_DIALOG) {
            AlertDialog.Builder b = new AlertDialog.Builder(mapScreen);
            b.setTitle(StringProvider.instance().getString((short)125) + lastSearchString + ":");

            String[] lines = new String[lastResults.length];
            for (int i = 0, l = lines.length; i < l; i++) {
                IAddress currentResult = lastResults[i];
                String currentString = "";
                if (currentResult.displayAddress() != null)
                    currentString = currentResult.displayAddress();
                else {
                    if (currentResult.getAddressLine() != null)
                        currentString += currentResult.getAddressLine() + ", ";
                    if (currentResult.getCountryCode() != null)
                        currentString += currentResult.getCountryCode();
                }
                lines[i] = currentString;
            }

            b.setItems(lines, new Dialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (overlay != null) {
                        // lastResults may have been replaced by a later search after this list was
                        // built. Clamping keeps the index within 0 to length - 1.
                        int clamp = Utilities.clamp(which, 0, lastResults.length-1);
                        overlay.handleSearchResult(lastResults[clamp]);
                    }
                    dialog.dismiss();
                    hideSearch();
                }
            });

            Dialog ret = b.create();
            overlayDialog = ret;
        } else if (id == NO_RESULTS_DIALOG_ID) {
            AlertDialog.Builder b = new AlertDialog.Builder(mapScreen);
            b.setMessage(StringProvider.instance().getString((short)124));
            b.setPositiveButton(mapScreen.getString(android.R.string.ok), new Dialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            overlayDialog = b.create();
        } else {
            Dialog ret = overlay.onCreateDialog(id);
            if (ret != null)
                overlayDialog = ret;
            else {
                // just in case if a wrong id is passed:
                AlertDialog.Builder b = new AlertDialog.Builder(mapScreen);

                b.setMessage("Uncritical error! Please try again.");

                overlayDialog = b.create();
            }

        }
        return overlayDialog;
    }


    public void onResume(Activity activity) {
        PluginControl.applyLayout(mapScreen);
        ValtevoControlActivity.onResumeCalled();

        if (header != null)
            header.onResume();
        if (footer != null)
            footer.onResume();


        // inform listener:
        if (PluginOptions.getCallbackReceiver() != null)
            PluginOptions.getCallbackReceiver().handleActivityResumed(mapScreen);


        // when filled enable
        Button streetViewSearchButton = (Button) mapScreen.findViewById(ResourceTranslator.getWidgetId("search_button"));
        AutoCompleteTextView inputBox = (AutoCompleteTextView) mapScreen.findViewById(ResourceTranslator.getWidgetId("search_input"));
        streetViewSearchButton.setEnabled(inputBox.getText().length() >= 2);


        // listen for status and position updates:
        PushPluginController.instance().addPluginStatusListener(this);
        // These registrations are undone in onPause, so updates arrive only while the screen is
        // visible.
        PushPluginController.instance().setPositionUpdateListener(this);


        // no overlay: the screen is finishing (replaceOverlay)
        if (overlay == null)
            return;
        if (overlay.alwaysShowSearchBar()) {
            showSearch(false);
            mapScreen.findViewById(ResourceTranslator.getWidgetId("search_input")).requestFocus();
        }

        if (overlay == null || ! overlay.showRouteButton())
            routeButton.setVisibility(View.GONE);

        // shows quicktips rarely
        if (timesOpened > TIMES_TO_OPEN_BEFORE_QUICKTIP && overlay.shouldShowQuicktip((byte) 3) &&
                QuickTipDialog.shouldShowQuicktip(mapScreen, (byte) 3))
            mapScreen.showDialog(QUICK_TIP_FIRST_MAP);

        // controls all event interaction:
        PushPluginController.instance().addEventListener(this, service);


        // check street view availability at the latest position:
        streetViewCache.checkAvailability(
                PushPluginController.instance().getLatestPosition(),
                new IStreetViewCheckWaiter() {
                    @Override
                    public void checkComplete(byte availability) {
                        // do nothing.
                    }
                });


        // Only the first orientation sensor is used. compassActive is true only while it is
        // registered and is reset in onPause.
        List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
        if (sensorList.size() > 0) {
            compassActive = true;
            sensorManager.registerListener(this, sensorList.get(0), SensorManager.SENSOR_DELAY_NORMAL);
        }

        overlay.onResume();


        // After the first zoom, the current status is applied once, because the status listener
        // reports only later changes.
        if (noInteractionYet)
            zoomToShowEverything();

        // fill everything:
        receiveStatusUpdate(PushPluginController.instance().getCurrentStatus());
    }


    /**
     * This will set the map screens view to zoom to the content bounding box.
     */
    public void zoomToShowEverything() {
        Coord upperLeft = new Coord();
        Coord lowerRight = new Coord();
        overlay.getContentBoundingCoordinates(upperLeft, lowerRight);

        // don't zoom in a to special case.
        if (upperLeft.equals(lowerRight)) {
            // Equal corners, as with a single item, would give the animation a zero span. Moving
            // lowerRight by 0.01 in longitude widens it, for example from 13.40 to 13.39.
            if (lowerRight.getLon() >= 0)
                lowerRight.setLon(lowerRight.getLon()-0.01);
            else
                lowerRight.setLon(lowerRight.getLon()-0.01);
        }

        mapView.animateTo(upperLeft, lowerRight);

        overlay.updateUserPosition();
    }


    /**
     * It is flagged if GPS was already requested.
     */
    private boolean gpsRequested = false;


    public void onPause(Activity activity) {
        gpsRequested = false;
        sensorManager.unregisterListener(this);
        compassActive = false;

        // inform listener:
        if (PluginOptions.getCallbackReceiver() != null)
            PluginOptions.getCallbackReceiver().handleActivityPaused(activity);

        if (header != null)
            header.onPause();
        if (footer != null)
            footer.onPause();

        // no longer request updates when not visible
        PushPluginController.instance().removeEventListener(this);
        PushPluginController.instance().removePluginStatusListener(this);
        PushPluginController.instance().setPositionUpdateListener(null);

        ValtevoControlActivity.onPauseCalled();
        
        // store the recent searches before we process with the others
        try {
            // Runs on every pause, so new searches are stored even if the activity is never
            // destroyed.
            writeRecentSearchEntries();
        } catch (IOException e) {
            Logger.log("[MapScreen] Writing of recent searches failed: " + e.getMessage(), null);
        }


        if (overlay != null) {
            overlay.onPause();
        }


        // The search row is closed on pause, so it is not shown again when the screen returns.
        hideSearch();

        noInteractionYet = false;
    }


    /**
     * When the map is closed all listeners are reomved. It should work as if the plugin was not there.<br>
     * @param activity
     */
    public void onDestroy(Activity activity) {
        // quits it's callback
        ValtevoActivity.registerAsClosedScreen(activity);

        // just in case they are not triggered:
        gpsRequested = false;

        if (header != null)
            header.cleanUp();
        if (footer != null)
            footer.cleanUp();

        // The overlay is cleaned up before the map view that shows it.
        if (overlay != null) {
            overlay.cleanUp();
            overlay = null;
        }
        if (mapView != null)
            mapView.cleanUp();
        mapView = null;

        streetViewCache.stop();

        // inform listener:
        if (PluginOptions.getCallbackReceiver() != null)
            PluginOptions.getCallbackReceiver().handleActivityDestroyed(activity);

        // Cleared last so the callbacks above can still use the activity. Worker threads copy this
        // field before use.
        mapScreen = null;
    }

    public void handleEventChanged(IPushEvent changedEvent, IService inChildService, byte changeType) {
        invalidateOverlayContent();
    }


    /**
     * This allows programmed overwriting of the overlay screen: back returns to the
     * previously shown overlay.
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (overlay.onKeyDown(keyCode, event))
            return true; // was already handled
        else {
            // back exits immediately or goes to previous overlay:
            if (keyCode == KeyEvent.KEYCODE_BACK && previousOverlays.size() > 1) {
                // The top of the stack is the overlay shown now, so two pops are needed.
                // replaceOverlay pushes the target again. For example, stack [A, B] becomes []
                // after both pops and [A] after replaceOverlay(A).
                previousOverlays.pop(); // it is the currently displayed overlay
                replaceOverlay(previousOverlays.pop());
                return true;

            } else {
                // if the position isn't fixed then overwrite with special keydown handling:
                IPluginStatus status = PushPluginController.instance().getCurrentStatus();
                // While positioning manually, Back is intercepted to show the quick tip as long as
                // QuickTipDialog still allows it.
                if (keyCode == KeyEvent.KEYCODE_BACK && status.isManuallyPositioning() &&
                        QuickTipDialog.shouldShowQuicktip(mapScreen, (byte) 4)) {
                    mapScreen.showDialog(QUICK_TIP_FIRST_FAKE_SET_ID);
                    return true;

                // give by option defined handling:
                } else {
                    IPluginActivityCallbackReceiver receiver = PluginOptions.getCallbackReceiver();
                    if (receiver != null)
                        return receiver.handlePostOnKeyDown(mapScreen, keyCode, event);

                }
            }
        }
        return false;
    }


    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (overlay.onKeyUp(keyCode, event))
            return true;
        else {
            // Returning false below lets the volume keys keep their normal effect even when they
            // drive the simulator.
            if (PluginOptions.ENABLE_POSITION_SIMULATOR) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                    PositionSimulator.start();
                else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                    PositionSimulator.stop();
            }
            return false;
        }
    }


    /** The trackball goes to the overlay, as the keys do. */
    public boolean onTrackballEvent(MotionEvent event) {
        return overlay.onTrackballEvent(event, mapView);
    }


    public void handleEventRemoved(IPushEvent removed, IService inChildService) {
        invalidateOverlayContent();
        
        // A local copy, because onDestroy may set mapView to null meanwhile.
        IMapView mapViewCopy = mapView;
        if (mapViewCopy != null)
        	mapViewCopy.postInvalidate();
    }


    @Override
    public void handleNewEvent(IPushEvent newEvent, IService inChildService) {
        invalidateOverlayContent();
        
        IMapView mapViewCopy = mapView;
        if (mapViewCopy != null)
        	mapViewCopy.postInvalidate();
    }


    @Override
    public void handleBulkEventChange(IService inChildService, IPushEvent[] removedEvents, IPushEvent[] newEvents) {
        invalidateOverlayContent();
        
        IMapView mapViewCopy = mapView;
        if (mapViewCopy != null)
        	mapViewCopy.postInvalidate();
    }


    @Override
    public void receiveStatusUpdate(IPluginStatus newStatus) {
        // tell overlay if we are manual positioned:
        ABasicOverlay overlayCopy = overlay;
        if (overlayCopy != null) {
            overlayCopy.setManualPositioned(newStatus.isManuallyPositioning());
        }
        invalidateOverlayContent();
        
        IMapView mapViewCopy = mapView;
        if (mapViewCopy != null)
        	mapViewCopy.postInvalidate();
    }


    /**
     * Refreshes the overlay content on the UI thread.
     */
    private void invalidateOverlayContent() {
        // has to be copied because since global access might set null:
        Activity mapScreenCopy = mapScreen;
        // Events may arrive on other threads. The overlay content is refreshed only on the UI
        // thread, and nothing is posted once the activity is gone.
        if (mapScreenCopy != null)
            mapScreenCopy.runOnUiThread(new Runnable() {
                public void run() {
                    // now we can ask for content:
                    if (overlay != null)
                        overlay.invalidateContentSynch();
                }
            });
    }


    @Override
    public void handlePositionUpdate(Coord nuPosition) {
        ABasicOverlay overlayCopy = overlay;
        if (overlayCopy != null) {
            overlayCopy.updateUserPosition();
            overlayCopy.requestRepaint();
        }
    }




    // ///////////////////////////////// BEGIN //////////////////////////////////
    // SHARED map_screen.overlays CONTROL METHODS
    /////////////////////////////////////////////////////////////////////////////
    

    /**
     * Can be used from overlay for adding a sub-screen.
     * @param legend View to add to the content footer.
     */
    public void setContentFooter(View legend) {
        FrameLayout contentFooter = (FrameLayout) mapScreen.findViewById(ResourceTranslator.getWidgetId("map_content_footer"));
        contentFooter.addView(legend);
    }


    public IMapView getMapView() {
        return mapView;
    }


    public ABasicOverlay getOverlay() {
        return overlay;
    }


    public String getLastSearchString() {
        return lastSearchString;
    }


    public Activity getMapScreen() {
        return mapScreen;
    }


    public IHeader getHeader() {
        return header;
    }


    public Button getSearchButton() {
        return searchButton;
    }


    /**
     * The button row is created in onCreate, so this must not be called before it.
     */
    public void addButton(View buttonView) {
        buttons.addView(buttonView);
    }



    private LinearLayout buttons;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (overlay != null)
            overlay.onActivityResult(requestCode, resultCode, data);
    }

    /////////////////////////////////////////////////////////////////////////////
    // END: SHARED map_screen.overlays CONTROL METHODS
    // //////////////////////////////////


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For an orientation sensor, values[0] is the azimuth in degrees. It is kept static so
        // getBearing works without an instance.
        bearing = event.values[0];

        if (overlay != null)
            overlay.bearingChanged(compassActive, bearing);
    }

    /**
     * Tells if the compass is active.
     * @return True if an orientation sensor is registered.
     */
    public boolean isCompassActive() {
        return compassActive;
    }

    /**
     * Retrieves the last bearing event value.
     * @return Angle in degrees.
     */
    public static float getBearing() {
        return bearing;
    }
}

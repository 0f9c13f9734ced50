/*
 * Runs a map screen for picking a location to attach. It keeps one marker for the user's own or a
 * dragged position, one for a location handed over through IlsSessionController in start modes 2
 * and 4, and, in start mode 5, markers for the results of a free-text search. Taps, drags,
 * trackball presses and picks from the address list all end in changeIndex, which selects a marker
 * and writes the matching choice back to the session. The session reports fetched coordinates and
 * addresses through ilsSessionChanged, which fills in markers, progress dialogs and the attach
 * flow. Searches run on a worker thread and hand their results to the UI thread, and onResume and
 * onPause add and remove the listeners.
 */
package com.valtevo.me.client_modules.android.social_location.ils.map2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtevo.me.client_modules.android.AndroidSettings;
import com.valtevo.me.client_modules.android.gui_client.GuiSettings;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.map_screen.BasicMapScreen;
import com.valtevo.me.client_modules.android.gui_client.map_screen.IMapView;
import com.valtevo.me.client_modules.android.gui_client.map_screen.ISearchResultHandler;
import com.valtevo.me.client_modules.android.gui_client.map_screen.overlays.AMultiMarkerOverlay;
import com.valtevo.me.client_modules.android.gui_client.map_screen.overlays.IMapMarker;
import com.valtevo.me.client_modules.android.plugin.options.PluginLayout;
import com.valtevo.me.client_modules.android.social_location.ils.IlsFetchUnit;
import com.valtevo.me.client_modules.android.social_location.ils.IlsSessionController;
import com.valtevo.me.client_modules.android.social_location.ils.IlsUtilities;
import com.valtevo.me.client_modules.android.social_location.ils.main_screen.IlsMain;
import com.valtevo.me.client_modules.android.social_location.ils.map.FastMarkerDistanceComparator;
import com.valtevo.me.client_modules.android.social_location.ils.map.ITitledAddress;
import com.valtevo.me.client_modules.android.social_location.ils.map.TitledAddress;
import com.valtevo.me.client_modules.android.social_location.ils.map.TitledAddressWrapper;
import com.valtevo.me.client_modules.android.social_location.ils.map.list.AddressListScreen;
import com.valtevo.me.client_modules.android.social_location.ils.map.search.GoogleLocalSearch;
import com.valtevo.me.client_modules.android.social_location.ils.map.search.ILocalSearchResult;
import com.valtevo.me.client_modules.android.tools.AqLog;
import com.valtevo.me.client_modules.android.tools.Utilities;
import com.valtevo.me.client_modules.android.widgets.HideRow;
import com.valtevo.me.client_modules.shared.CoreLog;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.IPluginStatus;
import com.valtevo.me.client_modules.shared.gui.IPluginStatusListener;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;
import com.valtevo.me.client_modules.shared.gui.geocoder.IAddress;
import com.valtevo.me.client_modules.shared.gui.geocoder.ILocationStringWaiter;
import com.valtevo.trax.shared.json.JSONObject;
import com.valtevo.trax.shared.shape.Coord;

import java.io.IOException;
import java.util.Arrays;

/**
 * One instance serves as the address waiter for the location string cache, the session listener,
 * the warning rows' animation listener and the plugin status listener, so all of these callbacks
 * land on the same overlay state.
 */
public class IlsOverlay extends AMultiMarkerOverlay implements ILocationStringWaiter, IlsSessionController.IIlsSessionListener, HideRow.IAnimationStepListener, IPluginStatusListener {

    /**
     * Milliseconds (25 s) after the contact progress dialog appears at which an unfinished
     * reverse-geocode wait on fetch unit 4 is aborted.
     */
    private static final long CONTACT_ADDRESS_FETCHING_ABORT_DELAY = 25000L;

    /**
     * Activity-managed dialog ids handled in onCreateDialog; any other id falls through to the
     * base class.
     */
    public static final int DIALOG_ID_FINDING_CONTACT_COORD = 101;
    public static final int DIALOG_ID_FINDING_CONTACT_FAILED = 102;
    private static final int DIALOG_ID_NO_COORD_YET = 103;
    public static final int DIALOG_ID_WAITING_FOR_DATA = -45433;

    /**
     * Request code for the address list screen; onActivityResult reacts only to this code together
     * with RESULT_OK.
     */
    public static final int ACTIVITY_ADDRESS_RESULT_ID = 50;
    /**
     * Upper bound on search results kept as markers; results beyond it after sorting are dropped.
     */
    private static final int MAX_MAP_MARKER_COUNT = 20;

    protected static final IMapMarker[] EMPTY_MARKER_ARRAY = new IMapMarker[0];

    protected ISearchResultHandler resultHandler = null;
    /**
     * Current search results; null until a search finishes here or buildMapMarkers or onResume
     * pull the last results from the session.
     */
    protected ITitledAddress[] searchResults = null;

    /**
     * Marker for the user's or dragged position, placed first in the marker array; created lazily,
     * and only once a non-zero coordinate is known.
     */
    private BubbleAddressMarker manualPickedPositionMarker;
    /**
     * Marker for the location handed over by the session in start modes 2 and 4; buildMapMarkers
     * always places it right after the manual marker.
     */
    private BubbleAddressMarker pickedLocationMarker;

    /**
     * Selects the screen behaviour: 5 maps search results and forces the search bar, 2 and 4 map a
     * location from the session, and other values show only the position marker. onResume reads
     * it, so it should be set before the screen resumes.
     */
    private byte startMode;

    /**
     * True once the user moved the manual marker away from the real position; while false,
     * updateUserPosition keeps the marker on the real position and its title reads as the user's
     * own position.
     */
    private boolean manuallyPickedPosition = false;

    private ImageView listButton;
    /**
     * Sorts search results by distance; its reference point moves to each new manual position in
     * setManualPickedPosition.
     */
    private FastMarkerDistanceComparator markerDistanceComp = new FastMarkerDistanceComparator();
    /**
     * Set when the contact progress dialog is created and cleared when it is dismissed, so
     * contactDialogHider only acts while that dialog is up.
     */
    protected boolean findContactPosDialogShowing = false;
    /**
     * Set by onActivityResult when the list screen picked a marker, and cleared at the end of
     * onResume, so that resume keeps the chosen selection instead of only showing the manual
     * marker.
     */
    private boolean returnedFromListScreen = false;
    /**
     * Starts true, so the no-connection row appears only after a switch to unavailable is seen.
     */
    private boolean connectionWasAvailable = true;

    /**
     * One reusable runnable; updateWaitingDialog rewrites its fields and posts it to the UI
     * thread.
     */
    private WaitingDialogUpdater waitingDialogUpdater;
    /**
     * Built in onCreateDialog; WaitingDialogUpdater and ilsSessionChanged check it to decide
     * whether the waiting dialog needs updates.
     */
    private ProgressDialog waitingForDataDialog;
    public String lastSuccessfulSearchString;
    /**
     * Incremented by each doSearch; a search thread whose id no longer matches drops its results.
     */
    private int currentSearchID = 0;

    /**
     * Posted to the UI thread from ilsSessionChanged in start mode 4 to close the contact progress
     * dialog once fetch unit 4 has a coordinate outcome.
     */
    private Runnable contactDialogHider = new Runnable() {
        @Override
        public void run() {
            //check if we still have a valid map screen...
            if (mapView == null) return;
            // Skips dismissDialog when the dialog is not up, for example when the coordinate was
            // already present at resume.
            if (!findContactPosDialogShowing) return;

            // Coord state 3 takes over the contact's address and zooms to fit all markers, state 2
            // swaps the progress dialog for the failure dialog, and any other state leaves the
            // dialog up until the next session change.
            IlsFetchUnit contactUnit = IlsSessionController.getFetchUnit((byte) 4);
            //if the new coordinate is correct, remove the waiting for contact dialog...
            if (contactUnit.getCoordState() == 3) {
                IlsSessionController.setFromContact(contactUnit.getAddress());

                mapScreen.getMapScreen().dismissDialog(DIALOG_ID_FINDING_CONTACT_COORD);
                mapScreen.zoomToShowEverything();
            }
            //... otherwise report the error and remove the dialog as well
            else if (contactUnit.getCoordState() == 2) {
                mapScreen.getMapScreen().dismissDialog(DIALOG_ID_FINDING_CONTACT_COORD);
                mapScreen.getMapScreen().showDialog(DIALOG_ID_FINDING_CONTACT_FAILED);
            }
        }
    };
    /**
     * Two warning rows, each wrapped in a HideRow and stacked in warningRowSpacer, whose height
     * also shifts the map scale down in drawScale.
     */
    private FrameLayout noPositionAvailableRow;
    private HideRow noPositionAvailableRowContainer;
    private LinearLayout warningRowSpacer;
    private FrameLayout noConnectionAvailableRow;
    private HideRow noConnectionAvailableRowContainer;
    private Drawable waitingForDataFailedDrawable;

    /**
     * Posted through the handler from receiveStatusUpdate, so the row is changed on the handler's
     * thread and not on the caller's.
     */
    private Runnable connectionRowUpdater = new Runnable() {
        @Override
        public void run() {
            updateNoConnectionRow();
        }
    };



    /**
     * Wires the fixed attach and cancel buttons, sets the position icons, builds the two warning
     * rows and the list button, and then restores the picked position and the selected fetch unit
     * from the session.
     */
    public IlsOverlay(BasicMapScreen mapScreen, Button cancelButton, Button attachButton, IMapView mapView) {
        super(mapScreen, null, mapView);
        //initialize buttons
        //1. left fixed button...
        attachButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                attachClicked();
            }
        });
        //2. right fixed button...
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancelClicked();
            }
        });

        // Resources come from the application context, while dialogs later are built on the
        // activity itself.
        Context context = mapScreen.getMapScreen().getApplicationContext();
        Resources resources = context.getResources();

        Drawable realPosDrawable = resources.getDrawable(ResourceTranslator.getDrawableId("ic_maps_indicator_current_position"));

        setMyPositionDrawable(realPosDrawable);
        // All three hotspots sit at the icon centre, e.g. a 40x40 icon anchors at (20, 20), so the
        // icon is centred on its coordinate.
        setMyPositionDrawableHotSpot(realPosDrawable.getIntrinsicWidth() / 2, realPosDrawable.getIntrinsicHeight() / 2);
        setMyPositionManualDrawableHotSpot(realPosDrawable.getIntrinsicWidth() / 2, realPosDrawable.getIntrinsicHeight() / 2);
        setRealPositionDrawableHotSpot(realPosDrawable.getIntrinsicWidth() / 2, realPosDrawable.getIntrinsicHeight() / 2);

        //hide header
        if (this.mapScreen.getHeader() != null && this.mapScreen.getHeader().getView() != null) {
            this.mapScreen.getHeader().getView().setVisibility(View.GONE);
        }

        // create and configure No Position Row
        noPositionAvailableRow = (FrameLayout) mapScreen.getMapScreen().getLayoutInflater().inflate(ResourceTranslator.getLayoutId("sl_warning_row"), null);
        noPositionAvailableRow.findViewById(ResourceTranslator.getWidgetId("btn_pos_sources")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLocationSettingsScreen();
            }
        });
        // The row's own background is cleared; the update methods colour the inner content view
        // instead.
        noPositionAvailableRow.setBackgroundDrawable(null);
        noPositionAvailableRow.findViewById(ResourceTranslator.getWidgetId("btn_pos_sources")).setBackgroundResource(android.R.drawable.btn_default_small);
        noPositionAvailableRow.findViewById(ResourceTranslator.getWidgetId("hide")).setBackgroundResource(android.R.drawable.arrow_up_float);
        noPositionAvailableRow.findViewById(ResourceTranslator.getWidgetId("hide")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hide arrow only collapses the row; updatePositionMissingRow can bring it
                // back on the next resume.
                noPositionAvailableRowContainer.hide();
            }
        });

        noPositionAvailableRowContainer = new HideRow(context);
        noPositionAvailableRowContainer.setContentView(noPositionAvailableRow);
        noPositionAvailableRowContainer.setAnimationStepListener(this);

        // The spacer must exist in the map screen layout; both containers are added to it in
        // order, with the position row on top.
        warningRowSpacer = (LinearLayout) mapScreen.getMapScreen().findViewById(ResourceTranslator.getWidgetId("warn_rows_spacer"));
        warningRowSpacer.addView(noPositionAvailableRowContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // create and configure No Connection Row
        noConnectionAvailableRow = (FrameLayout) mapScreen.getMapScreen().getLayoutInflater().inflate(ResourceTranslator.getLayoutId("sl_warning_row"), null);
        noConnectionAvailableRow.findViewById(ResourceTranslator.getWidgetId("btn_pos_sources")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openConnectionSettingsScreen();
            }
        });
        noConnectionAvailableRow.setBackgroundDrawable(null);
        noConnectionAvailableRow.findViewById(ResourceTranslator.getWidgetId("btn_pos_sources")).setBackgroundResource(android.R.drawable.btn_default_small);
        noConnectionAvailableRow.findViewById(ResourceTranslator.getWidgetId("hide")).setBackgroundResource(android.R.drawable.arrow_up_float);
        noConnectionAvailableRow.findViewById(ResourceTranslator.getWidgetId("hide")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noConnectionAvailableRowContainer.hide();
            }
        });
        noConnectionAvailableRowContainer = new HideRow(context);
        noConnectionAvailableRowContainer.setContentView(noConnectionAvailableRow);
        noConnectionAvailableRowContainer.setAnimationStepListener(this);
        warningRowSpacer.addView(noConnectionAvailableRowContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Icon swapped into the waiting dialog by WaitingDialogUpdater when address or short URL
        // fetching failed.
        waitingForDataFailedDrawable = resources.getDrawable(android.R.drawable.ic_delete);

        // Hidden until search results exist; onResume and updateSearchResults toggle it.
        listButton = new ImageView(context);
        listButton.setBackgroundResource(android.R.drawable.btn_default_small);
        listButton.setImageResource(ResourceTranslator.getDrawableId("sl_to_list"));
        listButton.setClickable(true);
        listButton.setVisibility(View.GONE);
        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGoToListClicked();
            }
        });
        mapScreen.addButton(listButton);

        // load last fixed pos from session
        // and restore its state and location
        byte chosenType = IlsSessionController.getChosenLocationType();
        // Restored without focus, so no marker gets selected and no session choice is written from
        // here.
        if (IlsSessionController.getLastPickedPosition() != null) {
            setManualPickedPosition(IlsSessionController.getLastPickedPosition(), false);
        }
        IlsSessionController.changeSelectedFetchUnit(chosenType);

        // Init. Marker
        if (manualPickedPositionMarker == null && isSet(IlsSessionController.getCurrentUserLocation())) {
            buildManualPositionMarker();
            Coord c = IlsUtilities.location2coord(IlsSessionController.getCurrentUserLocation());
            manualPickedPositionMarker.setCoord(c);
        }

    }

    /**
     * Opens the system location source settings; does nothing when there is no screen or activity.
     */
    protected void openLocationSettingsScreen() {
        if ((mapScreen != null) && (mapScreen.getMapScreen() != null)) {
            mapScreen.getMapScreen().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    protected void openConnectionSettingsScreen() {
        if ((mapScreen != null) && (mapScreen.getMapScreen() != null)) {
            mapScreen.getMapScreen().startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }

    /**
     * Creates the manual marker with a small and a large icon, each offset half its width left and
     * its full height up so its bottom centre sits on the coordinate; e.g. a 30x50 icon gets
     * offset (-15, -50). Marking the markers dirty lets buildMapMarkers put it first.
     */
    private void buildManualPositionMarker() {
        Context context = mapScreen.getMapScreen().getApplicationContext();
        Resources resources = context.getResources();

        manualPickedPositionMarker = new BubbleAddressMarker(mapScreen.getMapScreen());

        Drawable manualSelCTAImg = resources.getDrawable(ResourceTranslator.getDrawableId("sl_map_marker_manual_big"));
        Point manualSelCTAImgPos = new Point(-manualSelCTAImg.getIntrinsicWidth() / 2, -manualSelCTAImg.getIntrinsicHeight());


        Drawable manualSelImg = resources.getDrawable(ResourceTranslator.getDrawableId("sl_map_marker_manual_small"));
        Point manualSelImgPos = new Point(-manualSelImg.getIntrinsicWidth() / 2, -manualSelImg.getIntrinsicHeight());

        manualPickedPositionMarker.setCustomIcons(manualSelImg, manualSelImgPos, manualSelCTAImg, manualSelCTAImgPos);

        setMapMarkersDirty();
    }

    /**
     * Chooses among three states from the two position source flags: both off shows a
     * half-transparent red row with the no-source message, only the second off shows a
     * half-transparent dark yellow row about GPS, and otherwise the row hides.
     */
    private void updatePositionMissingRow() {
        boolean[] posSources = Utilities.getAvailablePositionSources(mapScreen.getMapScreen());

        // show No Position row, when neither position source is available
        if ((!posSources[0]) && (!posSources[1])) {
            noPositionAvailableRow.findViewById(ResourceTranslator.getWidgetId("content")).setBackgroundColor(Color.argb(128, 64, 0, 0));
            TextView message = (TextView) noPositionAvailableRow.findViewById(ResourceTranslator.getWidgetId("message"));
            message.setText(mapScreen.getMapScreen().getString(ResourceTranslator.getStringId("no_position_source_available")));

            noPositionAvailableRowContainer.appear();
            noPositionAvailableRowContainer.setVisibility(View.VISIBLE);

        } else if (!posSources[1]) {
            // show warning row when GPS is not available
            noPositionAvailableRow.findViewById(ResourceTranslator.getWidgetId("content")).setBackgroundColor(Color.argb(128, 64, 64, 0));
            TextView message = (TextView) noPositionAvailableRow.findViewById(ResourceTranslator.getWidgetId("message"));
            message.setText(mapScreen.getMapScreen().getString(ResourceTranslator.getStringId("gps_is_not_activated")));

            noPositionAvailableRowContainer.appear();
            noPositionAvailableRowContainer.setVisibility(View.VISIBLE);

        } else {
            noPositionAvailableRowContainer.hide();
        }
    }

    /**
     * Acts only when the data connection flag differs from the last seen value: true to false
     * shows the red row, false to true hides it, and an unchanged flag does nothing.
     */
    private void updateNoConnectionRow() {
        boolean connectionAvailable = PushPluginController.instance().getCurrentStatus().isDataConnectionAvailable();
        if (connectionAvailable != connectionWasAvailable) {
            if (!connectionAvailable) {
                noConnectionAvailableRow.findViewById(ResourceTranslator.getWidgetId("content")).setBackgroundColor(Color.argb(128, 64, 0, 0));
                TextView message = (TextView) noConnectionAvailableRow.findViewById(ResourceTranslator.getWidgetId("message"));
                message.setText(mapScreen.getMapScreen().getString(ResourceTranslator.getStringId("connection_to_server_failed")));
                noConnectionAvailableRowContainer.appear();
                noConnectionAvailableRowContainer.setVisibility(View.VISIBLE);
            } else {
                noConnectionAvailableRowContainer.hide();
            }
            connectionWasAvailable = connectionAvailable;
        }
    }


    public void setStartMode(byte startMode) {
        this.startMode = startMode;
    }

    /**
     * Leaves without attaching; IlsMain.setDone gets false as its second argument here, whereas
     * doAttachAndFinish passes true.
     */
    protected void cancelClicked() {
        IlsMain.setDone(true, false);
        mapScreen.getMapScreen().finish();
    }

    /**
     * Three outcomes: location type 0 without a usable location asks the user to pick one first,
     * an incomplete unit opens the waiting dialog, which attaches once the data arrives or the
     * user proceeds, and a complete unit is attached at once.
     */
    protected void attachClicked() {
        IlsFetchUnit unit = IlsSessionController.getChosenFetchUnit();
        if (unit.getLocationType() == 0 && !isSet(unit.getLocation())) {
            mapScreen.getMapScreen().showDialog(DIALOG_ID_NO_COORD_YET);
        }
        //if the data is already ok, the dialog is not needed
        else if (!unit.isComplete()) {
            // The dialog first shows only the generic wait text; the update below fills in the
            // parts still missing, or attaches straight away if they completed meanwhile.
            mapScreen.getMapScreen().showDialog(DIALOG_ID_WAITING_FOR_DATA);

            //enforce a first update, so that the current state can be displayed
            updateWaitingDialog(IlsSessionController.getChosenFetchUnit());

        } else {
            //can be inserted directly
            reportAnalyticsEvent();
            doAttachAndFinish();
        }
    }

    /**
     * Sends an event id and the chosen location type as JSON; any error is logged and swallowed,
     * so reporting never stops the attach.
     */
    private void reportAnalyticsEvent() {
        try {
            IlsFetchUnit unit = IlsSessionController.getChosenFetchUnit();
            JSONObject jo = new JSONObject();
            jo.append("evId", (byte) 100);
            jo.append("locationType", unit.getLocationType());

            PushPluginController.instance().getAnalyticsReporter().reportCustomAnalyticsEvent(jo.toString());
        } catch (Throwable e) {
            CoreLog.w("[IlsOverlay] ERROR when reporting analytics event: " + e);
        }
    }

    /**
     * Rebuilds the marker array in a fixed order: the manual marker first, the picked location
     * marker next, then search results only in start mode 5. Each marker's channel index equals
     * its slot, which changeIndex and tap handling rely on. Example: a manual marker, no picked
     * marker and mode 5 with three results give four slots, with ret[0] the manual marker and
     * ret[1..3] from results 0..2.
     */
    protected IMapMarker[] buildMapMarkers() {
        // Falls back to the session's last results, so a recreated overlay shows the previous
        // search.
        if (this.searchResults == null && IlsSessionController.getLastSearchResults() != null) {
            this.searchResults = IlsSessionController.getLastSearchResults();
        }

        // Local copies, since the search thread can assign searchResults at any time.
        IMapMarker[] oldMarkers = this.mapMarkers;
        ITitledAddress[] searchResultsCopy = this.searchResults;
        if (searchResultsCopy == null) searchResultsCopy = new ITitledAddress[0];

        int markerCandidateCount = 0;
        if (manualPickedPositionMarker != null) {
            markerCandidateCount++;
        }
        if (pickedLocationMarker != null) {
            markerCandidateCount++;
        }
        //map all search results when in search mode...
        if (this.startMode == 5) {
            markerCandidateCount += searchResultsCopy.length;
        }

        IMapMarker[] ret = new IMapMarker[markerCandidateCount];
        int currentMarkerOffset = 0;
        if (manualPickedPositionMarker != null) {
            ret[0] = manualPickedPositionMarker;
            manualPickedPositionMarker.setChannelIndex(0);
            currentMarkerOffset++;
        }

        if (pickedLocationMarker != null) {
            ret[currentMarkerOffset] = pickedLocationMarker;
            pickedLocationMarker.setChannelIndex(currentMarkerOffset);
            currentMarkerOffset++;
        }

        // i - currentMarkerOffset maps slot numbers back to result positions, skipping the one or
        // two fixed markers.
        for (int i = currentMarkerOffset; i < markerCandidateCount; i++) {
            ITitledAddress currentSearchResult = searchResultsCopy[i - currentMarkerOffset];
            // Reusing the marker that already shows an equal address keeps the same marker object
            // across rebuilds.
            ret[i] = findMarkerWithAddress(oldMarkers, currentSearchResult);

            if (ret[i] == null) {
                //uh, a new marker... create it.
                ret[i] = new BubbleAddressMarker(mapScreen.getMapScreen(), currentSearchResult, i * 50000000);
            }

            ret[i].setChannelIndex(i);
        }
        return ret;
    }

    /**
     * Linear search of the previous markers for a BubbleAddressMarker whose address equals the
     * result; returns null when there are no old markers, no result or no match.
     */
    private IMapMarker findMarkerWithAddress(IMapMarker[] oldMarkers, ITitledAddress currentSearchResult) {
        if (oldMarkers == null) return null;
        if (currentSearchResult == null) return null;

        for (IMapMarker m : oldMarkers) {
            if (!(m instanceof BubbleAddressMarker)) continue;

            if (currentSearchResult.equals(((BubbleAddressMarker) m).getAddress()))
                return m;
        }

        return null;
    }

    /**
     * The search bar stays visible only in start mode 5.
     */
    public boolean alwaysShowSearchBar() {
        return this.startMode == 5;
    }

    /**
     * The fixed answers here and below switch route, navigation, quick-tip, goto-menu and legend
     * features off for this overlay, while the search result finder stays on.
     */
    public boolean showRouteButton() {
        return false;
    }

    public boolean showNavigateToMenuItem() {
        return false;
    }

    public boolean shouldShowQuicktip(byte quickTipFirstMap) {
        return false;
    }

    public boolean hasSearchResultFinder() {
        return true;
    }

    protected boolean draggingUserPosition() {
        return false;
    }

    protected void onInteractionStateSwitched(byte interactionStateOld, byte nuInteractionState) {

    }

    /**
     * Selects the marker at index, closes every bubble, centres the map on it and opens its
     * bubble, then writes the choice to the session. The manual marker picks the dragged
     * coordinate or the user position by manuallyPickedPosition, the picked marker reselects fetch
     * unit 2 or 4 by start mode, and any other marker becomes a search result choice. A marker
     * without a coordinate leaves the session unchanged.
     */
    public void changeIndex(int index, boolean focus) {
        currentMarkerIndex = index;
        hideAllBubbles();

        IMapMarker currentMarker = getCurrentMarker();
        if ((currentMarker != null) && (currentMarker.getCoord() != null)) {
            Coord markerCoord = currentMarker.getCoord();
            IMapView mapViewCopy = this.mapView;
            if (mapViewCopy != null) {
                mapViewCopy.animateTo(markerCoord);
            }
            if (focus && this.shouldDisplayStreetView) {
                updateStreetViewButton();
            }

            // buildMapMarkers only produces BubbleAddressMarker instances, which this cast depends
            // on.
            BubbleAddressMarker currentTitledMarker = (BubbleAddressMarker) currentMarker;

            currentTitledMarker.showBubble();

            if (currentMarker == manualPickedPositionMarker) {
                if (manuallyPickedPosition) {
                    IlsSessionController.setFromMapPosition(currentMarker.getCoord());
                } else {
                    IlsSessionController.setFromUserPosition();
                }
            } else if (currentMarker == pickedLocationMarker) {
                if (startMode == 2) {
                    IlsSessionController.changeSelectedFetchUnit((byte) 2);
                } else if (startMode == 4) {
                    IlsSessionController.changeSelectedFetchUnit((byte) 4);
                }
            } else {
                IlsSessionController.setFromSearchResult(currentTitledMarker.getAddress());
            }
        }

        // repaint
        mapView.postInvalidate();
    }

    /**
     * Pushes the scale below the warning rows; e.g. a shadow width of 3 and a spacer 60 pixels
     * high give a top padding of 66.
     */
    @Override
    protected void drawScale(Canvas canvas, IMapView mapView) {
        //adjust the vertical position to match the warning rows...
        scaleTopPadding = 2 * PluginLayout.SHADOW_WIDTH_LIGHT + warningRowSpacer.getHeight();
        super.drawScale(canvas, mapView);
    }

    /**
     * At the end of a drag, a release within the hit distance of the drawn user position snaps the
     * marker back to the user's location, and any other release converts the release pixel to a
     * coordinate. E.g. user drawn at (100, 200) and released at (103, 204) is 5 pixels away. The
     * manual marker is then selected with focus.
     */
    protected void draggingDone(MotionEvent event) {
        IMapView mapViewCopy = this.mapView;
        if (mapViewCopy != null) {
            {
                float xDelta = myPosDrawPoint.x - event.getX();
                float yDelta = myPosDrawPoint.y - event.getY();
                double absDist = Math.sqrt(xDelta * xDelta + yDelta * yDelta);
                //if the drag stopped near the users location, revert to that location
                if (absDist < GuiSettings.MAP_MAX_HIT_DISTANCE) {
                    // Cleared before setManualPickedPosition, so the marker's placeholder title
                    // reads as the user's own position.
                    manuallyPickedPosition = false;
                    setManualPickedPosition(myPoint, true);
                } else {
                    setManualPickedPosition(mapViewCopy.pixels2Coord((int) event.getX(), (int) event.getY(), tmpCoord), true);
                }
            }
            if (manualPickedPositionMarker != null) {
                changeIndex(manualPickedPositionMarker.getChannelIndex(), true);
            }
        }

    }

    /**
     * Called while dragging: makes sure the manual marker exists, selects it without focus, marks
     * the position as manual and moves the marker to the given coordinate. The address lookup
     * happens only once the drag ends, through draggingDone.
     */
    protected void moveDragObject(Coord fromPixels) {
        if (manualPickedPositionMarker == null) {
            buildManualPositionMarker();
        }
        changeIndex(manualPickedPositionMarker.getChannelIndex(), false);
        manuallyPickedPosition = true;
        hideAllBubbles();
        manualPickedPositionMarker.setCoord(fromPixels);
    }

    /**
     * Each call starts its own thread; bumping the id first makes any earlier thread still running
     * discard its results.
     */
    public void doSearch(String lastSearchString) {
        currentSearchID++;
        Thread t = new Thread(new PlacesSearchRunner(lastSearchString, currentSearchID));
        t.start();
    }

    /**
     * Always consumes the tap: a marker within the hit distance gets selected, and otherwise all
     * bubbles close.
     */
    public boolean handleTap(float x, float y) {
        IMapMarker marker = findClosestMarker(x, y, GuiSettings.MAP_MAX_HIT_DISTANCE, true);
        if (marker != null) {
            changeIndex(marker.getChannelIndex(), true);
        } else {
            hideAllBubbles();
        }
        return true;
    }

    /**
     * Closes the bubble of each BubbleAddressMarker; other marker types are skipped, and a null
     * array does nothing.
     */
    private void hideAllBubbles() {
        IMapMarker mapMarkersCopy[] = getMapMarkers();
        if (mapMarkersCopy != null) {
            for (IMapMarker marker : mapMarkersCopy) {
                if (marker instanceof BubbleAddressMarker) {
                    ((BubbleAddressMarker) marker).hideBubble();
                }
            }
        }
    }

    @Override
    protected boolean shouldRevertToRealPosition() {
        return false;
    }

    /**
     * Down is consumed with no action; on up, the centre pixel of tmpClipBounds becomes the manual
     * position with focus. Other actions return false.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent event, IMapView mapView) {
        boolean handled = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            handled = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            setManualPickedPosition(mapView.pixels2Coord(tmpClipBounds.width() / 2, tmpClipBounds.height() / 2, null), true);
            handled = true;
        }
        return handled;
    }

    /**
     * Registers the session and plugin listeners that onPause removes, reloads saved results,
     * shows the list button only in mode 5 with results, and ensures the manual marker. It then
     * either builds the handed-over location marker or just opens the manual bubble, refreshes the
     * warning rows, starts position updates and centres on the selected marker.
     */
    protected void onResume() {
        super.onResume();
        IlsSessionController.addIlsSessionListener(this);
        PushPluginController.instance().addPluginStatusListener(this);
        if (this.searchResults == null && IlsSessionController.getLastSearchResults() != null) {
            this.searchResults = IlsSessionController.getLastSearchResults();
        }

        //update the visibility of the "List" button
        if (this.startMode == 5 && this.searchResults != null && searchResults.length > 0) {
            listButton.setVisibility(View.VISIBLE);
        } else {
            listButton.setVisibility(View.GONE);
        }
        // Init. Marker
        if (manualPickedPositionMarker == null && isSet(IlsSessionController.getCurrentUserLocation())) {
            buildManualPositionMarker();
            Coord c = IlsUtilities.location2coord(IlsSessionController.getCurrentUserLocation());
            manualPickedPositionMarker.setCoord(c);
        }


        // The short path, which only opens the manual marker's bubble, is taken when the mode is 0
        // or 5, nothing was picked in the list screen, index 0 is selected and the manual marker
        // exists; any other case goes through the fetch unit below.
        if ((startMode != 0 && startMode != 5) || returnedFromListScreen || currentMarkerIndex != 0 || manualPickedPositionMarker == null) {

            IlsFetchUnit unit = IlsSessionController.getChosenFetchUnit();

            //if the session was started from the "Favorite" screen...
            if (startMode == 2) {
                // In mode 2 the unit's tag is an event id looked up in the first service tagged
                // favs; the marker title is the event's headline.
                String eventID = (String) unit.getTag();
                currentMarkerIndex = 1;

                IService[] services = PushPluginController.instance().getServicesWithTag("favs");
                if (services != null && services.length >= 1) {
                    IPushEvent event = services[0].getEvent(eventID);
                    if (event != null) {
                        //create the marker for the option picked by the user
                        IAddress address = unit.getAddress();

                        // Without an address yet, the marker shows the headline with a
                        // finding-address placeholder; a plain address is wrapped with the
                        // headline as its title.
                        if (address == null) {
                            address = new TitledAddress(event.getHeadline());
                            ((TitledAddress) address).setAddressLine(mapScreen.getMapScreen().getString(ResourceTranslator.getStringId("finding_address")));
                        } else if (!(address instanceof ITitledAddress)) {
                            address = new TitledAddressWrapper(event.getHeadline(), address);
                        }
                        if (address instanceof TitledAddress) {
                            ((TitledAddress) address).setTitle(event.getHeadline());
                        }

                        hideAllBubbles();
                        // setMapMarkersDirty below lets buildMapMarkers place this marker right
                        // after the manual marker.
                        pickedLocationMarker = new BubbleAddressMarker(mapScreen.getMapScreen(), (ITitledAddress) address, 1000000);
                        pickedLocationMarker.setCoord(event.getMapPosition());
                        pickedLocationMarker.setTag(event);
                        pickedLocationMarker.showBubble();

                        setMapMarkersDirty();

                        changeIndex(1, true);
                    }
                }
            }
            //...or contact-favorite which is mapped when the basic data has arrived (the coords might arrive later)...
            else if (startMode == 4) {
                // In mode 4 the marker is built now only if the coordinate is already resolved;
                // otherwise a progress dialog shows, ilsSessionChanged builds the marker later,
                // and a timer aborts the reverse-geocode wait after 25 seconds if unit 4 is still
                // incomplete.
                currentMarkerIndex = 1;
                if (unit.getCoordState() == 3) {
                    hideAllBubbles();
                    IAddress address = unit.getAddress();
                    if (!(address instanceof ITitledAddress)) {
                        address = new TitledAddressWrapper(unit.getLocationName(), address);
                    }

                    pickedLocationMarker = new BubbleAddressMarker(mapScreen.getMapScreen(), (ITitledAddress) address, 1000000);
                    pickedLocationMarker.setCoord(IlsUtilities.location2coord(unit.getLocation()));
                    pickedLocationMarker.setChannelIndex(1);
                    pickedLocationMarker.showBubble();

                    setMapMarkersDirty();
                } else {
                    mapScreen.getMapScreen().showDialog(DIALOG_ID_FINDING_CONTACT_COORD);

                    // new Handler() uses the looper of the thread running onResume, so the abort
                    // runnable runs on that same thread.
                    Handler delayHandler = new Handler();
                    delayHandler.postDelayed(new Runnable() {
                        public void run() {
                            IlsFetchUnit chosenFetchUnit = IlsSessionController.getFetchUnit((byte) 4);
                            if (!chosenFetchUnit.isComplete()) {
                                IlsSessionController.abortReverseGeocodeWaiting(chosenFetchUnit);
                            }
                        }
                    }, CONTACT_ADDRESS_FETCHING_ABORT_DELAY);
                }

                changeIndex(1, true);
            }
        } else {
            manualPickedPositionMarker.showBubble();
        }

        // Marks markers dirty on every path, since the manual or picked marker may have changed
        // above.
        setMapMarkersDirty();
        // Reset here, so only the first resume after the list screen keeps that selection.
        this.returnedFromListScreen = false;

        updatePositionMissingRow();
        updateNoConnectionRow();

        // Paired with stopListeningForPositions in onPause.
        IlsSessionController.startListeningForPositions(this.mapScreen.getMapScreen());

        // The tail repeats changeIndex's centring and bubble display, but without writing any
        // choice to the session.
        IMapMarker currentMarker = getCurrentMarker();
        if ((currentMarker == null) || (currentMarker.getCoord() == null)) return;

        Coord markerCoord = currentMarker.getCoord();
        IMapView mapViewCopy = this.mapView;
        if (mapViewCopy != null) {
            mapViewCopy.animateTo(markerCoord);
        }
        if (this.shouldDisplayStreetView) {
            updateStreetViewButton();
        }

        BubbleAddressMarker currentTitledMarker = (BubbleAddressMarker) currentMarker;

        currentTitledMarker.showBubble();
    }

    /**
     * Undoes the three registrations from onResume; markers and results are kept, so the next
     * resume shows the same state.
     */
    protected void onPause() {
        IlsSessionController.removeIlsSessionListener(this);
        PushPluginController.instance().removePluginStatusListener(this);
        IlsSessionController.stopListeningForPositions(this.mapScreen.getMapScreen());
    }

    /**
     * A result from the address list is matched against the current markers by name, address line
     * and city; the first match is selected, and returnedFromListScreen is set so the following
     * onResume keeps it. The cast assumes BubbleAddressMarker markers, as buildMapMarkers
     * produces.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTIVITY_ADDRESS_RESULT_ID && resultCode == Activity.RESULT_OK) {
            //update coord
            String name = data.getStringExtra("name");
            String address = data.getStringExtra("add");
            String city = data.getStringExtra("city");

            IMapMarker[] markers = getMapMarkers();
            if (markers != null) {
                for (int i = 0; i < markers.length; i++) {
                    BubbleAddressMarker m = (BubbleAddressMarker) markers[i];
                    if (m != null && m.getAddress() != null && m.getAddress().equals(name, address, city)) {
                        changeIndex(m.getChannelIndex(), true);
                        this.returnedFromListScreen = true;
                        break;
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the activity-managed dialogs; both progress dialogs remove themselves on dismiss, so
     * the next showDialog calls this again and gets fresh text.
     */
    public Dialog onCreateDialog(int id) {
        Dialog result = null;
        //the dialog shown while waiting for the contact's coordinate
        if (id == DIALOG_ID_FINDING_CONTACT_COORD) {
            findContactPosDialogShowing = true;
            ProgressDialog pd = new ProgressDialog(mapScreen.getMapScreen());
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            IlsFetchUnit unit = IlsSessionController.getFetchUnit((byte) 4);
            // The message names the contact from fetch unit 4 and is fixed at creation, which is
            // why the dismiss listener removes the dialog.
            pd.setMessage(mapScreen.getMapScreen().getString(ResourceTranslator.getStringId("finding_location_for")) + " " + unit.getLocationName() + "...");
            // Cancelling the wait finishes the whole map screen.
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    if ((IlsOverlay.this.mapScreen != null) && (IlsOverlay.this.mapScreen.getMapScreen() != null)) {
                        IlsOverlay.this.mapScreen.getMapScreen().finish();
                    }
                }
            });
            pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    if ((IlsOverlay.this.mapScreen != null) && (IlsOverlay.this.mapScreen.getMapScreen() != null)) {
                        findContactPosDialogShowing = false;
                        IlsOverlay.this.mapScreen.getMapScreen().removeDialog(DIALOG_ID_FINDING_CONTACT_COORD);
                    }
                }
            });
            result = pd;
        }

        //the dialog shown if the contacts location coord cannot be mapped
        else if (id == DIALOG_ID_FINDING_CONTACT_FAILED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mapScreen.getMapScreen());
            builder.setCancelable(false);
            builder.setIcon(android.R.drawable.ic_delete);
            builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if ((IlsOverlay.this.mapScreen != null) && (IlsOverlay.this.mapScreen.getMapScreen() != null)) {
                        IlsOverlay.this.mapScreen.getMapScreen().finish();
                    }
                }
            });
            builder.setMessage(mapScreen.getMapScreen().getString(ResourceTranslator.getStringId("could_not_find_location")));
            result = builder.create();
        }
        //create the dialog shown when the user wants to attach information to the position-message
        else if (id == DIALOG_ID_WAITING_FOR_DATA) {
            // Kept in a field so WaitingDialogUpdater can change its message and icon while it
            // shows.
            waitingForDataDialog = new ProgressDialog(mapScreen.getMapScreen());
            waitingForDataDialog.setCancelable(true);
            waitingForDataDialog.setMessage(mapScreen.getMapScreen().getString(ResourceTranslator.getStringId("please_wait")));
            waitingForDataDialog.setOwnerActivity(mapScreen.getMapScreen());
            // Proceed attaches whatever data is there now, without waiting for the missing parts.
            waitingForDataDialog.setButton(Dialog.BUTTON_POSITIVE, mapScreen.getMapScreen().getString(ResourceTranslator.getStringId("proceed")), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    reportAnalyticsEvent();
                    doAttachAndFinish();
                }
            });
            String cancelString;
            // Falls back to a literal label when there is no screen to read the platform string
            // from.
            if (mapScreen != null && mapScreen.getMapScreen() != null) {
                cancelString = mapScreen.getMapScreen().getString(android.R.string.cancel);
            } else {
                cancelString = "cancel";
            }

            waitingForDataDialog.setButton(Dialog.BUTTON_NEGATIVE, cancelString, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            waitingForDataDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dlg) {
                    BasicMapScreen ms = IlsOverlay.this.mapScreen;
                    if (ms != null && ms.getMapScreen() != null) {
                        ms.getMapScreen().removeDialog(DIALOG_ID_WAITING_FOR_DATA);
                    }
                }
            });
            result = waitingForDataDialog;
        } else if (id == DIALOG_ID_NO_COORD_YET) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mapScreen.getMapScreen());
            builder.setCancelable(true);
            builder.setMessage(mapScreen.getMapScreen().getString(ResourceTranslator.getStringId("please_select_location_first")));
            builder.setPositiveButton(mapScreen.getMapScreen().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            result = builder.create();
        } else {
            result = super.onCreateDialog(id);
        }
        return result;
    }

    protected boolean shouldDrawUserLocationOnTop() {
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    /**
     * In interaction state 3, the manual marker is paused for the normal pass and drawn by
     * drawOnTop at dragPaintPoint instead; painting resumes right after the pass whether or not it
     * was paused.
     */
    @Override
    protected boolean drawContent(Canvas canvas, IMapView mapView) {
        if (getInteractionState() == 3 && manualPickedPositionMarker != null) {
            manualPickedPositionMarker.pausePainting(true);
        }

        boolean ret = super.drawContent(canvas, mapView);
        if (manualPickedPositionMarker != null) {
            manualPickedPositionMarker.pausePainting(false);
        }
        return ret;
    }

    @Override
    public void doCleanUp() {
        noPositionAvailableRow = null;
        noPositionAvailableRowContainer = null;

        noConnectionAvailableRow = null;
        noConnectionAvailableRowContainer = null;

        warningRowSpacer = null;
        super.doCleanUp();
    }

    /**
     * Draws the manual marker on top only when it is selected and the interaction state is 3; the
     * result is whatever drawYourself returned, or false.
     */
    protected boolean drawOnTop(Canvas canvas, IMapView mapView) {
        boolean ret = false;
        if (manualPickedPositionMarker != null && manualPickedPositionMarker.isSelected()) {
            if (getInteractionState() == 3) {
                ret |= manualPickedPositionMarker.drawYourself(canvas, dragPaintPoint);
            }
        }

        return ret;
    }

    @Override
    protected boolean realPosLongClicked() {
        return false;
    }

    /**
     * A long press counts as a hit when it is within the hit distance of the manual marker, or
     * when no marker lies within half that distance. E.g. with a hit distance of 40 pixels, a
     * press 30 pixels from the manual marker is a hit, and a press 100 pixels from it but 15
     * pixels from a search result is not.
     */
    protected boolean longClickHit(PointF clickPos) {
        boolean nearMarker;

        // Float.MAX_VALUE makes a missing manual marker fall through to the second check.
        float distance = manualPickedPositionMarker == null ? Float.MAX_VALUE : (float) Math.sqrt(manualPickedPositionMarker.getSquaredTapDistance(clickPos.x, clickPos.y));

        if (distance < GuiSettings.MAP_MAX_HIT_DISTANCE) {
            nearMarker = true;
        } else {
            IMapMarker closestMarker = findClosestMarker(clickPos.x, clickPos.y, (float) GuiSettings.MAP_MAX_HIT_DISTANCE / 2f, true);
            nearMarker = (closestMarker == null);
        }

        return nearMarker;
    }

    public int getLegendFrameCount() {
        return 0;
    }

    /**
     * Moves the manual marker, creating it if needed, to a copy of nuCoord, updates the distance
     * reference for search sorting, fills its address from the location cache or a placeholder,
     * stores the position in the session and, with focus, selects index 0.
     */
    private void setManualPickedPosition(Coord nuCoord, boolean focus) {
        Coord nuCoord1 = new Coord(nuCoord);

        if (manualPickedPositionMarker == null) {
            //do not create a marker for an empty coord
            if (nuCoord1.getLat() == 0 && nuCoord1.getLon() == 0) return;

            buildManualPositionMarker();
        }
        manualPickedPositionMarker.setCoord(new Coord(nuCoord1));

        markerDistanceComp.setRefLocation(nuCoord1);
        // This overlay is passed as the ILocationStringWaiter; handleLocationStringFound drops any
        // address whose coordinate no longer matches the marker.
        IAddress cachedAddress = PushPluginController.instance().getLocationStringCache().getAddress(nuCoord1, 10, this);
        if (cachedAddress != null) {
            handleLocationStringFound(nuCoord1, cachedAddress);
        } else {
            // Placeholder until the address is known: the title is chosen_position or
            // your_position by manuallyPickedPosition, and the line is finding_address.
            ITitledAddress emptyAddress = new TitledAddress(manuallyPickedPosition ? mapScreen.getMapScreen().getString(ResourceTranslator.getStringId("chosen_position")) : mapScreen.getMapScreen().getString(ResourceTranslator.getStringId("your_position")));
            emptyAddress.setAddressLine(mapScreen.getMapScreen().getString(ResourceTranslator.getStringId("finding_address")));
            manualPickedPositionMarker.setAddress(emptyAddress);
        }

        IlsSessionController.setLastPickedPosition(nuCoord1);

        if (focus) {
            changeIndex(0, true);
        }
    }

    /**
     * Called from the search thread; it moves to the UI thread before touching views, and does
     * nothing if the screen or activity is gone.
     */
    protected void onSearchFinished() {
        BasicMapScreen mapScreenCopy = mapScreen;
        if (mapScreenCopy != null) {
            Activity activity = mapScreenCopy.getMapScreen();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        updateSearchResults();
                    }
                });
            }
        }
    }

    /**
     * Refreshes markers, dismisses dialog 257 and zooms to show all markers. It then selects index
     * 1 and shows the list button when there are results, or toasts and selects index 0 when there
     * are none. Results and term are saved to the session, from which buildMapMarkers and onResume
     * restore them.
     */
    private void updateSearchResults() {
        BasicMapScreen mapScreenCopy = this.mapScreen;
        if (mapScreenCopy != null) {
            invalidateContentSynch();
            mapScreenCopy.tryDismissDialog(257);
            mapScreenCopy.zoomToShowEverything();
            if (searchResults.length > 0) {
                changeIndex(1, true);
                listButton.setVisibility(View.VISIBLE);
            } else {
                // Show toast item
                Toast.makeText(mapScreen.getMapScreen().getApplicationContext(), ResourceTranslator.getStringId("search_empty"), Toast.LENGTH_SHORT).show();
                listButton.setVisibility(View.GONE);
                changeIndex(0, true);
            }
            mapView.getView().requestFocus();

            IlsSessionController.setLastSearchResults(searchResults);
            IlsSessionController.setLastSearchTerm(lastSuccessfulSearchString);
        }
    }

    /**
     * Converts the view's centre pixel; e.g. a 480x800 view samples pixel (240, 400).
     */
    protected Coord getCenterCoord() {
        Coord result = new Coord();
        return mapView.pixels2Coord(mapView.getView().getWidth() / 2, mapView.getView().getHeight() / 2, result);
    }

    /**
     * Creates the manual marker once a user location is known, centring the map on it, and while
     * the position was not picked manually keeps the marker on the real position with its address
     * refreshed.
     */
    public void updateUserPosition() {
        // the base class asks from its constructor already, before this overlay is set up
        if (mapScreen == null) {
            super.updateUserPosition();
            return;
        }
        if (manualPickedPositionMarker == null && isSet(IlsSessionController.getCurrentUserLocation())) {
            buildManualPositionMarker();
            Coord c = IlsUtilities.location2coord(IlsSessionController.getCurrentUserLocation());
            manualPickedPositionMarker.setCoord(c);
            if (mapView != null) {
                mapView.animateTo(c);
            }
        }
        super.updateUserPosition();
        // A dragged position stays put as location updates arrive, because only an unmanual
        // position follows realPoint.
        if (!this.manuallyPickedPosition) {
            //make update picked position info to new location
            setManualPickedPosition(this.realPoint, false);
        }
    }

    /**
     * Requires both latitude and longitude to be non-zero; e.g. (0.0, 10.5) counts as unset, as
     * does null.
     */
    private static boolean isSet(Location l) {
        return (l != null && l.getLatitude() != 0.0 && l.getLongitude() != 0.0);
    }

    /**
     * Accepts an address only while the manual marker exists and still stands at the given
     * coordinate, so a late lookup for an older position is dropped. The title follows
     * manuallyPickedPosition, as the placeholder in setManualPickedPosition does.
     */
    public void handleLocationStringFound(Coord coord, IAddress address) {
        Log.e(AndroidSettings.LOG_TAG, "## Geocoded Address: " + (address != null ? address.displayAddress() : "null"));
        if (manualPickedPositionMarker == null) {
            Log.e(AndroidSettings.LOG_TAG, "## ... but manualMarker is null!");
            //marker already removed, do not update
            return;
        }

        if (coord == null) {
            Log.e(AndroidSettings.LOG_TAG, "## ... but coord is null!");
            return;
        }

        if (!coord.equals(manualPickedPositionMarker.getCoord())) {
            Log.e(AndroidSettings.LOG_TAG, "## ... but position already changed!");
            return;
        }

        ITitledAddress nuAddress = new TitledAddressWrapper((manuallyPickedPosition ? mapScreen.getMapScreen().getString(ResourceTranslator.getStringId("chosen_position")) : mapScreen.getMapScreen().getString(ResourceTranslator.getStringId("your_position"))), address);
        manualPickedPositionMarker.setAddress(nuAddress);

        mapView.postInvalidate();

    }

    /**
     * The chosen entry comes back through onActivityResult under ACTIVITY_ADDRESS_RESULT_ID.
     */
    protected void onGoToListClicked() {
        //launch the list screen
        Intent i = new Intent(mapScreen.getMapScreen().getApplicationContext(), AddressListScreen.class);
        mapScreen.getMapScreen().startActivityForResult(i, ACTIVITY_ADDRESS_RESULT_ID);
    }

    /**
     * Session callback. For the unit matching start mode 2 or 4, it creates the picked marker once
     * the coordinate resolves, closes the contact dialog in mode 4 and keeps the marker address
     * titled with the location name. For types 0 and 1 with address and coordinate both resolved,
     * it refreshes the manual marker's address. It ends by updating a showing waiting dialog.
     */
    public void ilsSessionChanged(byte changedLocationType) {

        IMapView mapViewCopy = this.mapView;
        BasicMapScreen mapScreenCopy = this.mapScreen;

        // Nothing is done without a map view, so callbacks arriving then have no effect.
        if (mapViewCopy == null) return;

        IlsFetchUnit fetchUnit = IlsSessionController.getFetchUnit(changedLocationType);
        if (changedLocationType == startMode &&
                startMode != 0 &&
                startMode != 5) {
            //has the coordinate already been mapped?
            if (pickedLocationMarker == null) {
                if (fetchUnit.getCoordState() == 3) {
                    IAddress address = fetchUnit.getAddress();
                    // A null address, a plain address or one with an empty title is wrapped with
                    // the location name, so the bubble always has a heading.
                    if (address == null || !(address instanceof ITitledAddress) || ((ITitledAddress) address).getTitle() == null || ((ITitledAddress) address).getTitle().length() < 1) {
                        address = new TitledAddressWrapper(fetchUnit.getLocationName(), address);
                    }

                    pickedLocationMarker = new BubbleAddressMarker(mapScreenCopy.getMapScreen(), (ITitledAddress) address, 1000000);
                    pickedLocationMarker.setCoord(IlsUtilities.location2coord(fetchUnit.getLocation()));
                    pickedLocationMarker.setChannelIndex(1);
                    changeIndex(1, true);
                    pickedLocationMarker.showBubble();

                    setMapMarkersDirty();
                    mapViewCopy.postInvalidate();
                }
            }

            if (startMode == 4) {
                //in all cases hide the progress dialog if it is still active...
                Activity screen = mapScreenCopy.getMapScreen();
                if (screen != null) {
                    // Posted on every change while in mode 4; the hider itself only acts once unit
                    // 4 has coord state 2 or 3 and the dialog is up.
                    screen.runOnUiThread(contactDialogHider);
                }
            }

            ITitledAddress locMarkAddress = (pickedLocationMarker == null ? null : pickedLocationMarker.getAddress());
            // Runs when there is no marker address or it differs from the unit's. E.g. a unit
            // named Home with a plain address has it wrapped as Home, given the unit's phone
            // number and stored back into the unit, and the marker then takes that address.
            if (locMarkAddress == null || !locMarkAddress.equals(fetchUnit.getAddress())) {
                //if the fetch unit has a location name, use it as the address title
                if (fetchUnit.getLocationName() != null && fetchUnit.getLocationName().length() > 0) {
                    IAddress address = fetchUnit.getAddress();
                    //a titled address gets the location name as title, any other address is wrapped with it
                    if (address instanceof TitledAddress) {
                        ((TitledAddress) address).setTitle(fetchUnit.getLocationName());
                    } else {
                        IAddress wrappedAddress = new TitledAddressWrapper(fetchUnit.getLocationName(), address);
                        ((TitledAddressWrapper) wrappedAddress).setPhoneNumber(fetchUnit.getPhoneNumber());
                        fetchUnit.setAddress((ITitledAddress) wrappedAddress);
                    }
                }
                if (pickedLocationMarker != null) {
                    pickedLocationMarker.setAddress(fetchUnit.getAddress());
                }
                mapViewCopy.postInvalidate();
            }
        }
        // handleLocationStringFound ignores this update unless the manual marker still stands at
        // this unit's location.
        if ((changedLocationType == 0 || changedLocationType == 1)
                && fetchUnit.getAddressState() == 3 && fetchUnit.getCoordState() == 3) {
            //once the address of a manual position is resolved, update the marker
            AqLog.e(this, "uodate for manually picked position");
            handleLocationStringFound(IlsUtilities.location2coord(fetchUnit.getLocation()), fetchUnit.getAddress());
        }


        if (waitingForDataDialog != null && waitingForDataDialog.isShowing()) {
            updateWaitingDialog(fetchUnit);
        }
    }

    /**
     * Derives the dialog text from the address and short URL states: both 3 means done and
     * attaches, either 2 means failed and names the failing parts, and otherwise it names the
     * parts still pending. E.g. address 3 with the URL pending gives only the creating_short_url
     * line, and an address at 2 with the URL pending gives the address failure line followed by a
     * newline.
     */
    private void updateWaitingDialog(IlsFetchUnit fetchUnit) {
        byte addressState = fetchUnit.getAddressState();
        byte urlState = fetchUnit.getUrlState();

        boolean done = (addressState == 3) && (urlState == 3);
        boolean failed = (addressState == 2 || urlState == 2);

        String addressLine = "";
        String urlLine = "";


        if (done) {
            // Unregistered first, so no further session change re-enters this method during the
            // attach.
            IlsSessionController.removeIlsSessionListener(this);
            if (mapScreen != null) {
                mapScreen.getMapScreen().dismissDialog(DIALOG_ID_WAITING_FOR_DATA);
            }
            reportAnalyticsEvent();
            doAttachAndFinish();
        } else if (failed) {
            if (addressState == 2) {
                addressLine = mapScreen.getMapScreen().getString(ResourceTranslator.getStringId("could_not_find_address_to_chosen_place"));
            }
            if (urlState == 2) {
                urlLine = mapScreen.getMapScreen().getString(ResourceTranslator.getStringId("could_not_create_short_url_for_chosen_place"));
            }
        } else {
            if (addressState != 3) {
                addressLine = mapScreen.getMapScreen().getString(ResourceTranslator.getStringId("finding_address"));
            }
            if (urlState != 3) {
                urlLine = mapScreen.getMapScreen().getString(ResourceTranslator.getStringId("creating_short_url"));
            }
        }
        if (waitingDialogUpdater == null) {
            waitingDialogUpdater = new WaitingDialogUpdater();
        }
        // The newline is added only after a non-empty address line, so a lone URL line has no
        // leading break.
        waitingDialogUpdater.message = addressLine + (addressLine.length() > 0 ? "\n" : "") + urlLine;
        waitingDialogUpdater.icon = failed ? waitingForDataFailedDrawable : null;

        // View changes go through the UI thread, and the same runnable instance is reused for each
        // post.
        mapScreen.getMapScreen().runOnUiThread(waitingDialogUpdater);
    }

    public void ilsSessionChanged() {

    }

    public boolean showGotoMenu() {
        return false;
    }

    /**
     * Marks the session done with the attach flag set, then closes the map screen.
     */
    private void doAttachAndFinish() {
        IlsMain.setDone(true, true);
        mapScreen.getMapScreen().finish();
    }

    /**
     * Redraws the map on each warning row animation step, keeping the scale offset from drawScale
     * in step with the spacer.
     */
    public void onAnimationStep(HideRow hideRow) {
        if (mapView != null) {
            mapView.postInvalidate();
        }
    }

    /**
     * Posts the no-connection row update to the handler instead of running it
     * on the plugin status thread.
     */
    public void receiveStatusUpdate(IPluginStatus newStatus) {
        handler.post(connectionRowUpdater);
    }

    /**
     * Worker for doSearch: it runs a local search around the manual marker, adds geocoder results
     * for the same text that don't overlap a local result, sorts everything by distance and keeps
     * the first MAX_MAP_MARKER_COUNT. The id is checked after each slow step, so a newer search
     * wins.
     */
    private class PlacesSearchRunner implements Runnable {
        private final String searchString;
        private final int searchRequestID;

        public PlacesSearchRunner(String searchString, int currentSearchID) {
            this.searchString = searchString;
            this.searchRequestID = currentSearchID;
        }

        public void run() {
            BasicMapScreen mapScreenCopy = mapScreen;
            if (mapScreenCopy == null) return;

            Activity mapActivity = mapScreenCopy.getMapScreen();
            if (mapActivity == null) return;

            BubbleAddressMarker posMarkerCopy = manualPickedPositionMarker;
            // Without a manual marker there is no centre, so the local search is skipped and only
            // geocoder results can appear.
            Coord activePos = posMarkerCopy == null ? null : posMarkerCopy.getCoord();
            ILocalSearchResult foundItems[] = null;
            if (posMarkerCopy != null) {
                foundItems = GoogleLocalSearch.search(mapActivity, (float) activePos.getLat(), (float) activePos.getLon(), this.searchString, 10, 0);
            }
            if (foundItems == null) {
                foundItems = new ILocalSearchResult[0];
            }

            ITitledAddress allAddresses[] = null;

            // First stale check, made once the local search has returned.
            if (searchRequestID != currentSearchID) return;

            //report the found local search results as debug info...
            Log.w(AndroidSettings.LOG_TAG, "PlacesSearchRunner: Got " + foundItems.length + " geocoder results for search term \"" + searchString + "\"");

            int markerCandidateCount = foundItems.length;
            try {
                //add all geocoder results whose exact coord are not already in the local search results
                IAddress geocoderResults[] = PushPluginController.instance().getGeoCoder().loadCoordCandidatesToFreeQuery(this.searchString);
                if (geocoderResults == null) {
                    geocoderResults = new IAddress[0];
                }

                if (searchRequestID != currentSearchID) return;

                // Sized for every candidate, with geocoder hits packed right after the local
                // results; e.g. 4 local results and 3 geocoder results, one of them overlapping,
                // fill slots 4 and 5 and make markerCandidateCount 6.
                allAddresses = new ITitledAddress[foundItems.length + geocoderResults.length];

                int geocoderCount = 0;
                for (int i = 0; i < geocoderResults.length; i++) {
                    // Geocoder results without a position are skipped, as are those
                    // containsPositionDistanceBased reports among the local results.
                    if (geocoderResults[i].getPosition() != null
                            && !IlsUtilities.containsPositionDistanceBased(foundItems, geocoderResults[i].getPosition().getLat(), geocoderResults[i].getPosition().getLon())) {
                        allAddresses[foundItems.length + geocoderCount] = new TitledAddressWrapper(null, geocoderResults[i]);
                        geocoderCount++;
                    }
                }
                markerCandidateCount = (foundItems.length + geocoderCount);
                Log.w(AndroidSettings.LOG_TAG, "GeocodeSearchRunner: Got " + geocoderResults.length + " geocoder results for search term \"" + this.searchString + "\"");

            } catch (IOException e) {
                // On an I/O failure only the local results are kept, in an array sized to their
                // count.
                allAddresses = new ITitledAddress[markerCandidateCount];
                Log.w(AndroidSettings.LOG_TAG, "GeocodeSearchRunner: IO Exception: " + e.getMessage());
            }
            //combine the local search results with the geocoder results...
            System.arraycopy(foundItems, 0, allAddresses, 0, foundItems.length);

            // Sorted with markerDistanceComp, whose reference is the last manual position set in
            // setManualPickedPosition.
            Arrays.sort(allAddresses, markerDistanceComp);

            // E.g. 6 candidates keep all 6, while 30 keep the first 20.
            int markerCount = Math.min(MAX_MAP_MARKER_COUNT, markerCandidateCount);

            // Last check right before publishing, so a search that started meanwhile is not
            // overwritten by this older one.
            if (searchRequestID != currentSearchID) return;


            // A fresh array is assigned rather than filled in place, so readers holding the
            // previous array are not affected.
            searchResults = new ITitledAddress[markerCount];
            lastSuccessfulSearchString = this.searchString;
            System.arraycopy(allAddresses, 0, searchResults, 0, markerCount);
            onSearchFinished();
        }
    }

    /**
     * Applies the message and icon prepared by updateWaitingDialog, but only while the dialog
     * still shows; a null icon keeps the current indeterminate drawable.
     */
    private class WaitingDialogUpdater implements Runnable {
        protected Drawable icon;
        protected String message;

        public void run() {
            if (waitingForDataDialog != null && waitingForDataDialog.isShowing()) {
                if (icon != null) {
                    waitingForDataDialog.setIndeterminateDrawable(icon);
                }
                waitingForDataDialog.setMessage(message);
            }
        }
    }

    /**
     * Touch and text listener for a search field with a clear button on the right: text changes
     * toggle the button, and a tap on it clears the text.
     */
    class SearchBarchTouchListener implements View.OnTouchListener, TextWatcher {
        private final EditText input;
        private final Drawable buttonDrawable;

        public SearchBarchTouchListener(EditText input, Drawable buttonDrawable) {
            this.input = input;
            this.buttonDrawable = buttonDrawable;
        }

        /**
         * A down event counts as a button tap when it falls in the right strip as wide as the
         * icon, inside the right padding; e.g. width 480, right padding 10 and a 32-pixel icon
         * accept x above 438.
         */
        public boolean onTouch(View v, MotionEvent event) {
            final EditText et = ((EditText) v);

            // Index 2 of getCompoundDrawables is the right-hand drawable.
            Drawable xButton = et.getCompoundDrawables()[2];
            //if there is no button defined, we cannot handle the event...
            if (xButton == null) return false;
            //we only care about "taps"...
            if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
            //did the tap occur on the controls of the field?
            if (event.getX() > et.getMeasuredWidth() - et.getPaddingRight() - xButton.getIntrinsicWidth()) {
                //simply clear the text, which triggers the toggle...
                et.setText("");
                return true;
            }
            return false;
        }

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * count is the number of characters just inserted, so a change inserting none drops the
         * button and any other change shows it. setCompoundDrawables uses the drawable's existing
         * bounds, so buttonDrawable needs bounds set by whoever creates it.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //update the "x" button...
            if (count == 0) {
                input.setCompoundDrawables(null, null, null, null);
            } else {
                input.setCompoundDrawables(null, null, buttonDrawable, null);
            }
        }
    }
}

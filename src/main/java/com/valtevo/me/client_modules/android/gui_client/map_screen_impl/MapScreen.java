/*
 * Android map activity on MapActivity that forwards nearly all lifecycle, menu, dialog, key and
 * trackball handling to a BasicMapScreen, which also gets this activity as its IMapViewFactory.
 * Loading the class registers an extra overlay factory with MapOverlayFactory. onCreate
 * initialises LBSManager before it builds the BasicMapScreen, and MapActivity gets its NBI context
 * from LBSManager. The activity adds one menu entry of its own, which opens a single-choice dialog
 * that turns the chosen index into a map type on the map view wrapper. Key and trackball events
 * reach the superclass only when BasicMapScreen does not consume them.
 */
package com.valtevo.me.client_modules.android.gui_client.map_screen_impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.valtevo.me.client_modules.android.gui_client.map_screen.BasicMapScreen;
import com.valtevo.me.client_modules.android.gui_client.map_screen.IMapView;
import com.valtevo.me.client_modules.android.gui_client.map_screen.IMapViewFactory;
import com.valtevo.me.client_modules.android.gui_client.map_screen.overlays.MapOverlayFactory;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.trax.client.android.LBSManager;
import com.alvatec.common.NBIContext;
import com.alvatec.map.android.MapActivity;

/**
 * Activity for displaying the map.
 * 
 */
public class MapScreen extends MapActivity implements IMapViewFactory {

    static {
        // Runs once when the class loads, before any instance exists, so the factory is registered
        // before the first onCreate.
        MapOverlayFactory.addOverlayFactory(new VerizonRoutingOverlayFactory());
    }

    private BasicMapScreen basicScreen;

    // /CONSTRUCTION

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init the lbs manager with our context
        LBSManager.init(getApplicationContext());

        // init view
        this.basicScreen = new BasicMapScreen();
        // This activity is passed twice, once as the Activity and once as the IMapViewFactory
        // whose createMapView supplies the map view.
        this.basicScreen.onCreate(this, this, savedInstanceState);
    }

    public IMapView createMapView(Activity activity) {
        // Each call builds a new wrapper, and later code casts the map view back to this type.
        return new VerizonMapViewWrapper(activity);
    }

    // /ABSTRACT METHODS OVERRIDES

    @Override
    protected NBIContext getNBIContext() {
        return LBSManager.getNBIContext();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Whatever BasicMapScreen returns is what the platform keeps across configuration changes.
        return this.basicScreen.onRetainNonConfigurationInstance();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This item is added before delegating, so it comes ahead of BasicMapScreen's own items,
        // and its listener returns true to consume the click.
        MenuItem changeToTraffic = menu.add(StringProvider.instance().getString((short) 115));
        changeToTraffic.setIcon(android.R.drawable.ic_menu_mapmode);
        changeToTraffic.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                changeMapModeClicked();
                return true;
            }
        });

        // Whether the menu is shown depends on BasicMapScreen's return value.
        return this.basicScreen.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return this.basicScreen.onPrepareOptionsMenu(menu);
    }

    /**
     * onCreateDialog checks this ID first, before any other ID goes to BasicMapScreen.
     */
    private static final int MAP_MODE_DIALOG_ID = 11;

    /**
     * Index of the checked entry in the map mode dialog, from 0 to 2, starting at 0.
     */
    private int currentMapMode = 0;

    protected void changeMapModeClicked() {
        // Managed dialogs are built by onCreateDialog only the first time an ID is shown and then
        // reused, so later openings keep the dialog's own selection.
        showDialog(MAP_MODE_DIALOG_ID);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog ret = null;
        if (id == MAP_MODE_DIALOG_ID) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            String[] mapModes = { StringProvider.instance().getString((short) 139),
                                  StringProvider.instance().getString((short) 140),
                                  StringProvider.instance().getString((short) 199) };

            // currentMapMode sets which item is checked when the dialog is built.
            builder.setSingleChoiceItems(mapModes, this.currentMapMode, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // update the map type
                    VerizonMapViewWrapper mapView = (VerizonMapViewWrapper) basicScreen.getMapView();

                    // Example: the second entry (which = 1) sets map type 2, which = 2 sets 4, and
                    // 0 or any other index sets 1.
                    switch (which) {
                        case 1:
                            mapView.setMapType(2);
                            break;
                        case 2:
                            mapView.setMapType(4);
                            break;
                        case 0:
                        default:
                            // default
                            mapView.setMapType(1);
                            break;
                    }

                    // dismiss the window
                    dialog.dismiss();

                    // Stored after dismissing, and read only when a new dialog is built.
                    currentMapMode = which;
                }
            });

            builder.setCancelable(true);
            builder.setTitle(StringProvider.instance().getString((short) 115));

            ret = builder.create();
        }
        else {
            // Any other ID goes to BasicMapScreen; if it returns null, a generic message dialog
            // takes its place so a dialog is always returned.
            ret = this.basicScreen.onCreateDialog(id);

            if (ret == null) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Something went wrong (uncritically) >.< \nPlease try again.");

                ret = builder.create();
            }
        }

        return ret;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On resume and pause the superclass runs first, then BasicMapScreen.
        this.basicScreen.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.basicScreen.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // On destroy the order is reversed, so BasicMapScreen cleans up while the activity is
        // still intact.
        this.basicScreen.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the superclass first, then BasicMapScreen, whatever the request code.
        this.basicScreen.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BasicMapScreen gets the first chance, and the superclass sees the key only if it was not
        // consumed.
        boolean consumed = this.basicScreen.onKeyDown(keyCode, event);

        if (!consumed) {
            consumed = super.onKeyDown(keyCode, event);
        }

        return consumed;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean consumed = this.basicScreen.onKeyUp(keyCode, event);

        if (!consumed) {
            consumed = super.onKeyUp(keyCode, event);
        }

        return consumed;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // The short-circuit calls the superclass only when BasicMapScreen returns false.
        return this.basicScreen.onTrackballEvent(event) || super.onTrackballEvent(event);
    }

} // class

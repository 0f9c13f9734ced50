/*
 * Keeps a list of the MapViews made with this activity as their context (each one adds itself) and
 * forwards resume, pause and destroy to them.
 */
package com.alvatec.map.android;

import android.app.Activity;

import com.alvatec.common.NBIContext;

import java.util.Vector;

/**
 * An activity that shows maps: its map views pause, resume and go with it. Subclasses give the
 * SDK context their maps use.
 */
public abstract class MapActivity extends Activity {

    private Vector<MapView> mapViews = new Vector<MapView>();

    protected abstract NBIContext getNBIContext();

    final void addMapView(MapView view) {
        mapViews.addElement(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (int i = 0; i < mapViews.size(); i++) {
            mapViews.elementAt(i).onResume();
        }
    }

    @Override
    protected void onPause() {
        // The views pause, which cancels their tile fetches, before the activity's own onPause
        // runs.
        for (int i = 0; i < mapViews.size(); i++) {
            mapViews.elementAt(i).onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        for (int i = 0; i < mapViews.size(); i++) {
            mapViews.elementAt(i).destroy();
        }
        // Emptying the list releases the destroyed views and keeps a later pass from destroying
        // them again.
        mapViews.removeAllElements();
        super.onDestroy();
    }
}

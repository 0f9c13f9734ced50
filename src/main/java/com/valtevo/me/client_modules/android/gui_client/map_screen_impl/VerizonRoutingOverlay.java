/*
 * Requests a route from the device's latest position to a given target as soon as it is
 * constructed, then shows the result on the map and in a legend footer. Routing callbacks report
 * progress and failures to the legend, but only for the request this overlay started. A delivered
 * route is copied into the maneuver arrays by a runnable posted through the legend. Drawing uses
 * those arrays to place the destination marker, a window of maneuver icons around the current
 * index and a highlight on the selected maneuver, recording each icon's screen point. Taps are
 * matched against those recorded points, and changeIndex moves the selection, updates the legend
 * and pans the map.
 */
package com.valtevo.me.client_modules.android.gui_client.map_screen_impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valtevo.me.client_modules.android.gui_client.GuiSettings;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.map_screen.ABasicOverlay;
import com.valtevo.me.client_modules.android.gui_client.map_screen.BasicMapScreen;
import com.valtevo.me.client_modules.android.gui_client.map_screen.IMapView;
import com.valtevo.me.client_modules.android.tools.Utilities;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.trax.client.android.LBSManager;
import com.valtevo.trax.shared.shape.Coord;
import com.alvatec.common.NBIException;
import com.alvatec.common.NBIRequest;
import com.alvatec.location.Location;
import com.alvatec.map.data.Coordinates;
import com.alvatec.map.data.Maneuver;
import com.alvatec.map.data.ManeuverList;
import com.alvatec.map.data.Place;
import com.alvatec.map.data.RouteOptions;
import com.alvatec.map.route.RouteInformation;
import com.alvatec.map.route.RouteListener;
import com.alvatec.map.route.RouteRequest;

public class VerizonRoutingOverlay extends ABasicOverlay implements View.OnClickListener, RouteListener{
  
  /**
   * Size of the icon drawing window; drawContent uses half of it (12, by integer division) on each
   * side of the current index.
   */
  private static final int MAX_MANEUVER_ICONS = 25;


  /**
   * One entry per maneuver, created together with maneuvers and indexed the same way; drawContent
   * writes whether each icon is on screen and where, and handleTap reads that back.
   */
  private ManeuverPaintData[] manPaintData; 

  private VerizonRouteMapLegend legend;

  private Drawable destinationDrawable;
  /**
   * Pixel offset inside destinationDrawable that is placed on the coordinate: the horizontal
   * centre of the bottom edge.
   */
  private Point destinationDrawableHotspot;
  private Drawable destinationArrow;
  
  private Bitmap maneuverBitmap;
  
  private Drawable selectedManeuverDrawable;
  /**
   * Pixel offset that centres selectedManeuverDrawable on the maneuver point.
   */
  private Point selectedManeuverHotspot;
  private Drawable selectedManeuverArrowDrawable;
  
  /**
   * tool: tool paint
   */
  private Paint tmpPaint = new Paint();
  /**
   * Index into maneuvers of the selected maneuver; it is not range-checked when set, and
   * getManeuverToIndex turns an out-of-range value into null.
   */
  private int currentManeuverIndex = 0;
  private double routeDistance;
  private double routeTime;
  
  private Coord target;
  
  private final String targetName;

  /**
   * Scratch coordinate reused for every conversion in drawContent instead of allocating one per
   * point.
   */
  private Coord tmpCoord = new Coord();

  /**
   * Null until a route arrives and again after removeRoute; readers inside this class check for
   * null, and callers of getManeuvers must do the same.
   */
  private Maneuver[] maneuvers;
    
  /**
   * The request this overlay started; each listener callback compares its request argument with it
   * by reference and only logs for any other request.
   */
  private RouteRequest request;
  
  protected BasicMapScreen mapScreen;


  /**
   * public ctor.
   * 
   * @param mapScreen
   *          MapScreen object.
   * @param mapView
   *          The map view, that is interessting for Coordinate and point
   *          transformation.
   */
  public VerizonRoutingOverlay(BasicMapScreen mapScreen, Coord target, final String targetName, VerizonRouteMapLegend legend, IMapView mapView) {
    super(mapView);
    this.mapScreen = mapScreen;
    this.legend = legend;

    if (this.legend != null) {
      this.legend.setOverlay(this);
    }

    Context c = mapView.getContext();
    destinationDrawable = ResourceTranslator.getDrawable(c, "aq_post_pos_marker");
    destinationDrawableHotspot = new Point(destinationDrawable.getIntrinsicWidth() / 2, destinationDrawable.getIntrinsicHeight());
    destinationArrow = ResourceTranslator.getDrawable(c, "aq_map_arrow_2");   
    BitmapDrawable d = (BitmapDrawable)ResourceTranslator.getDrawable(c, "aq_maneuver");
    // Only the bitmap is kept; drawContent draws it directly with no paint.
    maneuverBitmap = d.getBitmap();
    
    selectedManeuverDrawable = ResourceTranslator.getDrawable(c, "aq_maneuver_sel");
    selectedManeuverHotspot = new Point(selectedManeuverDrawable.getIntrinsicWidth() / 2, selectedManeuverDrawable.getIntrinsicHeight() / 2);
    selectedManeuverArrowDrawable = ResourceTranslator.getDrawable(c, "aq_map_arrow_y");
    
    tmpPaint.setStyle(Paint.Style.FILL);
    
    this.target = target;
    this.targetName = targetName;
    
    // With no position received yet, a default-constructed Coord is used instead, so the route
    // then starts from that default coordinate.
    Coord latestPosition = PushPluginController.instance().getLatestPosition();
    if (latestPosition == null) {
      latestPosition = new Coord();
    }

    Location location = new Location();
    location.setLatitude(latestPosition.getLat());
    location.setLongitude(latestPosition.getLon());
    Place source = new Place(location);

    location = new Location();
    location.setLatitude(target.getLat());
    location.setLongitude(target.getLon());
    Place targetPlace = new Place(location);
    targetPlace.setName(targetName);

    RouteOptions options = new RouteOptions(0, 0, 0);

    // This overlay is the listener, so every callback below concerns requests it receives;
    // starting the request here means routing begins as soon as the overlay exists.
    request = new RouteRequest(LBSManager.getNBIContext(), source, targetPlace, options, this);
    // Cleared before starting so that drawing and taps see no route until ManeuverListUpdater
    // stores one.
    maneuvers = null;
    request.startRequest();
    
    // now, add the "navigate-to" button to the top right button spacer...
    if (c instanceof MapScreen) {
      // The navigate button is added only when the context is the map screen; its click hands the
      // target and its name to the map view's navigateTo.
      FrameLayout navigateButton = new FrameLayout(c);
      navigateButton.setBackgroundResource(android.R.drawable.btn_default_small);
      navigateButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          VerizonRoutingOverlay.this.mapView.navigateTo(VerizonRoutingOverlay.this.mapScreen, getNavigationTarget(), getNavigationTargetName());
        }
      });
      
      final ImageView navigatorIcon = new ImageView(c);
      navigatorIcon.setImageDrawable(ResourceTranslator.getDrawable(c, "vz_navigator"));

      navigateButton.addView(navigatorIcon);
      
      FrameLayout buttonSpacer = (FrameLayout)((Activity)c).findViewById(ResourceTranslator.getWidgetId("top_right_button_spacer"));
      // Padding scales 10 by GuiSettings.SIZE_MULTIPLICATOR; for example, a multiplier of 1.5
      // gives 15 pixels at the top and right.
      buttonSpacer.setPadding(0, ((int)(10 * GuiSettings.SIZE_MULTIPLICATOR)), ((int)(10 * GuiSettings.SIZE_MULTIPLICATOR)), 0);
      buttonSpacer.addView(navigateButton);
    }
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see com.valtevo.me.client_modules.android.gui_client.map_screen.ABasicOverlay#drawContent(android.graphics.Canvas, com.valtevo.me.client_modules.android.gui_client.map_screen.IMapView)
   */
  @Override
  protected boolean drawContent(Canvas canvas, IMapView mapView) {
    // TODO check, if that would run stable in any situation...
    Maneuver currentManeuver = (maneuvers == null || maneuvers.length < 1) ? null : maneuvers[maneuvers.length - 1];
    // The destination marker is placed on the last maneuver's point, not on the target field.
    if (currentManeuver != null) {
      Coordinates coordinate = currentManeuver.getPoint();
      tmpCoord.setLat(coordinate.getLatitude());
      tmpCoord.setLon(coordinate.getLongitude());
      drawLocation(canvas, mapView, tmpCoord, 
          destinationDrawable, destinationDrawableHotspot, destinationArrow);
      
    }
    
    int maneuversCount = maneuvers == null ? 0 : maneuvers.length;
    if(maneuversCount >= 1) {
      // Example: with 40 maneuvers and current index 3, the window runs from max(0, -9) = 0 to 15;
      // at index 30 it runs from 18, and 42 is clamped toward 40.
      int startPaintIndex = Math.max(0, currentManeuverIndex - (MAX_MANEUVER_ICONS / 2));
      int endPaintIndex = Utilities.clamp(currentManeuverIndex + (MAX_MANEUVER_ICONS / 2), 0, maneuversCount);

      // reset invisible maneuver members...
      for (int i = 0; i < startPaintIndex; i++) {
        // Maneuvers before the window get no icon, so they are flagged unpainted to keep handleTap
        // from hitting their stale points.
        manPaintData[i].currentlyPainted = false;
      }
      
      // Each icon is centred on its maneuver point by shifting it left and up by half the bitmap
      // size.
      int xSize = maneuverBitmap.getWidth();
      int halfOffsetX = xSize / 2;
      int ySize = maneuverBitmap.getHeight();
      int halfOffsetY = ySize / 2;
      for (int i = startPaintIndex; i < endPaintIndex; i++) {
        Coordinates coordinate = maneuvers[i].getPoint();
        tmpCoord.setLat(coordinate.getLatitude());
        tmpCoord.setLon(coordinate.getLongitude());
        tmpPoint = mapView.coord2Pixels(tmpCoord, tmpPoint);
        ManeuverPaintData currentPaintData = manPaintData[i];
        // Icons inside the window are drawn even when off screen, but only on-screen ones are
        // flagged as tappable.
        currentPaintData.currentlyPainted = isOnScreen(tmpPoint);
        currentPaintData.lastPaintPoint.x = tmpPoint.x;
        currentPaintData.lastPaintPoint.y = tmpPoint.y;

        int x = tmpPoint.x - halfOffsetX;
        int y = tmpPoint.y - halfOffsetY;
        tmpPaint.setColor(getColorToLegendIndex(i));
        canvas.drawBitmap(maneuverBitmap, x, y, null);
      }

      // reset invisible maneuver members...
      for (int i = endPaintIndex; i < maneuversCount; i++) {
        // Maneuvers after the window are flagged unpainted for the same reason.
        manPaintData[i].currentlyPainted = false;
      }
      
      // The selected maneuver is drawn last, so its highlight sits above the regular icons.
      Maneuver selectedManeuver = getCurrentManeuver();
      if (selectedManeuver != null) {
        Coordinates coordinate = selectedManeuver.getPoint();
        tmpCoord.setLat(coordinate.getLatitude());
        tmpCoord.setLon(coordinate.getLongitude());
        drawLocation(canvas, mapView, tmpCoord, 
            selectedManeuverDrawable, selectedManeuverHotspot, selectedManeuverArrowDrawable);
      }
    }
    
    return false;
  }
  
  private boolean isOnScreen(Point p) {
    // Bounds are half-open: x must lie between 0 and width minus one, and y between 0 and height
    // minus one.
    return (p.x >= 0 && p.x < mapView.getWidth() && p.y >= 0 && p.y < mapView.getHeight());
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.valtevo.me.client_modules.android.gui_client.map_screen.ABasicOverlay#getContentBoundingCoordinates(com.valtevo.trax.shared.shape.Coord, com.valtevo.trax.shared.shape.Coord)
   */
  @Override
  public void getContentBoundingCoordinates(Coord upperLeft, Coord lowerRight) {
    // Builds a box around the current position and the target, where upperLeft holds the larger
    // latitude and the smaller longitude. Example: position (50, 8) and target (48, 10) give
    // upperLeft (50, 8) and lowerRight (48, 10). Without a position, both corners are set to the
    // target.
    Coord myPos = PushPluginController.instance().getLatestPosition();
    Coord tmp = new Coord(this.target);

    if (myPos == null) {
      upperLeft.setLat(tmp.getLat());
      upperLeft.setLon(tmp.getLon());
      lowerRight.setLat(tmp.getLat());
      lowerRight.setLon(tmp.getLon());
    } else {
      upperLeft.setLat(myPos.getLat());
      upperLeft.setLon(myPos.getLon());
      lowerRight.setLat(myPos.getLat());
      lowerRight.setLon(myPos.getLon());

      // Both corners start at one point, so the target can widen only one side per axis, and
      // else-if is enough.
      if (tmp.getLon() < upperLeft.getLon()) {
        upperLeft.setLon(tmp.getLon());
      } else if (tmp.getLon() > lowerRight.getLon()) {
        lowerRight.setLon(tmp.getLon());
      }

      if (tmp.getLat() > upperLeft.getLat()) {
        upperLeft.setLat(tmp.getLat());
      } else if (tmp.getLat() < lowerRight.getLat()) {
        lowerRight.setLat(tmp.getLat());
      }
    }
  }

  /**
   * @see com.valtevo.me.client_modules.android.gui_client.map_screen.ABasicOverlay#invalidateContentSynch()
   */
  @Override
  public void invalidateContentSynch() {
  }

  /**
   * @see com.valtevo.me.client_modules.android.gui_client.map_screen.ABasicOverlay#handleTap(float, float)
   */
  @Override
  public boolean handleTap(float x, float y) {
    // Distances stay squared while comparing; only the closest is square-rooted and checked
    // against GuiSettings.CLICK_TOLERANCE.
    float closestDistance = Float.MAX_VALUE;
    int closestIndex = -1;
    // no route loaded yet: nothing to hit
    int l = maneuvers == null ? 0 : maneuvers.length;
    for (int i = 0; i < l; i++) {
      ManeuverPaintData currentPaintData = manPaintData[i];
      // Only icons that drawContent flagged as inside the window and on screen can be hit.
      if (currentPaintData.currentlyPainted) {
        float deltaX = currentPaintData.lastPaintPoint.x - x;
        float deltaY = currentPaintData.lastPaintPoint.y - y;
        float currentTapDistance = deltaX * deltaX + deltaY * deltaY;
        if (currentTapDistance < closestDistance) {
          closestDistance = currentTapDistance;
          closestIndex = i;
        }
      }
    }

    if (closestIndex < 0) {
      return false;
    }

    // Example: a tap 3 px right and 4 px below an icon gives 25, whose square root is 5; the tap
    // selects that icon if the tolerance is above 5.
    if (Math.sqrt(closestDistance) < GuiSettings.CLICK_TOLERANCE) {
      changeIndex(closestIndex, true);
      return true;
    } else {
      return false;
    }
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see com.valtevo.me.client_modules.android.gui_client.map_screen.ABasicOverlay#hasContentFooter()
   */
  @Override
  protected boolean hasContentFooter() {
    return true;
  }
  
  @Override
  protected boolean elementLongClicked()
  {
    return false;
  }


  /*
   * (non-Javadoc)
   * 
   * @see com.valtevo.me.client_modules.android.gui_client.map_screen.ABasicOverlay#doCleanUp()
   */
  @Override
  public void doCleanUp() {
    destinationDrawable = null;
    destinationDrawableHotspot = null;
    destinationArrow = null;
    maneuverBitmap = null;
    
    selectedManeuverDrawable = null;
    selectedManeuverHotspot = null;
    selectedManeuverArrowDrawable = null;

    // legend is nulled after cleanUp, so the listener callbacks and ManeuverListUpdater stop using
    // it from then on.
    if (legend != null) {
      legend.cleanUp();
    }
    mapScreen = null;
    legend = null;
    // Any cancel callback that follows finds legend null and only logs.
    request.cancelRequest();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.valtevo.me.client_modules.android.gui_client.map_screen.ABasicOverlay#requestRepaint()
   */
  @Override
  public void requestRepaint() {
  }

  /**
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */
  @Override
  public void onClick(View v) {

  }

  /**
   * @see com.valtevo.me.client_modules.android.gui_client.map_screen.ABasicOverlay#showRouteButton()
   */
  @Override
  public boolean showRouteButton() {
    return false;
  }

  /**
   * @see com.alvatec.map.route.RouteListener#onRequestCancelled(com.alvatec.common.NBIRequest)
   */
  @Override
  public void onRequestCancelled(NBIRequest r) {
    Log.e("AppLog", "[VerizonRoutingOverlay] Request canceled: " + r);
    Log.e("AppLog", "[VerizonRoutingOverlay] Its the latest request: " + (r == request));
    // Reads legend once, so the null check and the calls use the same reference.
    VerizonRouteMapLegend legendCopy = legend;
    if (r == request && legendCopy != null) {
      // Reports code 12 to the legend, then clears the maneuvers through removeRoute.
      legendCopy.routingFailed((byte) 12);
      removeRoute();
    }
  }

  /**
   * @see com.alvatec.map.route.RouteListener#onRequestComplete(com.alvatec.common.NBIRequest)
   */
  @Override
  public void onRequestComplete(NBIRequest r) {
    Log.e("AppLog", "[VerizonRoutingOverlay] Request completed: " + r);
    Log.e("AppLog", "[VerizonRoutingOverlay] Its the latest request: " + (r == request));
  }

  /**
   * @see com.alvatec.map.route.RouteListener#onRequestError(com.alvatec.common.NBIException, com.alvatec.common.NBIRequest)
   */
  @Override
  public void onRequestError(NBIException exception, NBIRequest r) {
    Log.e("AppLog", "[VerizonRoutingOverlay] Request ERROR: " + exception.getErrorCode() + "(" + exception.getLocalizedMessage() + ")");
    Log.e("AppLog", "[VerizonRoutingOverlay] " + exception.getMessage());
    Log.e("AppLog", "[VerizonRoutingOverlay] Its the latest request: " + (r == request));
    // An error reports code 11 and also clears the route.
    if (r == request && legend != null) {
      legend.routingFailed((byte) 11);
      removeRoute();
    }
  }

  /**
   * @see com.alvatec.map.route.RouteListener#onRequestProgress(int, com.alvatec.common.NBIRequest)
   */
  @Override
  public void onRequestProgress(int percentage, NBIRequest r) {
    Log.e("AppLog", "[VerizonRoutingOverlay] request now at " + percentage + "% : " + r);
    Log.e("AppLog", "[VerizonRoutingOverlay] Its the latest request: " + (r == request));
    if (r == request && legend != null) { 
      legend.setProgress(percentage);
    }
  }

  /**
   * @see com.alvatec.map.route.RouteListener#onRequestStart(com.alvatec.common.NBIRequest)
   */
  @Override
  public void onRequestStart(NBIRequest r) {
    Log.e("AppLog", "[VerizonRoutingOverlay] Request started: " + r);
    Log.e("AppLog", "[VerizonRoutingOverlay] Its the latest request: " + (r == request));
    if(r == request && legend != null) { 
      legend.setProgress(0);
    }
  }

  /**
   * @see com.alvatec.map.route.RouteListener#onRequestTimeOut(com.alvatec.common.NBIRequest)
   */
  @Override
  public void onRequestTimeOut(NBIRequest r) {
    Log.e("AppLog", "[VerizonRoutingOverlay] Request timeout: " + r);
    Log.e("AppLog", "[VerizonRoutingOverlay] Its the latest request: " + (r == request));
    // A timeout reports code 10 but, unlike an error or a cancel, leaves any loaded maneuvers in
    // place.
    if (r == request && legend != null) {
      legend.routingFailed((byte) 10);
    }
  }

  /**
   * The routing API callback, that returns the route data...
   * 
   * @see com.alvatec.map.route.RouteListener#onRoute(com.alvatec.map.route.RouteInformation, com.alvatec.map.route.RouteRequest)
   */
  @Override
  public void onRoute(RouteInformation information, RouteRequest r) {
    Log.e("AppLog", "[VerizonRoutingOverlay] ###### ROUTE: " + r);
    Log.e("AppLog", "[VerizonRoutingOverlay] Its the latest request: " + (r == request));
    // The route is not stored here; ManeuverListUpdater stores it when the runnable posted to the
    // legend runs.
    if (r == request && legend != null) { 
      legend.post(new ManeuverListUpdater(information));
    }
  }
  
  public Maneuver[] getManeuvers() {
    return maneuvers;
  }

  @Override
  public int getLegendFrameCount() {
    // Zero while no route is loaded.
    return maneuvers == null ? 0 : maneuvers.length;
  }

  @Override
  public void changeIndex(int nuIndex, boolean focus) {
    // The index is stored without a bounds check; an out-of-range value only makes
    // getCurrentManeuver return null.
    currentManeuverIndex = nuIndex;
    if (legend != null) {
      legend.setCurrentIndex(nuIndex);
    }
    
    // Schedules a redraw so the selected highlight moves to the new maneuver.
    mapView.postInvalidate();

    // move the map to the selected maneuver
    Maneuver currentManeuver = getCurrentManeuver();
    if (currentManeuver != null) {
      Coordinates manCoord = currentManeuver.getPoint();
      // Reads mapView once, so the null check and the call use the same reference.
      IMapView mapViewCopy = mapView;
      if (mapViewCopy != null) {
        mapViewCopy.animateTo(new Coord(manCoord.getLatitude(), manCoord.getLongitude(), 0.0F));
      }
    }
  }
  
  private Maneuver getCurrentManeuver() {
    return getManeuverToIndex(currentManeuverIndex);
  }
  
  /**
   * Get the maneuver at the given index.
   * @param index
   * @return The maneuver at <code>index</code>, or <code>null</code> if there is none.
   */
  private Maneuver getManeuverToIndex(int index) {
    return (maneuvers == null || index < 0 || index >= maneuvers.length) ? null : maneuvers[index];
  }

  @Override
  public int getColorToLegendIndex(int i) {
    int manCount = getLegendFrameCount();
    // The colour blends from 0xffff0000 at index 0 toward 0xff00ff00 as i nears the maneuver
    // count; for example, index 5 of 20 uses the fraction 0.25. Indexes outside the route give 0.
    return (i<0 || i>=manCount) ? 0 : Utilities.blend(0xffff0000, 0xff00ff00, ((float)i)/((float)manCount));

  }
  
  /**
   * Copies a delivered route into maneuvers and manPaintData, passes it to the legend and shows it
   * as a route layer on the wrapped map view; any exception is reported to the legend as code 11.
   */
  private class ManeuverListUpdater implements Runnable {

    private final RouteInformation nuInfo;

    public ManeuverListUpdater(RouteInformation information) {
      this.nuInfo = information;
    }
    
    @Override
    public void run() {
      // Returns early when doCleanUp has already nulled the legend.
      final VerizonRouteMapLegend legendCopy = legend;
      if (legendCopy == null) {
        return;
      }
      try {
        ManeuverList maneuverList = nuInfo.getManeuverList();
        int l = maneuverList.getNumberOfManeuvers();
        // Both arrays are rebuilt with the same length, so index i refers to the same maneuver in
        // each.
        maneuvers = new Maneuver[l];
        manPaintData = new ManeuverPaintData[l];
        for (int i = 0; i < l; i++) {
          maneuvers[i] = maneuverList.getManeuver(i);
          manPaintData[i] = new ManeuverPaintData();
        }
        
        routeDistance = nuInfo.getDistance();
        routeTime = nuInfo.getTime();
        System.out.println("### OVERALL DISTANCE = " + routeDistance);
        System.out.println("### OVERALL TIME = " + routeTime);
        
        legendCopy.routeFound(maneuverList);
        
        ((VerizonMapViewWrapper)mapView).getMapView().showRouteLayer(maneuverList, null, "0000FF", "0000FF", true, true);
      }
      catch (Exception e) {
        System.out.println("  ###### EXCEPTION  ###### " + e);
        legendCopy.routingFailed((byte) 11);
      }
    }}

  /**
   * Per-maneuver hit-test data, written by drawContent and read by handleTap.
   */
  private static class ManeuverPaintData {
    boolean currentlyPainted = false;
    Point lastPaintPoint = new Point();
  }

  @Override
  protected boolean longClickHit(PointF clickPos) {
    return false;
  }

  @Override
  public String getNavigationTargetName() {
    return targetName;
  }

  @Override
  public Coord getNavigationTarget() {
    return target;
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    // Back hides the route layer before the base class handles the key.
    if(keyCode == KeyEvent.KEYCODE_BACK) {
      ((VerizonMapViewWrapper)mapView).getMapView().showRouteLayer(null, null, "FF0000", "FF0000", false, false);
    }
      
    return super.onKeyDown(keyCode, event); 
    
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    return super.onKeyUp(keyCode, event);
  }
  
  /**
   * Clears the route through legend.post; it does nothing when the legend is gone or no route is
   * loaded, and otherwise resets the selection to 0.
   */
  private void removeRoute() {
    final VerizonRouteMapLegend legendcopy = legend;
    if (legendcopy != null) {
      legendcopy.post(new Runnable() {
        public void run() {
          if (mapView != null && maneuvers != null) {
            maneuvers = null;
            mapView.postInvalidate();
            currentManeuverIndex = 0;
          }
        }
      });
    }
  }
}

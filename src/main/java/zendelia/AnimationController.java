package zendelia;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * This class is responsible for keeping track and controlling map animations.
 */
public class AnimationController {

	private TileLayer.TileListener tileListener;

	private View view;
	private ZoomAnimation zoomAnimation;
	private PanAnimation moveAnimation;
	private AlphaAnimation alphaAnimation;
	private MapTransform distanceCalculator;
	/**
	 * Set when a zoom should also move the view center to targetX/targetY; cleared when an
	 * animation completes.
	 */
	boolean pendingCenter = false;

	/**
	 * Bit 1 is read as zooming in and bit 8 as delayed. Any non-zero value means animating.
	 */
	int animationState;

	private int targetX;

	private int targetY;

	boolean reverse;

	/**
	 * Set once a completed animation has been applied to the layer; read back through
	 * isAnimationComplete.
	 */
	private boolean animating = false;

	boolean pendingZoom = false;

	MapController tileLayer;
	
	
	/**
	 * Constructor.
	 * 
	 * @param view
	 *            The view that is being animated.
	 */
	public AnimationController(MapController tileLayer, View view) {
		this.tileLayer = tileLayer;
		this.distanceCalculator = tileLayer.getProjection();
		this.view = view;

		zoomAnimation = new ZoomAnimation(tileLayer);
		zoomAnimation.setAnimationListener(new ZoomAnimationHandler(this));

		alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setAnimationListener(new AlphaAnimationListener());

		moveAnimation = new PanAnimation();

		tileListener = new TileDrawnListener();
	}

	/**
	 * Leaves every field null, so only the plain getters and the static XML helpers may be used.
	 */
	public AnimationController() {

	}

	/**
	 * Invoked when a tile is drawn. If the tile intersects the view then the
	 * animation will be stopped.
	 */
	private final class TileDrawnListener implements TileLayer.TileListener {

		/**
		 * Constructor.
		 */
		public TileDrawnListener() {

		}

		@Override
		public void onTileDrawn(MapTile qt) {
			// The first drawn tile that intersects the view detaches this listener, unfreezes the
			// layer and resets without repainting.
			if (tileLayer.getProjection().intersectsView(qt.getScore(), qt.getCost(), qt.getTileSize(),
					qt.getTileSize())) {
				tileLayer.setListener(null);
				tileLayer.setFrozen(false);
				reset(false);
			}
		}
	}

	private final class AlphaAnimationListener implements Animation.AnimationListener {

		public AlphaAnimationListener() {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			DebugLog.log("AlphaAnimationListener.InternalAlphaAnimationListenerImpl", "onAnimationEnd");
			reset(true);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			DebugLog.log("AlphaAnimationListener", "onAnimationRepeat");
		}

		@Override
		public void onAnimationStart(Animation animation) {
			DebugLog.log("AlphaAnimationListener", "onAnimationStart");
		}

	}

	private void startZoomAnimation() {
		// Both zoom directions set state 1, so isAnimating becomes true before the view starts the
		// animation.
		animationState = 0x1;
		view.startAnimation(zoomAnimation);
	}

	/**
	 * Asks the map to animate to a specified location instead of just flashing
	 * it there.
	 */
	public final void animateTo(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude,
			boolean reverse) {
		// Marks a pending zoom, which the next zoomIn or zoomOut clears.
		pendingZoom = true;
		double bearing = GeoMath.bearing(fromLatitude, fromLongitude, toLatitude, toLongitude);
		double distance = distanceCalculator.distanceBetween(fromLatitude, fromLongitude, toLatitude, toLongitude);
		DebugLog.log("AnimationController", "distance: " + Double.toString(distance) + "("
				+ Double.toString(fromLatitude) + ", " + Double.toString(fromLongitude) + "), ("
				+ Double.toString(toLatitude) + ", " + Double.toString(toLongitude) + ")");
		this.reverse = reverse;
		moveAnimation.setPanDistance(distance);
		// GeoMath.bearing's result is converted with Math.toDegrees before being handed to the pan
		// listener.
		moveAnimation.setPanListener(new PanAnimation.PanAnimationListener(this, Math.toDegrees(bearing), toLatitude, toLongitude));
		view.startAnimation(moveAnimation);
	}

	/**
	 * Zoom the map in.
	 * 
	 * @param x
	 *            The x coord of the centre of the zoomed view.
	 * @param y
	 *            The y coord of the centre of the zoomed view.
	 * @param changeCentre
	 *            Whether the centre of the view should change.
	 * @param presetZoom
	 *            Factor applied to the target zoom weight.
	 */

	public final void zoomIn(int x, int y, boolean changeCentre, int presetZoom) {
		// During an animation the existing target and center flag are kept, and only the weights
		// are rebased.
		if (!isAnimating()) {
			pendingCenter = false;
			zoomAnimation.resetState();
			targetX = x;
			targetY = y;
			pendingCenter = changeCentre;
		}
		if (pendingZoom) {
			pendingZoom = false;
		}
		zoomAnimation.mode = 4;
		// Continues from the current scale. For example, endWeight 1.0 with presetZoom 1 becomes
		// 2.0, and with presetZoom 2 becomes 4.0.
		zoomAnimation.startWeight = zoomAnimation.currentWeight;
		zoomAnimation.endWeight = zoomAnimation.endWeight * 2.0F * presetZoom;
		startZoomAnimation();
	}

	/**
	 * Whether the travel distance is greater than 15 and less than 1500.
	 * 
	 * @return whether the travel distance is between 15 and 1500.
	 */
	public final boolean isWithinRange(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {
		double distance = distanceCalculator.distanceBetween(fromLatitude, fromLongitude, toLatitude, toLongitude);
		// Both bounds are exclusive, so distances of exactly 15 or 1500 return false.
		return (15.0d < distance && distance < 1500.0d );
	}

	/**
	 * Zoom the map out.
	 * 
	 * @param x
	 *            The x coord of the centre of the zoomed view.
	 * @param y
	 *            The y coord of the centre of the zoomed view.
	 * @param changeCentre
	 *            Whether the centre of the view should change.
	 * @param presetZoom
	 *            Factor by which the target zoom weight is divided.
	 */
	public final void zoomOut(int x, int y, boolean changeCentre, int presetZoom) {
		if (!isAnimating()) {
			pendingCenter = false;
			zoomAnimation.resetState();
			targetX = x;
			targetY = y;
			pendingCenter = changeCentre;
		}
		if (pendingZoom) {
			pendingZoom = false;
		}
		zoomAnimation.mode = 5;
		zoomAnimation.startWeight = zoomAnimation.currentWeight;
		// Divides by twice presetZoom. For example, endWeight 4.0 with presetZoom 1 becomes 2.0.
		zoomAnimation.endWeight /= presetZoom * 2;
		startZoomAnimation();
	}

	/**
	 * Completes the animation of the map instantly and puts the map in a
	 * non-anim state and updates the map.
	 */
	public final void completeAnimationNow() {
		DebugLog.log("AnimationController", "completeAnimationNow");
		if (isAnimating()) {
			// onAnimationComplete acts only while the state is non-zero, so it must run before
			// reset clears the state.
			zoomAnimation.resetIfEnded();
			onAnimationComplete();
			DebugLog.log("AnimationController", "completeAnimationNow - complete");
			tileLayer.setFrozen(true);
		}
		zoomAnimation.resetState();
		reset(true);
		animating = false;
	}

	/**
	 * Destroys the animation.
	 */
	public final void destroy() {
		// After this call, the methods that use these fields throw.
		moveAnimation = null;
		alphaAnimation = null;
		zoomAnimation = null;
		view = null;
		distanceCalculator = null;
		tileLayer = null;
	}

	public final boolean isAnimationComplete() {
		return animating;
	}

	public final void clearCompleteFlag() {
		animating = false;
	}

	public final boolean isZoomingIn() {
		return (animationState & 1) != 0;
	}

	public final boolean isDelayed() {
		return (animationState & 8) != 0;
	}

	public final int getTargetX() {
		return targetX;
	}

	public final int getTargetY() {
		return targetY;
	}

	public final boolean hasPendingZoom() {
		return this.pendingZoom;
	}

	/**
	 * Sets a 500 ms delay mode on the zoom animation but does not start it.
	 */
	public final void delay2() {
		zoomAnimation.mode = 3;
		zoomAnimation.repeatDelay = 500L;
		zoomAnimation.setDuration(zoomAnimation.repeatDelay);
		DebugLog.log("ZoomAnimation", "delay() - starting");
	}
	
	/**
	 * Called when the animation has completed to set up tile listeners for each
	 * tile after it has been drawn.
	 */
	public final void onAnimationComplete() {
		if (isAnimating()) {
			DebugLog.log("AnimationController", "animationComplete");
			animating = true;
			// The layer is handed the tile listener, so the first visible tile drawn ends the
			// animation.
			tileLayer.setListener(tileListener);
			distanceCalculator.update(tileLayer, tileLayer.getTileSource());
			tileLayer.getTileSource().scaleOnAnimation(zoomAnimation.endWeight, targetX, targetY);

			final AnimationController controller =this;
			// The change listener is installed only around the layer swap, so changes made during
			// the swap trigger a full redraw. It is removed afterward.
			tileLayer.getTileSource().setChangeListener(new OffScreenBuffer.Listener() {
				@Override
				public void onLayersChanged() {
					controller.tileLayer.getTileSource().redrawAll();
				}
			});
			if (!tileLayer.isZooming()) {
				tileLayer.setTouchEnabled(false, true);
			} else {
				tileLayer.getTileSource().swapLayers(true, false);
				tileLayer.setShowIcons(true);
			}
			tileLayer.getTileSource().setChangeListener(null);
		}
		zoomAnimation.resetState();
		pendingCenter = false;
	}

	public final float getZoomTarget() {
		return zoomAnimation.interpolation;
	}

	public final float getScale() {
		return zoomAnimation.getCurrentWeight();
	}

	public final boolean isAnimating() {
		return (animationState != 0);
	}


	/**
	 * Completely clears the animation of it's properties.
	 */
	public final void reset(boolean paint) {
		animationState = 0;
		view.clearAnimation();
		moveAnimation.reset();
		if (paint) {
			view.invalidate();
		}
	}
	
	/**
	 * Encodes a <pair> element with "key" and "value" strings; decodePair reads the same two
	 * fields.
	 */
	public static XmlNode encodePair(KeyValueAttribute val) {
		// Creates an element with the given tag.
		XmlNode pairElement = new XmlNode("pair");

		FieldCodec.writeString(pairElement, "key", val.getKey());

		FieldCodec.writeString(pairElement, "value", val.getValue());

		return pairElement;
	}

	public static KeyValueAttribute decodePair(TreeNode xml) {
		return new KeyValueAttribute(FieldCodec.readString(xml, "key"), FieldCodec.readString(xml, "value"));
	}
	
	/**
	 * Produces one pair per filter, where zero filters are allowed, followed by a result-style
	 * element whose key is the filter's name.
	 */
	public static XmlNode encodeSearchFilter(FilterList filter) {

		// Creates the document with the root XmlNode 'search-filter'
		XmlNode searchFilterElement = new XmlNode("search-filter");

		int filterCount = filter.getFilterCount();

		// Create the child node 'pair' for each filter, there can be none.
		for (int counter = 0; counter < filterCount; counter++) {
			KeyValueAttribute val = filter.getFilter(counter);
			searchFilterElement.addChild(encodePair(val));
		}

		// Create the child node 'result-style'.
		String style = filter.getName();

		XmlNode elemResultStyle = new XmlNode("result-style");

		FieldCodec.writeString(elemResultStyle, "key", style);

		searchFilterElement.addChild(elemResultStyle);

		return searchFilterElement;
	}

	/**
	 * Marks whether a pan animation runs; a running pan counts as animating.
	 */
	public final void setPanning(boolean panning) {
		if (panning) {
			animationState |= 2;
		} else {
			animationState &= ~2;
		}
	}

	static void setAnimationState(AnimationController controller, int state) {
		controller.animationState = state;
	}

	/**
	 * Runs the zoom animation again, as after a delay.
	 */
	public final void continueAnimation() {
		view.startAnimation(zoomAnimation);
	}
}

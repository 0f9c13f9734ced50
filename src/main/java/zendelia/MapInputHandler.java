/*
 * Turns touch, trackball and key input into map movement. One-finger drags pan through scrollBy,
 * two-finger gestures go to the PinchZoomHandler from getStyle, taps and double taps step the zoom
 * level, D-pad keys shift the center, and character keys zoom or step through pins on the parent
 * MapController. The callbacks share touch state through lastEvent, a copy of the latest down or
 * move event, and through downX/downY; a null lastEvent means no drag is tracked. Zoom changes
 * stay between the levels returned by getWidth2 and getHeight2.
 */
package zendelia;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.alvatec.common.NBIContext;
import com.alvatec.map.data.Coordinates;
import com.alvatec.map.data.Point;
import com.alvatec.map.data.Rectangle;

public final class MapInputHandler extends MapLayer {
	/**
	 * Position of the first pointer at ACTION_DOWN; move events measure against it to decide
	 * whether to stop an animation.
	 */
	private float downX;
	private float downY;

	/**
	 * Copy of the latest down or move event, obtained so it outlives the framework's recycling of
	 * the original; scroll deltas are measured from it.
	 */
	private MotionEvent lastEvent;
	/**
	 * Multiplier for trackball deltas in onMarkerEvent: a reading of 0.2 scrolls 10 pixels.
	 */
	private int trackballScale;
	private boolean touchActive;
	private double scaleFactor;
	private GestureHelper gestureHelper;
	/**
	 * Share of the view size one D-pad step moves: on a 480 by 800 view that is 24 pixels sideways
	 * or 40 vertically.
	 */
	private double panFraction;
	/**
	 * Set on the first key event of a press so gestureHelper.handleKey runs once, until an event
	 * of type 2 clears it.
	 */
	private boolean keyRepeating;

	protected MapInputHandler(NBIContext context, String name, MapLayer parent, MapViewState viewState) {
		super(context, name, parent, viewState);
		this.trackballScale = 50;
		this.touchActive = false;
		this.scaleFactor = 1.0D;
		this.panFraction = 0.05D;
		new Coordinates(360.0D, 360.0D);
		this.keyRepeating = false;
		this.downX = 0.0F;
		this.downY = 0.0F;

		// The helper is created through reflection; on failure the exception is printed and
		// gestureHelper stays null.
		try {
			this.gestureHelper = AssetBitmapLoader.newPlatformHelper();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ends the tracked drag, so onTouchUp, onTouchCancel and onSingleTapUp report unhandled until
	 * the next onDown.
	 */
	private void clearTouchState() {
		this.lastEvent = null;
		this.touchActive = false;
	}

	/**
	 * Finishes a running animation at once, so manual panning or pinching starts from its end
	 * state.
	 */
	private void stopAnimation() {
		AnimationController controller = this.getLayerManager();
		if (controller != null && controller.isAnimating()) {
			controller.completeAnimationNow();
		}

	}

	@Override
	public final void draw(Canvas canvas, Rectangle bounds, boolean flag) {
	}

	@Override
	public final boolean onDoubleTap(MotionEvent event) {
		MapTransform projection = this.getProjection();
		int touchType = this.gestureHelper.classifyTouch(event);
		int zoomLevel = this.getZoomLevel();
		int x = (int)event.getX();
		int y = (int)event.getY();
		boolean zoomOut = false;
		// A touch classified above 1 zooms out one level if above getWidth2(); otherwise it zooms
		// in at the tap point if below getHeight2(), so level 10 becomes 11 around the tap.
		if (touchType > 1) {
			if (zoomLevel > this.getWidth2()) {
				zoomLevel--;
				zoomOut = true;
			}
		} else if (zoomLevel < this.getHeight2()) {
			this.zoomToAt(zoomLevel + 1, true, true, (int)event.getX(), (int)event.getY());
			return true;
		}

		if (zoomOut) {
			double[] geo = new double[2];
			if (touchType != 1) {
				if (this.lastEvent != null) {
					x = (int)this.lastEvent.getX();
					y = (int)this.lastEvent.getY();
				} else {
					x = projection.getCenterX();
					y = projection.getCenterY();
				}
			}

			projection.screenToGeo(x, y, geo);
			this.zoomTo(zoomLevel, true, true);
		}

		return true;
	}

	@Override
	public final boolean onDown(MotionEvent event) {
		this.lastEvent = MotionEvent.obtain(event);
		return true;
	}

	@Override
	public final boolean onFling(MotionEvent event, MotionEvent event2, float velocityX, float velocityY) {
		return true;
	}

	@Override
	public final boolean onMarkerEvent(TouchEvent touchEvent) {
		MotionEvent event = touchEvent.getEvent();
		this.scrollBy((int)(event.getX() * this.trackballScale), (int)(event.getY() * this.trackballScale), false, true);
		return true;
	}

	@Override
	public final boolean onRouteEvent(TouchEventWrapper touchEvent) {
		boolean handled = false;
		MotionEvent event = touchEvent.getEvent();
		// Masking with 255 drops the pointer index and leaves the action: 0 down, 1 up, 2 move, 5
		// and 6 secondary pointer down and up.
		switch (event.getAction() & 255) {
			case 0:
				this.setInteractive(true);
				if (this.isRotating()) {
					this.setAutoRefresh(false);
					this.getStyle().reset();
				}

				this.getStyle().reset();
				this.downX = event.getX();
				this.downY = event.getY();
				break;
			case 1:
				this.setInteractive(false);
				if (this.isRotating()) {
					this.setAutoRefresh(false);
					this.refresh();
					this.getStyle().reset();
				}

				this.clearTouchState();
				if (this.lastEvent != null) {
					handled = true;
				}

				this.updateChildBounds(this, null);
				break;
			case 2:
				if (this.isRotating()) {
					if (this.getStyle().updateGesture(event)) {
						this.updateChildBounds(this, null);
					}
				} else {
					if (this.lastEvent != null && event != null) {
						float dx = this.downX - event.getX();
						float dy = this.downY - event.getY();
						// Moving more than a few pixels from the down point stops a running animation
						if (Math.abs(dx) > 5.0F || Math.abs(dy) > 5.0F) {
							this.stopAnimation();
						}
					}

					if (!this.isRotating()) {
						if (this.lastEvent != null && event != null) {
							// Scrolls by previous minus current position so content follows the
							// finger: moving from x 100 to 90 scrolls by +10.
							this.scrollBy((int)(this.lastEvent.getX() - event.getX()), (int)(this.lastEvent.getY() - event.getY()), false, true);
						}

						this.lastEvent = MotionEvent.obtain(event);
						handled = true;
					}
				}
				break;
			case 3:
			case 4:
			default:
				break;
			case 5: {
				// A second finger starts a pinch: the animation is stopped, auto refresh is turned
				// on, and the pinch handler is re-enabled before it records the starting event.
				this.stopAnimation();
				this.setInteractive(false);
				this.setAutoRefresh(true);
				PinchZoomHandler gesture = this.getStyle();
				gesture.gestureDisabled = false;
				gesture.beginGesture(event);
				break;
			}
			case 6:
				this.setInteractive(false);
				if (this.isRotating()) {
					// While rotating, the gesture is only disabled; otherwise the view is
					// refreshed and the pinch state is reset.
					this.getStyle().gestureDisabled = true;
				} else {
					this.setAutoRefresh(false);
					this.refresh();
					this.getStyle().reset();
				}
		}

		return handled;
	}

	@Override
	public final boolean onScroll(MotionEvent event, MotionEvent event2, float distanceX, float distanceY) {
		// Panning is handled in the move case of onRouteEvent, so this callback stays unhandled.
		return false;
	}

	@Override
	public final boolean onShapeEvent(KeyEventWrapper keyEventWrapper) {
		KeyEvent keyEvent = keyEventWrapper.getKeyEvent();
		int keyCode = keyEvent.getKeyCode();
		int eventType = keyEventWrapper.getEventType();
		MapTransform projection = this.getProjection();
		Coordinates center = this.getCenter();
		int[] screen = new int[2];
		// The center is converted to screen space, shifted by the key, and converted back for
		// moveTo.
		projection.geoToScreen(center.getLatitude(), center.getLongitude(), screen);
		Point point = new Point(screen[0], screen[1]);
		switch (eventType) {
			case 1:
			case 3:
				Rectangle bounds = this.getViewBounds();
				double panFraction = this.panFraction;
				int dx = (int)(bounds.getWidth() * panFraction);
				int dy = (int)(bounds.getHeight() * panFraction);
				// D-pad keys move the center by a fraction of the view size
				switch (keyCode) {
					case 19:
						point.setY(point.getY() - dy);
						break;
					case 20:
						point.setY(point.getY() + dy);
						break;
					case 21:
						point.setX(point.getX() - dx);
						break;
					case 22:
						point.setX(point.getX() + dx);
						break;
					default:
						break;
				}

				double[] geo = new double[2];
				projection.screenToGeo(point.getX(), point.getY(), geo);
				this.moveTo(geo[0], geo[1], false, true);
				this.updateChildBounds(this, this.getViewBounds());
				if (!this.keyRepeating) {
					this.keyRepeating = true;
					this.gestureHelper.handleKey(keyEvent);
				}
				break;
			case 2:
				this.keyRepeating = false;
				break;
			default:
				break;
		}

		return true;
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent event) {
		int zoomLevel = this.getZoomLevel();
		// Only a touch classified above 1 acts here; it zooms out one level while staying above
		// getWidth2().
		if (this.gestureHelper.classifyTouch(event) > 1 && zoomLevel > this.getWidth2()) {
			--zoomLevel;
			this.zoomTo(zoomLevel, true, true);
		}

		return true;
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent event) {
		boolean handled = false;
		if (this.lastEvent != null) {
			this.clearTouchState();
			handled = true;
		}

		return handled;
	}

	@Override
	public final boolean onTouchCancel(MotionEvent event) {
		return this.lastEvent != null;
	}

	@Override
	public final boolean onTouchEvent2(KeyEventRequest keyEventRequest) {
		int unicodeChar = keyEventRequest.getKeyEvent().getUnicodeChar();
		// The parent layer must be a MapController, or this cast throws ClassCastException.
		MapController controller = (MapController)this.getParent();
		boolean handled = false;
		int pin = -1;
		switch (unicodeChar) {
			case 49:
				// '1' selects the previous pin
				pin = controller.getPrevPin(controller.getSelectedPin());
				// A result of -1 is skipped, leaving the current selection unchanged.
				if (pin != -1) {
					controller.selectPin(pin, true);
				}

				handled = true;
				break;
			case 51:
				// '3' selects the next pin
				pin = controller.getNextPin(controller.getSelectedPin());
				if (pin != -1) {
					controller.selectPin(pin, true);
				}

				handled = true;
				break;
			case 112:
				// 'p' zooms in
				int zoomLevel = this.getZoomLevel();
				if (zoomLevel < this.getHeight2()) {
					++zoomLevel;
					this.zoomTo(zoomLevel, true, true);
					this.updateChildBounds(this, this.getViewBounds());
				}

				handled = true;
				break;
			case 113:
				// 'q' zooms out
				zoomLevel = this.getZoomLevel();
				if (zoomLevel > this.getWidth2()) {
					--zoomLevel;
					this.zoomTo(zoomLevel, true, true);
					this.updateChildBounds(this, this.getViewBounds());
				}

				handled = true;
				break;
			default:
				break;
		}

		return handled;
	}

	@Override
	public final boolean onTouchMove(MotionEvent event) {
		return false;
	}

	@Override
	public final boolean onTouchUp(MotionEvent event) {
		// Reports handled only while a drag is tracked.
		return this.lastEvent != null;
	}
}

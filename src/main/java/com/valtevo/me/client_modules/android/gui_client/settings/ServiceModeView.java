/*
 * Shows every service as a fixed-height row in one flat list and paints each mode from a
 * pending-choice map laid over the service's own state. Those choices reach the controller only
 * when applyChanges runs. A touch either scrolls the list or, when the finger barely moved, steps
 * the touched row's mode; a release after a drag leaves a velocity that animationStep decays.
 * Listener callbacks rebuild the rows, and the lock on rows keeps drawing, tapping and rebuilding
 * from seeing the list half built. A centering request waits until the view has a height.
 */
package com.valtevo.me.client_modules.android.gui_client.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.valtevo.me.client_modules.android.gui_client.GuiSettings;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.android.tools.IAnimatable;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.content_aloqame.Service;
import com.valtevo.me.client_modules.shared.gui.content.IService;
import com.valtevo.me.client_modules.shared.gui.content.IServiceListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The list of the user's services (bundles followed by their children) with the mode of each:
 * ring, vibrate, silent, off or offline (service states 4 to 0). A tap on a row steps its mode;
 * the changes are applied when the screen leaves (applyChanges). The list scrolls by dragging and
 * flinging; the Animator steps the fling.
 */
public class ServiceModeView extends View implements IServiceListener, IAnimatable {

	/**
	 * Highest service state: modes step down from it and wrap from 0 back to it, and onDraw uses
	 * it to turn a state into a label id.
	 */
	private static final byte MAX_STATE = 4;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ArrayList<IService> rows = new ArrayList<IService>();
	/**
	 * Pending mode per service id. It is keyed by id, so it survives reload, and stateOf prefers
	 * it to the service's own state until applyChanges or cleanUp clears it.
	 */
	private final Map<Long, Byte> changedStates = new HashMap<Long, Byte>();
	private final int rowHeight = GuiSettings.getDDP(48);
	private int backgroundColor = 0;
	/**
	 * Pixels of content scrolled above the view's top, kept by clampScroll between 0 and the
	 * content height minus the view height.
	 */
	private float scrollY = 0;
	/**
	 * Pixels per millisecond measured from the last move event; a positive value scrolls further
	 * down the list.
	 */
	private float velocity = 0;
	private float lastY;
	private float downY;
	private long lastMoveTime;
	/**
	 * Long.MIN_VALUE means that no centering is pending.
	 */
	private long centerOnID = Long.MIN_VALUE;

	public ServiceModeView(Context context) {
		super(context);
		paint.setTextSize(GuiSettings.getDDP(16));
		reload();
	}

	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;
		super.setBackgroundColor(color);
	}

	/** Scrolls the service with the given id to the middle, as soon as the list has its size. */
	public void centerTo(long serviceID) {
		centerOnID = serviceID;
		applyCentering();
	}

	private void applyCentering() {
		synchronized (rows) {
			for (int i = 0; i < rows.size(); i++) {
				// While the view has no height yet the id stays pending, and onSizeChanged or
				// reload tries again.
				if (rows.get(i).getID() == centerOnID && getHeight() > 0) {
					// With rowHeight 48 and height 480, row 10 gives 480 - 216 = 264, which puts
					// its top at 216 and its middle at 240, the middle of the view.
					scrollY = i * rowHeight - (getHeight() - rowHeight) / 2f;
					clampScroll();
					centerOnID = Long.MIN_VALUE;
				}
			}
		}
		postInvalidate();
	}

	/** Gives the services the modes the user chose. */
	public void applyChanges() {
		PushPluginController ppc = (PushPluginController) PushPluginController.instance();
		synchronized (rows) {
			for (IService s : rows) {
				Byte changed = changedStates.get(s.getID());
				// Only states that differ from the service's current one are sent, and only for
				// Service instances; the map is cleared either way, so skipped entries are
				// dropped.
				if (changed != null && changed.byteValue() != s.getServiceState() && s instanceof Service) {
					ppc.setServiceState((Service) s, changed.byteValue(), true);
				}
			}
			changedStates.clear();
		}
	}

	public void cleanUp() {
		synchronized (rows) {
			// Pending choices are dropped here without being applied.
			rows.clear();
			changedStates.clear();
		}
	}

	private void reload() {
		// Each top-level service is followed by its children, so a row's index fixes its vertical
		// position; onDraw recognizes children by their bundle.
		IService[] top = PushPluginController.instance().getServicesCopy();
		synchronized (rows) {
			rows.clear();
			for (IService s : top) {
				rows.add(s);
				IService[] children = s.getChildServices();
				for (int i = 0; children != null && i < children.length; i++) {
					rows.add(children[i]);
				}
			}
		}
		// A centering requested before this service was loaded is retried now that its row exists.
		if (centerOnID != Long.MIN_VALUE) {
			applyCentering();
		}
		postInvalidate();
	}

	private byte stateOf(IService s) {
		Byte changed = changedStates.get(s.getID());
		return changed != null ? changed.byteValue() : s.getServiceState();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (centerOnID != Long.MIN_VALUE) {
			applyCentering();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int padding = GuiSettings.getDDP(10);
		synchronized (rows) {
			for (int i = 0; i < rows.size(); i++) {
				IService s = rows.get(i);
				float top = i * rowHeight - scrollY;
				// Rows lying wholly above or below the view are not drawn.
				if (top + rowHeight < 0 || top > getHeight()) {
					continue;
				}
				boolean child = s.getBundle() != null;
				// ascent is negative, so subtracting the mean of descent and ascent centers the
				// glyphs on the row's middle.
				float baseline = top + rowHeight / 2f - (paint.descent() + paint.ascent()) / 2;
				paint.setColor(PluginColors.listscreen_Headline);
				paint.setTextAlign(Paint.Align.LEFT);
				// Child rows are indented by three paddings instead of one.
				canvas.drawText(s.getName() == null ? "" : s.getName(), padding * (child ? 3 : 1), baseline, paint);
				byte state = stateOf(s);
				// States 2 to 4 are drawn in the selection color; states 0 and 1 use the snippet
				// color.
				paint.setColor(state > 1 ? PluginColors.selectionColor : PluginColors.listscreen_Snippet);
				paint.setTextAlign(Paint.Align.RIGHT);
				// The label id runs backwards from the state: state 4 gives id 67, and state 0
				// gives id 71.
				canvas.drawText(StringProvider.instance().getString((short) (67 + MAX_STATE - state)), width - padding, baseline, paint);
				paint.setColor(PluginColors.shadowColorLight);
				canvas.drawLine(0, top + rowHeight - 1, width, top + rowHeight - 1, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any running fling.
			velocity = 0;
			lastY = downY = event.getY();
			lastMoveTime = System.currentTimeMillis();
			return true;
		case MotionEvent.ACTION_MOVE:
			long now = System.currentTimeMillis();
			float dy = lastY - event.getY();
			scrollY += dy;
			// Math.max(1, ...) keeps two moves in the same millisecond from dividing by zero; 12
			// px in 16 ms gives 0.75 px/ms.
			velocity = dy / Math.max(1, now - lastMoveTime);
			lastY = event.getY();
			lastMoveTime = now;
			clampScroll();
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			// A release within CLICK_TOLERANCE of the touch-down point counts as a tap: it cancels
			// the fling and steps that row. After a longer drag the last velocity stays, and
			// animationStep carries the list on.
			if (Math.abs(event.getY() - downY) < GuiSettings.CLICK_TOLERANCE) {
				velocity = 0;
				stepModeAt(event.getY());
			}
			return true;
		}
		// Cancel and other actions are left to View.
		return super.onTouchEvent(event);
	}

	private void stepModeAt(float y) {
		// Turns the view y into a content row: y 100 with scrollY 264 and rowHeight 48 gives 364 /
		// 48, which is row 7.
		int index = (int) ((y + scrollY) / rowHeight);
		synchronized (rows) {
			if (index >= 0 && index < rows.size()) {
				IService s = rows.get(index);
				byte state = stateOf(s);
				// Modes cycle 4, 3, 2, 1, 0 and back to 4.
				changedStates.put(s.getID(), (byte) (state == 0 ? MAX_STATE : state - 1));
			}
		}
		invalidate();
	}

	private void clampScroll() {
		// A list shorter than the view gets max 0 and stays at the top; for example, 5 rows of 48
		// in a 480 px view.
		float max = Math.max(0, rows.size() * rowHeight - getHeight());
		scrollY = Math.max(0, Math.min(max, scrollY));
	}

	/** Steps a fling: the list keeps moving with falling speed. */
	public void animationStep() {
		// Each step moves 20 times the velocity and keeps 90% of it, stopping at 0.01 or below. A
		// fling at 1 px/ms moves 20, 18, 16.2 ... px, about 200 px over 44 steps.
		if (Math.abs(velocity) > 0.01f) {
			scrollY += velocity * 20;
			velocity *= 0.9f;
			clampScroll();
			postInvalidate();
		}
	}

	/**
	 * Any change to the set of services rebuilds the rows.
	 */
	public void handleNewService(IService newService) {
		reload();
	}

	public void handleServiceChanged(IService changedService) {
		// A changed service needs only a repaint, since its name and state are read at draw time.
		postInvalidate();
	}

	public void handleServiceDeleted(IService deletedService) {
		reload();
	}

	public void handleServiceReplaced(IService oldService, IService replacement) {
		reload();
	}
}

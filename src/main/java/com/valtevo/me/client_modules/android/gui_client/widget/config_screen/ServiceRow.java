/*
 * Draws one selectable service as a fixed-height row: the name on the left, clipped so it never
 * runs into the radio bitmap at the right. The checked and focused flags choose which of the four
 * bitmaps is drawn. The row does not check itself when activated; it asks its
 * ICheckedRequestListener, which calls setChecked, so the choice among rows is left to the
 * listener.
 */
package com.valtevo.me.client_modules.android.gui_client.widget.config_screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.valtevo.me.client_modules.android.gui_client.GuiSettings;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.android.widgets.ADynamicListRow;
import com.valtevo.me.client_modules.android.widgets.DynamicListView;
import com.valtevo.me.client_modules.shared.gui.content.IService;

/**
 * A row of the widget configuration: a service's name with a radio button. Activating the row
 * asks the listener to check it.
 */
public class ServiceRow extends ADynamicListRow {

	public interface ICheckedRequestListener {
		public void handleCheckedRequested(ServiceRow row);
	}

	/**
	 * Any of them may be null; a missing bitmap is skipped, and the text then runs up to the
	 * padding at the right edge.
	 */
	private final Bitmap radioOff, radioOffFocus, radioOn, radioOnFocus;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private IService service;
	private ICheckedRequestListener listener;
	private boolean checked = false;
	/**
	 * setFocused changes it without a repaint, so it takes effect on the next paint.
	 */
	private boolean focused = false;

	public ServiceRow(Context context, Bitmap radioOff, Bitmap radioOffFocus, Bitmap radioOn, Bitmap radioOnFocus,
			IService service, DynamicListView list) {
		this.radioOff = radioOff;
		this.radioOffFocus = radioOffFocus;
		this.radioOn = radioOn;
		this.radioOnFocus = radioOnFocus;
		this.service = service;
		setContainerList(list);
		// The text size is scaled with getDDP, like the row height.
		paint.setTextSize(GuiSettings.getDDP(18));
	}

	public void setCheckedRequestListener(ICheckedRequestListener listener) {
		this.listener = listener;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		postInvalidate();
	}

	public IService getService() {
		return service;
	}

	@Override
	public void activated() {
		// Read once into a local, so a doCleanUp between the check and the call cannot null it.
		ICheckedRequestListener l = listener;
		if (l != null) {
			l.handleCheckedRequested(this);
		}
		super.activated();
	}

	@Override
	public void setFocused(boolean hasFocus) {
		focused = hasFocus;
	}

	public int getHeight(boolean recompute) {
		// Fixed height; recompute has no effect.
		return GuiSettings.getDDP(52);
	}

	public boolean paint(Canvas c, int xOffset, int topY, int contentWidth, boolean moving, boolean selected) {
		drawBackground(c, xOffset, topY, contentWidth, selected);
		int height = getHeight(false);
		int padding = GuiSettings.getDDP(10);
		Bitmap radio = checked ? (focused ? radioOnFocus : radioOn) : (focused ? radioOffFocus : radioOff);
		// The right edge minus padding, moved further left by the radio's width when a radio is
		// drawn.
		int radioLeft = xOffset + contentWidth - padding;
		if (radio != null) {
			radioLeft -= radio.getWidth();
			// Centered vertically; with a height of 52 and a bitmap 32 high, the top is at topY +
			// 10.
			c.drawBitmap(radio, radioLeft, topY + (height - radio.getHeight()) / 2f, null);
		}
		paint.setColor(PluginColors.listscreen_Headline);
		String name = service == null || service.getName() == null ? "" : service.getName();
		// ascent is negative, so this puts the text's middle at the row's middle. For example,
		// ascent -14 and descent 4 give baseline topY + 26 + 5 for height 52.
		float baseline = topY + height / 2f - (paint.descent() + paint.ascent()) / 2;
		c.save();
		// The clip stops the name one padding short of the radio; save and restore confine the
		// clip to the text.
		c.clipRect(xOffset, topY, radioLeft - padding, topY + height);
		c.drawText(name, xOffset + padding, baseline, paint);
		c.restore();
		drawSeparator(c, xOffset, topY, contentWidth);
		return false;
	}

	@Override
	protected void doCleanUp() {
		listener = null;
		service = null;
	}
}

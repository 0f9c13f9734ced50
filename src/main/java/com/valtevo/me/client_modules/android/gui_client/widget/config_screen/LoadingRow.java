package com.valtevo.me.client_modules.android.gui_client.widget.config_screen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;

import com.valtevo.me.client_modules.android.gui_client.accessibility.AccessibilityEventWrapper;
import com.valtevo.me.client_modules.android.widgets.ADynamicListRow;
import com.valtevo.me.client_modules.android.widgets.DynamicListView;
import com.valtevo.me.client_modules.android.widgets.LoadingIcon;
import com.valtevo.me.client_modules.shared.StringProvider;

/**
 * This row is set to the top of a dynamic list view while it awaits the initial
 * deck info.
 */
public class LoadingRow extends ADynamicListRow {

	private LoadingIcon loadingIcon;
	//row dimensions (gets as high as the list)
	private int height = 100;
	
	private Rect clipRect = new Rect();
	
	
///INTERFACE IMPLEMENTATION
/////////////////////////////////////////////////////////////////////////////

	@Override
	protected void doCleanUp() {
		if(loadingIcon != null)
			loadingIcon.cleanUp();
		
		// Nulling the icon marks this row as cleaned up, so paint aborts and reset builds a new
		// icon.
		loadingIcon = null;
	}

	@Override
	public int getHeight(boolean prefetch) {
		// Height is recomputed from the container on every call and overwrites any setHeight
		// value: a list 480 px high gives 478. Without a container it is 0.
		this.height = containerList == null ? 0 : containerList.getHeight() - 2;
		return height;
	}
	
	/**
	 * Sets the wanted height of this row.
	 * 
	 * @param pixelHeight
	 */
	public void setHeight(int pixelHeight){
		height = pixelHeight;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// The row never consumes touches; selection happens only on service rows.
		return false; //no touch consumer
	}

	@Override
	public boolean paint(Canvas c, int left, int top, int maxWidth,
			boolean touched, boolean beyondList) {
		//copy local loadingicon to protect agains cleanUp
		LoadingIcon liCopy = loadingIcon;
		
		// The row was cleaned up, so nothing is painted and false is returned.
		if(liCopy == null){
			Log.e("Valtevo Widget", "[Loading row] Tried to paint already 'cleanUp'ed row. Aborted.");
			return false;
		}
		
		//prepare vars
		c.getClipBounds(clipRect); //reuse to avoid creation
		//do the work
		liCopy.paintYourself(c, clipRect);
		return true;
	}
	
	
///OUTSIDE INTERFACE
///////////////////////////////////////////////////////
	public LoadingRow(Context c, DynamicListView parentList){
		containerList = parentList;
		reset(c);
	}
	
	
	/**
	 * Call this when the underlying list was cleared (Loading row may be reused
	 * if something went wrong at the ui side.)
	 */
	public void reset(Context c) {
		// An existing icon is kept, so calling reset repeatedly never replaces a running icon.
		if(loadingIcon == null){
			loadingIcon = new LoadingIcon(c);
			loadingIcon.setActive(true);
		}
		
	}
	
	@Override
	public void populateAccessibilityEvent(AccessibilityEventWrapper ae) {
		ae.addText(StringProvider.instance().getString((short) 84));
	}
	
}

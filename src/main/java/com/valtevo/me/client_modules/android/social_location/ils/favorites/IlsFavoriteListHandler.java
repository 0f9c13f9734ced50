/*
 * Supplies the rows of the favorites list and reacts when one is tapped. getCurrentData reads the
 * events of the service given to the constructor and keeps only those with a map position, and
 * IlsFavoriteRowFactory turns each into a row. A tap stores the tapped event in
 * IlsSessionController first and only then passes the row on to the listener set through
 * setRowClickListener. Loading more elements is switched off.
 */
package com.valtevo.me.client_modules.android.social_location.ils.favorites;

import android.content.Context;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.vlist_screen.IRowFactory;
import com.valtevo.me.client_modules.android.gui_client.vlist_screen.ResultListHandler;
import com.valtevo.me.client_modules.android.social_location.ils.IlsSessionController;
import com.valtevo.me.client_modules.android.widgets.ADynamicListRow;
import com.valtevo.me.client_modules.android.widgets.DynamicListView;
import com.valtevo.me.client_modules.android.widgets.IDynamicListRow;
import com.valtevo.me.client_modules.shared.DefaultOptions;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;

import java.util.ArrayList;

public class IlsFavoriteListHandler extends ResultListHandler{
	/**
	 * Read and written only while holding this handler's monitor, so the listener can be replaced
	 * from another thread while a click is being passed on.
	 */
	private ADynamicListRow.IRowClickListener clickListener;

	public IlsFavoriteListHandler(Context c, DynamicListView listView) {
		this(c, listView, null);
	}

	public IlsFavoriteListHandler(Context c, DynamicListView listView, IService service){
		super(c, listView, service, new IlsFavoriteRowFactory());
	}

	@Override
	public void onClicked(IDynamicListRow clickedRow) {
		// The cast relies on every row coming from IlsFavoriteRowFactory, which stores the event
		// as the row's data.
		IPushEvent clickedEvent = (IPushEvent)((IRowFactory.IHandledRow)clickedRow).getData();
		
		if (clickedEvent == null || this.service == null){
			return;
		}
				
		postInvalidate();
		
		// This runs before the listener because IlsFavorites opens the map screen from its
		// listener and expects the favorite to be in the session already.
		IlsSessionController.setFromFavorite(clickedEvent);
		
		synchronized (this){
			if (this.clickListener != null){
				this.clickListener.onClicked(clickedRow);
			}
		}
	}
	
	public void setRowClickListener(ADynamicListRow.IRowClickListener listener){
		synchronized (this){
			this.clickListener = listener;
		}
	}

	@Override
	protected Integer getMoreElementsTriggerTag() {
		return 0;
	}

	@Override
	protected boolean canLoadMoreElements() {
		return false;
	}

	@Override
	protected void loadMoreElements(Object tag) {
		// do nothing
	}

	@Override
	protected ArrayList<Object> getCurrentData() {
		ArrayList<Object> newEvents = new ArrayList<Object>();

		if (this.service != null){
			IPushEvent eventsArray[] = this.service.getEvents();
			
			// Events with a null map position are dropped: with three events, one of them without
			// a position, the list gets two rows.
			for (int i = 0; i < eventsArray.length; i++){
				IPushEvent currentEvent = eventsArray[i];
				
				if (currentEvent.getMapPosition() != null){
					newEvents.add(eventsArray[i]);
				}
			}
		}
		
		return newEvents;
	}

	@Override
	protected String getEmptyMessage() {
		String s;
		
		// If the host, its context or either string resource cannot be resolved, a fixed English
		// text is used instead.
		try {
			Context ctx = this.listView.getHost().getContext();
			s = String.format(
					ctx.getString(ResourceTranslator.getStringId("ils_no_favorites_yet")),
				ctx.getString(ResourceTranslator.getStringId("app_name"))
			);
		} catch (Exception e){
			s = "No favorites yet!\n\n" +
				"Open " + DefaultOptions.BRAND_NAME +
				" and press the star on an event screen to make it a favorite!";
		}
		
		return s;
	}
}

/*
 * Activity that shows the favorites list and opens the map screen when a favorite is tapped.
 * onCreate builds the list view and its handler and registers itself as the row listener. onResume
 * takes the first service tagged "favs", or waits for handleNewService to deliver one, and
 * repopulates the handler in both cases. onPause unhooks the handler and stops position listening,
 * and onDestroy cleans up the handler and the view. When IlsMain reports the flow as done, the
 * activity closes as soon as it resumes.
 */
package com.valtevo.me.client_modules.android.social_location.ils.favorites;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.map_screen_impl.MapScreen;
import com.valtevo.me.client_modules.android.plugin.PluginControl;
import com.valtevo.me.client_modules.android.plugin.options.PluginLayout;
import com.valtevo.me.client_modules.android.social_location.ils.IlsSessionController;
import com.valtevo.me.client_modules.android.social_location.ils.main_screen.IlsMain;
import com.valtevo.me.client_modules.android.widgets.ADynamicListRow;
import com.valtevo.me.client_modules.android.widgets.DynamicListView;
import com.valtevo.me.client_modules.android.widgets.IDynamicListRow;
import com.valtevo.me.client_modules.android.widgets.ViewListHost;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.content.IService;
import com.valtevo.me.client_modules.shared.gui.content.IServiceListener;

public class IlsFavorites extends Activity implements ADynamicListRow.IRowClickListener, IServiceListener{
	
	private DynamicListView listView;
	/**
	 * Stays null until a service tagged "favs" is found, and the handler is repopulated with it
	 * even while it is still null.
	 */
	private IService favoritesChannel;
	private IlsFavoriteListHandler favListHandler;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ResourceTranslator.initExplicitly(this);
		PluginControl.applyLayout(this);
		
		this.setContentView(ResourceTranslator.getLayoutId("sl_list"));
		
		this.setTitle(ResourceTranslator.getStringId("my_favs"));
		
		ViewListHost host = new ViewListHost(this);
		
		this.listView = new DynamicListView(host);
		this.listView.setBackground(PluginLayout.backgroundFactory.createDrawable(this));
		this.listView.setEmptyMessage(
				String.format(
						this.getString(ResourceTranslator.getStringId("ils_no_favorites_yet")),
						this.getString(ResourceTranslator.getStringId("app_name"))));
		
		host.setFocusable(true);
		
		final FrameLayout layout = (FrameLayout)this.findViewById(ResourceTranslator.getWidgetId("content_spacer"));
		layout.addView(host);
		
		this.favListHandler = new IlsFavoriteListHandler(this, this.listView);
		this.favListHandler.setRowClickListener(this);
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// Once the flow is done, this screen closes and IlsMain shows again, where the result is
		// delivered. super.onResume still runs first because Android throws if an activity's
		// onResume skips it.
		if (IlsMain.isDone()){
			super.onResume();
			this.finish();
			return;
		} else
			IlsSessionController.startListeningForPositions(this);
		
		IService[] allWithTag = PushPluginController.instance().getServicesWithTag("favs");
		
		// Only the first matching service is used. If none is registered yet, this activity
		// listens until handleNewService receives one.
		if (allWithTag.length > 0){
			this.favoritesChannel = allWithTag[0];
		} else {
			PushPluginController.instance().addServiceListener(this);
		}
		
		this.favListHandler.repopulate(this.favoritesChannel);
		
		super.onResume();
	}

	@Override
	protected void onPause() {
		// The listener is removed here as well, so a wait for the favorites service stops while
		// the screen is in the background. The next onResume registers it again if it is still
		// needed.
		PushPluginController.instance().removeServiceListener(this);
		this.favListHandler.unhook();
		IlsSessionController.stopListeningForPositions(this);
		
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		PushPluginController.instance().removeServiceListener(this);
		this.favListHandler.cleanUp();
		this.listView.cleanUp();
		
		super.onDestroy();
	}

	@Override
	public void onClicked(IDynamicListRow clickedRow) {
		if (clickedRow instanceof IlsFavoriteRow){
			// the list handler has put the favorite into the session
			final Intent intent = new Intent( getBaseContext(), MapScreen.class );
			// These extras open MapScreen with the ils overlay and start type 2, the value this
			// favorites path uses. IlsMain sends 4 for contacts and 5 for search.
			intent.putExtra( "ilsOverlay", true );
			intent.putExtra( "ilsMapStartType", (byte) 2 );

			startActivity( intent );
		}
	}

	@Override
	public void handleNewService(IService newService) {
		if (newService.hasTag("favs")){
			this.favoritesChannel = newService;
			
			this.favListHandler.repopulate(this.favoritesChannel);
			
			// Once the favorites service has arrived, the listener is no longer needed, so later
			// service events are not handled here.
			PushPluginController.instance().removeServiceListener(this);
		}
	}
	
	@Override
	public void handleServiceChanged(IService changedService) {
		// do nothing
	}
	
	@Override
	public void handleServiceDeleted(IService deletedService) {
		// do nothing
	}

	@Override
	public void handleServiceReplaced(IService toBeReplaced,
			IService replacement) {
		// do nothing
	}
}

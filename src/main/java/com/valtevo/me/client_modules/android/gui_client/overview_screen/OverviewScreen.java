/*
 * Runs the main deck screen: a FlipView holding channel pages built by ButtonPageManager, plus
 * optional social, favorites and friends pages, with a map footer row and a sort footer row below
 * it. doOnCreate starts the backend and builds the widgets once. Each onResume reads an optional
 * bundle parent ID from the intent, repopulates the pages, registers with PushPluginController for
 * service, event and status updates, and restores the last centered page once the view has a
 * width. onPause stores that page and the button order, then unregisters. While the EULA dialog is
 * showing, status-driven dialogs wait in postponedDialogs until the EULA is accepted.
 */
package com.valtevo.me.client_modules.android.gui_client.overview_screen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.RelativeLayout;

import com.valtevo.me.client_modules.android.AndroidSettings;
import com.valtevo.me.client_modules.android.gui_client.ValtevoActivity;
import com.valtevo.me.client_modules.android.gui_client.ValtevoBrowser;
import com.valtevo.me.client_modules.android.gui_client.IOrientationProcessor;
import com.valtevo.me.client_modules.android.gui_client.IShutDownNotifier;
import com.valtevo.me.client_modules.android.gui_client.InfoScreen;
import com.valtevo.me.client_modules.android.gui_client.Notificator;
import com.valtevo.me.client_modules.android.gui_client.QuickTipDialog;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.detail_screen.DetailScreen;
import com.valtevo.me.client_modules.android.gui_client.map_screen.MapScreenIntentFactory;
import com.valtevo.me.client_modules.android.gui_client.overview_screen.channel_page.ButtonPageManager;
import com.valtevo.me.client_modules.android.gui_client.overview_screen.channel_page.ButtonPageManager.IPageManagerListener;
import com.valtevo.me.client_modules.android.gui_client.overview_screen.channel_page.ButtonPageManager.ServicePosition;
import com.valtevo.me.client_modules.android.gui_client.overview_screen.channel_page.MovableButton;
import com.valtevo.me.client_modules.android.gui_client.overview_screen.channel_page.ServiceButton;
import com.valtevo.me.client_modules.android.gui_client.overview_screen.favorites_page.FavoritesPage;
import com.valtevo.me.client_modules.android.gui_client.overview_screen.friends_page.FriendsPage;
import com.valtevo.me.client_modules.android.gui_client.overview_screen.social_page.SocialPage;
import com.valtevo.me.client_modules.android.gui_client.settings.GPSControl;
import com.valtevo.me.client_modules.android.gui_client.settings.SettingsScreen;
import com.valtevo.me.client_modules.android.gui_client.shop.ShopMain;
import com.valtevo.me.client_modules.android.gui_client.vlist_screen.ResultListScreen;
import com.valtevo.me.client_modules.android.gui_client.widget.WidgetControlService;
import com.valtevo.me.client_modules.android.plugin.PluginControl;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.android.plugin.options.PluginLayout;
import com.valtevo.me.client_modules.android.plugin.options.PluginOptions;
import com.valtevo.me.client_modules.android.tools.AndroidGuiStorageHandler;
import com.valtevo.me.client_modules.android.tools.Animator;
import com.valtevo.me.client_modules.android.tools.RatingDialogController;
import com.valtevo.me.client_modules.android.tools.UpdateDialogController;
import com.valtevo.me.client_modules.android.tools.Utilities;
import com.valtevo.me.client_modules.android.widgets.ColorDrawable;
import com.valtevo.me.client_modules.android.widgets.FlipView;
import com.valtevo.me.client_modules.android.widgets.FlipView.IFlipPage;
import com.valtevo.me.client_modules.android.widgets.FlipView.IPageFocusListener;
import com.valtevo.me.client_modules.android.widgets.HideRow;
import com.valtevo.me.client_modules.android.widgets.IDrawable;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.gui.IPluginStatus;
import com.valtevo.me.client_modules.shared.gui.IPluginStatusListener;
import com.valtevo.me.client_modules.shared.gui.content.IEventListener;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;
import com.valtevo.me.client_modules.shared.gui.content.IServiceListener;
import com.valtevo.me.client_modules.shared.gui.shop.IShopChannel;

import java.util.ArrayList;

public class OverviewScreen  extends ValtevoActivity implements IServiceListener,
		IEventListener, IPluginStatusListener, IShutDownNotifier,
		IPageManagerListener, IPageFocusListener {

	/**
	 * Preference key in "valtevo_gui_storage" holding the index of the page centered when state
	 * was last stored; storeLeftDeck writes it and getLeftDeck reads it.
	 */
	private static final String LEFTDECK_STORAGE_KEY = "overviewscreen.leftdeck";
	/**
	 * Intent extra key for a service ID; handleButtonPressed sets it, and when onResume resolves
	 * it to a service this instance runs in bundle mode and shows that service's children.
	 */
	private static final String BUNDLE_PARENT_ID_KEY = "bundle_parent";
	
	
	/**
	 * Static, so the alien account is registered at most once per process, even when several
	 * instances of this screen exist.
	 */
	private static boolean alienRegistered = false;
	/**
	 * Dialog IDs passed to showDialog and matched in createDialog; RATING_DIALOG is also handed to
	 * RatingDialogController.
	 */
	private static final int SHUTDOWN_DIALOG = 654;
	private static final int FIRST_START_DIALOG = 12;
	private static final int QUICK_TIP_FIRST_MAINDECK_DIALOG = 688;
	private static final int EULA_DIALOG = 689;
	private static final int RATING_DIALOG = 690;
	private static final int UPDATE_AVAILABLE_DIALOG = 691;
	/**
	 * Non-null only in bundle mode; onResume resolves it again from the intent each time.
	 */
	private IService bundleParentService = (IService) null;

	private Button sortByTime;
	private Button sortByName;
	private HideRow footerResortRowContainer;

	
	/**
	 * Static, so the EULA dialog is requested at most once per process, while eulaDialogShowing is
	 * per instance and tracks whether it is currently up.
	 */
	private static boolean eulaDialogShown = false;
	
	private HideRow footerMapRowContainer;
	
	private PromoAreaController promoController;
	
	/** connected shop channel */
	private IShopChannel connectedShopChannel = null;
	
	private boolean eulaDialogShowing = false;
	/**
	 * Cached tri-state answer (UNKNOWN, YES or NO); eulaAccepted() loads it from storage on first
	 * use, and acceptEula and declineEula overwrite it.
	 */
	private byte eulaAccepted = Utilities.UNKNOWN;

	/**
	 * Dialog IDs held back while the EULA dialog is showing; acceptEula shows and clears them.
	 */
	private ArrayList<Integer> postponedDialogs = new ArrayList<Integer>(1);

	private ButtonPageManager pageManager;
	
	private SocialPage socialPage;
	private FavoritesPage favoritesPage;
	private FriendsPage friendsPage;
	private FlipView flipView;
	/**
	 * ID of the service whose button was selected at the last onPause, or Long.MIN_VALUE if none;
	 * repopulateView refocuses it after restoring the deck.
	 */
	private long leftFocusID = Long.MIN_VALUE;
	private OverviewTitleBar titleBar;
	
	
	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		
		AndroidSettings.applyCoreSettings();
		
		ServiceButton.init(getApplicationContext());
		
		// The backend starts asynchronously and this method does not wait for it; its state
		// reaches the screen later through receiveStatusUpdate.
		PluginControl.startValtevoBackendAsynch(this);
		
		// The Notificator is set up only when none exists yet; with notifications allowed it is
		// also registered for status updates and for events, with a null service argument.
		if(Notificator.instance() == null) {
			Notificator.init(getApplicationContext());
			
			if(PluginOptions.ALLOW_NOTIFICATIONS) {
				PushPluginController.instance().addPluginStatusListener(Notificator.init(this));
				PushPluginController.instance().addEventListener(Notificator.instance(), null);
			}
		} 
		
		setTitle(getString(ResourceTranslator.getStringId("main_deck")));
		
		// The window feature must be requested before setContentView, because Android rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceTranslator.getLayoutId("aq_overview"));
		
		// flipView is set to null only in onDestroy, so the widgets are normally built once per
		// instance.
		if(flipView == null) {
			initWidgets();
		}
		
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		
		FrameLayout spacer = (FrameLayout) findViewById(ResourceTranslator.getWidgetId("content_spacer"));
		// Runs after setContentView, since content_spacer exists only in the inflated layout;
		// initWidgets also looks up views from that layout.
		spacer.addView(flipView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		spacer.setFocusable(false);
		
		View poweredSpacer = (View) findViewById(ResourceTranslator.getWidgetId("overview_powered_spacer"));
		poweredSpacer.setVisibility((PluginOptions.POWERED_BY_VALTEVO_SUBLINE)? View.VISIBLE : View.GONE);
		
		GPSControl.instance().resetProfileIfNecessary(this);
		
	}

	@Override
	protected boolean listenForOrientation() {
		return PluginOptions.ENABLE_COMPASS;
	}
	
	/**
	 * Opens the map screen with "pickFakePos" set to true; openGotoView builds the same intent.
	 */
	protected void openPositionPickScreen() {
		Intent intent = MapScreenIntentFactory.createMapScreenIntent(getBaseContext());
		intent.putExtra("pickFakePos", true);
		
		startActivity(intent);
	}

	/**
	 * Builds the flip view, the three extra pages, the page manager, title bar, promo controller
	 * and both footer rows. The pages are not added to the flip view here; repopulateView adds
	 * them according to the plugin options and bundle mode.
	 */
	private void initWidgets() {
		flipView = new FlipView(this);
		
		// One background drawable is shared by the flip view and every page.
		IDrawable background = PluginLayout.backgroundFactory.createDrawable(this);
		
		flipView.setShowPageIndicator(false);
		flipView.setBackground(background);
		
		
		flipView.setHeaderHeight((int) ResourceTranslator.getDimension(this, "overview_screen_header_height"));
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		
        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        
		// The header takes 35% of the width; onResume sets the same value again.
		flipView.setHeaderWidthPercentage(0.35f);
		
		socialPage = new SocialPage(this);
		socialPage.setPageBackground(background);
		
		favoritesPage = new FavoritesPage(this);
		favoritesPage.setPageBackground(background);
		
		friendsPage = new FriendsPage(this);
		friendsPage.setPageBackground(background);
		
		
		// The page manager puts its channel pages into flipView; PAGE_INDEX_CHANNELS is also the
		// page getLeftDeck returns when nothing is stored.
		pageManager = new ButtonPageManager(this, flipView, PluginOptions.PAGE_INDEX_CHANNELS);
		
		for(String cTag : PluginOptions.CHANNEL_IGNORE_TAGS) {
			pageManager.addIgnoreTag(cTag);
		}

		if(PluginOptions.POWERED_BY_VALTEVO_INSET) {
			throw new RuntimeException("Implement me: Powered by inset!");
		}
		
		
		pageManager.setPageBackground(background);
		pageManager.setContentBackground(new ColorDrawable(PluginColors.background));
		// The screen receives button presses, add requests and removals through the
		// IPageManagerListener callbacks below.
		pageManager.setListener(this);
		
		titleBar = new OverviewTitleBar(this);
		
		promoController = new PromoAreaController(this, (FrameLayout)findViewById(ResourceTranslator.getWidgetId("promo_area")));
		
		// Both footer rows go into the same vlist_footer_spacer container; showFooterIfNecessary
		// lets at most one of them appear at a time.
		footerMapRowContainer = new HideRow(this);
		LayoutInflater inflater = getLayoutInflater();
		View footerMapRow = inflater.inflate(ResourceTranslator.getLayoutId("aq_list_footer"), null);
		footerMapRowContainer.setContentView(footerMapRow);
		
		RelativeLayout defaultFooter = (RelativeLayout)findViewById(ResourceTranslator.getWidgetId("vlist_footer_spacer"));
		defaultFooter.addView(footerMapRowContainer);
		
		
		footerResortRowContainer = new HideRow(this);
		View footerSortRow = inflater.inflate(ResourceTranslator.getLayoutId("aq_sort_footer"), null);
		footerResortRowContainer.setContentView(footerSortRow);
		
		RelativeLayout resortFooter = (RelativeLayout)findViewById(ResourceTranslator.getWidgetId("vlist_footer_spacer"));
		resortFooter.addView(footerResortRowContainer);
		
		Button btn = (Button) footerMapRow.findViewById(ResourceTranslator.getWidgetId("vlist_to_mapview"));
		btn.setText(StringProvider.instance().getString((short) 92));
		btn.setTextColor(PluginColors.listscreen_MapButtonText);
		
		// Only marks the button pressed on ACTION_DOWN and returns false, so the click listener
		// still receives the gesture.
		btn.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Button b = (Button) view;
					b.setPressed(true);
				}
				
				return false;
			}
		});
		btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				OverviewScreen.this.showOnMap();
			}
		});
		
		
		sortByName = (Button) footerSortRow.findViewById(ResourceTranslator.getWidgetId("sort_by_name"));
		sortByName.setText(ResourceTranslator.getStringId("name"));
		sortByName.setTextColor(PluginColors.listscreen_MapButtonText);
		// On touch down this sort button is marked pressed and the other released, so the choice
		// shows before the click arrives.
		sortByName.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Button b = (Button) view;
					b.setPressed(true);
					sortByTime.setPressed(false);
				}
				
				return false;
			}
		});
		sortByName.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				OverviewScreen.this.sortByName();
				
				// Android clears the pressed state when the touch ends, so after 150 ms the states
				// are set again to keep the chosen order highlighted.
				v.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(sortByName != null) {
							sortByTime.setPressed(false);
							sortByName.setPressed(true);
							sortByTime.invalidate();
							sortByName.invalidate();
						}
						
					}
				}, 150);
			}
		});
		
		
		sortByTime = (Button) footerSortRow.findViewById(ResourceTranslator.getWidgetId("sort_by_time"));
		sortByTime.setText(ResourceTranslator.getStringId("time"));
		sortByTime.setTextColor(PluginColors.listscreen_MapButtonText);
		// Mirror of the name button: pressing time releases the name button.
		sortByTime.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					((Button) view).setPressed(true);
					sortByName.setPressed(false);
					
				}
				
				return false;
			}
		});
		
		
		sortByTime.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OverviewScreen.this.sortByTime();
				
				// Same 150 ms re-highlight as for the name button, with the states reversed.
				v.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(sortByName != null) {
							sortByTime.setPressed(true);
							sortByName.setPressed(false);
							sortByTime.invalidate();
							sortByName.invalidate();
						}
						
					}
				}, 150);
				
			}
		});
		
	}
	
	/**
	 * Both sort actions delegate to friendsPage; showFooterIfNecessary reads
	 * friendsPage.sortedByName() when it next shows the sort row.
	 */
	protected void sortByTime() {
		friendsPage.sortByTime();
	}
	
	protected void sortByName() {
		friendsPage.sortByName();
	}

	
	/**
	 * Chooses the footer for the given page, or for the centered page when null. The sort row
	 * wins: it appears only for the friends page when friendsPage.showFooter() is true. The map
	 * row appears for an AChannelPage whose service has an event with a map position. Any other
	 * page hides both. Example: a page whose service has 3 events, the second with a map position,
	 * stops the loop at i = 1 and shows the map row.
	 */
	private void showFooterIfNecessary(IFlipPage optionalPage) {
		// The field is read once, so the null check and every later use see the same object.
		FlipView fv = flipView;

		if(fv != null) {
			if(optionalPage == null) {
				optionalPage = fv.getCurrentlyCenteredPage();
			}
			
			boolean showResortFooter = false;
			boolean showMapFooter = false;
			if(optionalPage instanceof AChannelPage) {
				IService s = ((AChannelPage)optionalPage).getService();
				// A page without a service counts as having no events.
				IPushEvent[] events = (s == null) ? new IPushEvent[]{} : s.getEvents();
				
				for(int i = 0; i < events.length; i++) {
					if(events[i].getMapPosition() != null) {
						showMapFooter = true;
						break;
					}
				}
				
				if((optionalPage == friendsPage) && friendsPage.showFooter()) {
				   showResortFooter = true;
				} else {
					showResortFooter = false;
				}
				
				
			}
			
			// Both containers are created together in initWidgets, so this one check covers both.
			if(footerMapRowContainer != null) {
				if(showResortFooter) {
					// The sort buttons are synced to the friends page's current order before the
					// row appears.
					boolean sortedByName = friendsPage.sortedByName();
					
					sortByName.setPressed(sortedByName);
					sortByTime.setPressed(!sortedByName);
					
					footerResortRowContainer.appear();
					footerMapRowContainer.hide();
				} else if (showMapFooter) {
					footerResortRowContainer.hide();
					footerMapRowContainer.appear();
				} else {
					footerMapRowContainer.hide();
					footerResortRowContainer.hide();
				}
			}
		}
	}

	
	@Override
	protected Dialog createDialog(int id) {
		if(id == EULA_DIALOG) {
			return createEulaDialog();
		}
		
		if(id == SHUTDOWN_DIALOG) {
			// Not cancelable and indeterminate; closeClientAndService shows it while the backend
			// shuts down.
			ProgressDialog dialog = new ProgressDialog(this); 
			dialog.setTitle("");
			dialog.setCancelable(false);
			dialog.setIndeterminate(true);
			
			dialog.setMessage(StringProvider.instance().getString((short) 22));
			return dialog;
		}
		
		if(id == FIRST_START_DIALOG) {
			// The dialog's click listener shuts the client down.
			FirstStartDialog dialog = new FirstStartDialog(this, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						closeClientAndService();
					}
			});

			dialog.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface arg0) {
					// The quick tip follows the first-start dialog only when the activity is not
					// finishing, the dialog was not canceled and QuickTipDialog reports tip 0 as
					// due.
					if(!isFinishing() && !((FirstStartDialog)arg0).wasCanceled() && QuickTipDialog.shouldShowQuicktip(OverviewScreen.this, (byte) 0)) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showDialog(QUICK_TIP_FIRST_MAINDECK_DIALOG);
							}
						});
					}
				}
			});
			return dialog;

		}
		
		if(id == QUICK_TIP_FIRST_MAINDECK_DIALOG) {
			QuickTipDialog dialog = new QuickTipDialog(this, (byte) 0);
			
			return dialog;
		}
		
		if(id == RATING_DIALOG) {
			return RatingDialogController.getMarketRateDialog(this, RATING_DIALOG);
		}
		
		if(id == UPDATE_AVAILABLE_DIALOG) {
			// Built from the update version in the controller's current status.
			return UpdateDialogController.getUpdateDialog(this, PushPluginController.instance().getCurrentStatus().getUpdateVersion());
		}
		
		
		// IDs not matched above are left to the superclass.
		return super.createDialog(id);	
	}
	
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if( (keyCode == 52) && event.isAltPressed()) { // ALT + X
			closeClientAndService();
		} else if ((keyCode == KeyEvent.KEYCODE_BACK) && (footer != null) ) {
			if(bundleParentService == null) {
				moveTaskToBack(true);
			}
		}
		
		
		// Shift together with AndroidSettings.INFO_MAGIC_KEY opens the info screen.
		if(event.isShiftPressed() && (keyCode  == AndroidSettings.INFO_MAGIC_KEY)) {
			Intent intent = new Intent(getBaseContext(), InfoScreen.class);
			startActivity(intent);
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Items for services, help and quit depend on PluginOptions flags; the map, profile and
	 * Facebook items are always added and kept in fields so onPrepareOptionsMenu can toggle their
	 * visibility.
	 */
	@Override
	public void fillMenu(Menu menu) {
		if(PluginOptions.SHOW_SERVICES_SCREEN) {
			MenuItem services = menu.add(StringProvider.instance().getString((short) 1));
			services.setIcon(ResourceTranslator.getDrawableId("aq_menu_services"));
			
			services.setOnMenuItemClickListener(new OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem arg0) {
					openServicesScreen();
					return true;
				}
			});
		}
	
		showOnMap = menu.add(StringProvider.instance().getString((short) 29));
		showOnMap.setIcon(android.R.drawable.ic_menu_mapmode);
		showOnMap.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem arg0) {
				showOnMap();
				return false;
			}
		});

		myProfile = menu.add(StringProvider.instance().getString((short) 118));
		myProfile.setIcon(ResourceTranslator.getDrawable(this, "aq_menu_my_profile"));
		myProfile.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem arg0) {
				showMyProfile();
				return false;
			}
		});

		facebookLogOut = menu.add(StringProvider.instance().getString((short) 169));
		facebookLogOut.setIcon(ResourceTranslator.getDrawableId("aq_fb_menu"));
		facebookLogOut.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem arg0) {
				fbLogOut();
				return true;
			}
		});

		
		if(PluginOptions.SHOW_VALTEVO_HELP) {
			MenuItem helpItem = menu.add(StringProvider.instance().getString((short) 3));
			helpItem.setIcon(android.R.drawable.ic_menu_help);
			helpItem.setOnMenuItemClickListener(new OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem arg0) {
					openHelp();
					return true;
				}
			});
		}
		
		if(PluginOptions.SHOW_OFF_OPTION) {
			MenuItem quitItem =	 menu.add(StringProvider.instance().getString((short) 0));
			quitItem.setIcon(android.R.drawable.ic_lock_power_off);
			
			quitItem.setOnMenuItemClickListener(new OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem arg0) {
					OverviewScreen.this.closeClientAndService();
					return true;
				}
			});
		}
		
	}

	/**
	 * Assigned in fillMenu and dereferenced in onPrepareOptionsMenu, so fillMenu must run first.
	 */
	private MenuItem showOnMap;
	private MenuItem myProfile;
	private MenuItem facebookLogOut;
	
	/**
	 * Opens the browser at the social controller's profile URL with "info" set to false.
	 */
	protected void showMyProfile() {
		Intent intent = new Intent(getBaseContext(), ValtevoBrowser.class);
		intent.putExtra("url", PushPluginController.instance().getSocialController().getMyProfileURL());
		intent.putExtra("info", false);
		startActivity(intent);
	}

	/**
	 * Only the social and favorites pages act on this; on any other page nothing happens.
	 */
	protected void showOnMap() {
		IFlipPage current = flipView.getCurrentlyCenteredPage();
		
		if(current == socialPage) {
			socialPage.showChannelOnMap(this);
		}
		
		if(current == favoritesPage) {
			favoritesPage.showChannelOnMap(this);;
		}
	}

	

	/**
	 * The profile item shows only with ENABLE_MY_PROFILE on the social or friends page. The map
	 * item shows on the favorites or social page when either of them has map events; with the
	 * friends page centered it stays hidden even if socialPage has map events. The Facebook item
	 * needs its flag and a Facebook state of 2.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean mapEvents =(socialPage == null ? false :  socialPage.hasMapEvents());
		mapEvents |= (favoritesPage == null ? false : favoritesPage.hasMapEvents());
		boolean onFavoritesPage = false, onSocialPage = false, onFriendsPage = false;
		
		if(flipView != null) {
			try { 
				IFlipPage p = flipView.getCurrentlyCenteredPage();
				
				onFavoritesPage = (p == favoritesPage);
				onSocialPage = (p == socialPage);
				onFriendsPage = (p == friendsPage);
			} catch (Exception e) {
				mapEvents = false;
			}
		}
		
		myProfile.setVisible(PluginOptions.ENABLE_MY_PROFILE && (onSocialPage || onFriendsPage));
		showOnMap.setVisible((onFavoritesPage || onSocialPage) && mapEvents);
		facebookLogOut.setVisible(PluginOptions.SHOW_FACEBOOK_LOGOUT_ON_MAINDECK && PushPluginController.instance().getSocialController().getStatus().getFacebookState() == 2);
		return super.onPrepareOptionsMenu(menu);
	}

	protected void openGotoView() {
		Intent intent = MapScreenIntentFactory.createMapScreenIntent(getBaseContext());
		intent.putExtra("pickFakePos", true);
		startActivity(intent);
		
	}

	
	private void openHelp() {
		// Help opening is reported under "MainDeck" before the browser opens URL 0 with "info" set
		// to true.
		PushPluginController.instance().getAnalyticsReporter().reportHelpOpened("MainDeck");
		Intent intent = new Intent(getBaseContext(), ValtevoBrowser.class);
		intent.putExtra("url", StringProvider.instance().getURL((byte) 0));
		intent.putExtra("info", true);
		startActivity(intent);
	}

	/**
	 * Shuts down in order: notifications, animations, stored deck and button positions, the
	 * progress dialog, the widget service, then the backend stop and closing every other activity.
	 * Completion arrives through coreShutDownComplete.
	 */
	private void closeClientAndService() {
		if(Notificator.instance() != null) {
			Notificator.instance().shutDown();
		}
		
		Animator.instance().end();
		
		// Stored here, before the backend stop, while the page manager and controller can still be
		// queried.
		storeActivityState();
		
		showDialog(SHUTDOWN_DIALOG);
		WidgetControlService service = WidgetControlService.getActiveInstance();
		if(service != null) {
			service.handleTurnOff();
		}

		
		PluginControl.stopValtevoBackendAsynch(this);
		ValtevoActivity.closeAllButMe(this);
		
	}
	
	@Override
	public void coreShutDownComplete() {
		startShutDown();
	}

	/**
	 * Centers the services screen on the top-level ancestor of the bundle parent, or of the
	 * selected service button. Example: service C inside bundle B inside top-level A passes A's ID
	 * as "start_center_id". With no bundle parent and no selected service button, no extra is
	 * added.
	 */
	public void openServicesScreen() {
		Intent intent = new Intent(getBaseContext(), SettingsScreen.class);
		
		if(bundleParentService != null) {
			IService focusService = bundleParentService;
			
			while (focusService.getBundle() != null) {
				focusService = focusService.getBundle();
			}
			
			intent.putExtra("start_center_id", focusService.getID());
		} else {
			MovableButton btn = pageManager.getSelectedButton();
			
			if(btn instanceof ServiceButton) { 
				IService focusService = ((ServiceButton)btn).getService();
				
				while (focusService.getBundle() != null) {
					focusService = focusService.getBundle();
				}
				
				intent.putExtra("start_center_id", focusService.getID());
			}
		}
		
		startActivity(intent);
	}
	
	/**
	 * Converts the page manager's positions into two parallel arrays; a null entry leaves ID 0 and
	 * position 0 at its index. The ordering is stored for the bundle parent, or with a null parent
	 * outside bundle mode.
	 */
	private void storeButtonPositions() {
		ArrayList<ServicePosition> servicePositions = pageManager.getServicePositions();
		long[] serviceIds = new long[servicePositions.size()];
		short[] servicePos = new short[serviceIds.length];
		
		for(int i = servicePos.length-1; i>= 0; i--) {
			ServicePosition pos = servicePositions.get(i);
			
			if(pos != null) {
				serviceIds[i] = pos.serviceID;
				servicePos[i] = pos.position;
			}
		}
		if(bundleParentService != null) {
			
			PushPluginController.instance().setServicesSorting(this.bundleParentService, serviceIds, servicePos);
		} else {
			PushPluginController.instance().setServicesSorting(null, serviceIds, servicePos);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Read again on every resume; onNewIntent replaces the intent, so a new extra takes effect
		// here. A missing extra gives Long.MIN_VALUE, which is still passed to getServiceToId.
		Bundle bundle = getIntent().getExtras();
		long id = (bundle == null) ?  Long.MIN_VALUE : bundle.getLong(BUNDLE_PARENT_ID_KEY, Long.MIN_VALUE);
		bundleParentService = PushPluginController.instance().getServiceToId(id);
		
		FrameLayout headlineSpacer = (FrameLayout)findViewById(ResourceTranslator.getWidgetId("overview_headline_bar"));
		
		// Cleared before repopulating; the title bar is added back below only for a resolved
		// bundle parent.
		headlineSpacer.removeAllViews();
		
		repopulateView();
		
		// When a parent ID was given and resolved and the check on it returns false, the title bar
		// names the parent and the parent is marked read; otherwise the headline area is emptied.
		if(id != Long.MIN_VALUE && (bundleParentService != null) && !header.showService(bundleParentService)) {
			titleBar.setBundleService(bundleParentService);
			PushPluginController.instance().setServiceRead(bundleParentService);
			
			if(headlineSpacer.getChildCount() < 1) {
				headlineSpacer.addView(titleBar);
			}
		} else {
			if(headlineSpacer.getChildCount() > 0) {
				headlineSpacer.removeAllViews();
			}
		}
		
		
		// These listeners are removed again in onPause, so updates arrive only while the screen is
		// resumed; events are scoped to bundleParentService.
		PushPluginController.instance().addServiceListener(this);
		PushPluginController.instance().addEventListener(this, bundleParentService);
		PushPluginController.instance().addPluginStatusListener(this);

		// Applies the current status at once, so dialogs due from a status that arrived while
		// unregistered are not missed.
		receiveStatusUpdate(PushPluginController.instance().getCurrentStatus());

		flipView.setHeaderWidthPercentage(0.35f);
		// Focus is requested after 300 ms; the null check covers an onDestroy that cleared
		// flipView in the meantime.
		flipView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(flipView != null) {
					flipView.requestFocus();
				}
			}
		}, 300);
		flipView.addPageFocusListener(OverviewScreen.this);
		flipView.postInvalidate();
		
		promoController.start();
		
		executeAlienRegistration();
		
		showRatingDialogIfNecessary();
		
	}

	/**
	 * While the EULA dialog is up, the rating dialog waits in postponedDialogs.
	 */
	private void showRatingDialogIfNecessary() {
		if(RatingDialogController.shouldDisplayRatingDialog(getApplicationContext())) {
			if(eulaDialogShowing == false) {
				showDialog(RATING_DIALOG);	
			} else {
				postponedDialogs.add(RATING_DIALOG);
			}
		}
	}

	/**
	 * Stores the index of the centered page; storeActivityState calls this only outside bundle
	 * mode.
	 */
	private void storeLeftDeck() {
		FlipView fv = flipView;
		if(fv != null) {
			short deck = fv.getCurrentlyCenteredPageIndex();
			SharedPreferences prefs = getSharedPreferences("valtevo_gui_storage", MODE_PRIVATE);
			
			if(prefs !=null) {
				Editor editor = prefs.edit();
				if(editor != null) {
					editor.putInt(LEFTDECK_STORAGE_KEY, deck);
					editor.commit();
				}
			}
		}
	}

	/**
	 * Returns the stored page index, or PAGE_INDEX_CHANNELS when nothing has been stored yet.
	 */
	private byte getLeftDeck() {
		SharedPreferences prefs = getSharedPreferences("valtevo_gui_storage", MODE_PRIVATE);
		
		if(!prefs.contains(LEFTDECK_STORAGE_KEY)) {
			return (byte) PluginOptions.PAGE_INDEX_CHANNELS;
		} else {
			return (byte)prefs.getInt(LEFTDECK_STORAGE_KEY, PluginOptions.PAGE_INDEX_CHANNELS);
		}
	}

	private void executeAlienRegistration() {
		if(PluginOptions.USE_ALIEN_REGISTRATION && !alienRegistered) {
			PushPluginController.instance().registerAlienAccount(PluginOptions.ALIEN_REGISTRATION_NAME);
			alienRegistered = true;
		}
	}

	/**
	 * Fills the deck for the current mode. Outside bundle mode all services are shown and social
	 * and favorites are inserted at index 0 (favorites last, so it ends up first), while friends
	 * is appended. In bundle mode, or when an option is off, a page is cleaned up and its field
	 * set to null; initWidgets runs only once, so this instance never recreates it.
	 */
	private void repopulateView() {
		pageManager.setBundleMode(bundleParentService != null);
		
		IService[] services = null;
		
		if(bundleParentService == null) {
			// Outside bundle mode the page manager gets a copy of all services; in bundle mode
			// only the parent's children.
			services = PushPluginController.instance().getServicesCopy();
		} else {
			services = bundleParentService.getChildServices();
		}
		
		// The header appears only outside bundle mode.
		flipView.showHeader(bundleParentService == null);
		
		if(PluginOptions.ENABLE_LOCAL_WALL && (bundleParentService == null)) {
			if (socialPage != null) {
				if (flipView.getPageIndex(socialPage) < 0) {
					flipView.addPage(socialPage, 0);
				}
				
				socialPage.repopulate();
			}
		} else {
			if(socialPage != null) {
				socialPage.cleanUp();
				socialPage = null;
			}
		}
		
		pageManager.repopulate(services);
		
		if(PluginOptions.ENABLE_FAVORITES_PAGE && (bundleParentService == null)) {
			if (favoritesPage != null) {
				if (flipView.getPageIndex(favoritesPage) < 0) {
					flipView.addPage(favoritesPage, 0);
				}
				
				favoritesPage.repopulate();
			}	
		} else {
			if(favoritesPage != null) {
				favoritesPage.cleanUp();
				favoritesPage = null;
			}
		}
		
		if(PluginOptions.ENABLE_FRIENDS_PAGE && (bundleParentService == null)) {
			if(friendsPage != null) {
				if (flipView.getPageIndex(friendsPage) < 0) {
					flipView.addPage(friendsPage);
				}
				
				friendsPage.repopulate();
			} 
		} else {
			if(friendsPage != null) {
				friendsPage.cleanUp();
				friendsPage = null;
			}
		}
		
		// retries until the flip view has been laid out, then restores the last deck
		Handler hrx = new Handler(Looper.getMainLooper());
		// The first run comes after 20 ms, and each zero-width run posts another one 20 ms later.
		// The fifth attempt posts nothing more, so if the view still has no width the deck is not
		// restored. Once laid out, it flips to the stored deck, refocuses leftFocusID when the
		// deck index is above 0, and refreshes the footer.
		hrx.postDelayed(new Runnable() {
			private int trials = 0;
			
			@Override
			public void run() {
				trials++;
				
				if(flipView == null || flipView.getWidth() == 0) {
					if(trials < 5) {
						new Handler(Looper.getMainLooper()).postDelayed(this, 20);
					}
					
					return;
				}
				
				byte deck = getLeftDeck();
				if(deck >= 0) {
					flipView.flipImmediatelyToPageIndex(deck);
				}
				
				if(deck > 0){
					pageManager.focusOn(leftFocusID);
				}
				
				
				showFooterIfNecessary(null);
			}
		}, 20);
	}

	/**
	 * Persists the acceptance, then on the flip view's next UI pass shows the postponed dialogs
	 * from last to first. FIRST_START_DIALOG is shown only if the busy state is still 1 at that
	 * moment. Example: [RATING, FIRST_START] shows the first-start dialog first, then the rating
	 * dialog. The list is cleared afterwards.
	 */
	private void acceptEula() {
		dismissDialog(EULA_DIALOG); 
		eulaDialogShowing = false;
		eulaAccepted = Utilities.YES;
		AndroidGuiStorageHandler.init(this).setEulaAccepted(true);
		
		FlipView fv = flipView;
		if(fv != null) {
			fv.post(new Runnable() {
				
				@Override
				public void run() {
					for(int i = postponedDialogs.size()-1; i >= 0; i--) {
						if( (postponedDialogs.get(i) != FIRST_START_DIALOG) 
								|| (PushPluginController.instance().getCurrentStatus().getBusyState() == 1)) { 
							showDialog(postponedDialogs.get(i));
						}
					}
					postponedDialogs.clear();
				}
			});
		}
	}
	
	/**
	 * Stores the refusal and then shuts the whole client down.
	 */
	private void declineEula() {
		eulaAccepted = Utilities.NO;
		AndroidGuiStorageHandler.init(this).setEulaAccepted(false);
		
		closeClientAndService();
	}
	
	
	/**
	 * The dialog is cancelable, but cancel is routed to declineEula, so leaving it with the back
	 * key counts as a refusal.
	 */
	private AlertDialog createEulaDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(StringProvider.instance().getString((short) 73));
		builder.setCancelable(true);
		String eula= StringProvider.instance().getString((short) 187);
		
		builder.setMessage(eula);
		builder.setNegativeButton(StringProvider.instance().getString((short) 75), new Dialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				declineEula();
			}
		});
		builder.setPositiveButton(StringProvider.instance().getString((short) 74), new Dialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				acceptEula();
			}
		});
		builder.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				declineEula();
			}
		});
		
		return builder.create();
	}
	
	/**
	 * Called directly by onResume and by the controller; all dialog work is posted to the UI
	 * thread. Sleep mode clears the service buttons' static buffers. The EULA dialog is requested
	 * at most once per process, and only when required and not yet accepted.
	 */
	@Override
	public void receiveStatusUpdate(IPluginStatus newStatus) {
		
		synchronized (this) {
			
			if(newStatus.isInSleepMode()) {
				ServiceButton.clearStaticBuffers();
			}
			
			synchronized (this) {
				if(PluginOptions.SHOW_VALTEVO_EULA && !eulaAccepted() && !eulaDialogShown) {
					eulaDialogShown = true;
					eulaDialogShowing = true;
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showDialog(EULA_DIALOG);
						}
					});
				}
			}

			// A busy state of 1 triggers the first-start dialog; whether it is postponed is
			// decided when the runnable runs, not when the status arrives.
			if(PluginOptions.SHOW_FIRST_START_DIALOG && newStatus.getBusyState() == 1) {
				flipView.post(new Runnable() {
				@Override
					public void run() {
						if(eulaDialogShowing) {
							postponedDialogs.add(FIRST_START_DIALOG);
						} else {
							showDialog(FIRST_START_DIALOG);
						}
					};
				});
				}
			
			// The update dialog appears only when UpdateDialogController approves this version,
			// and it is postponed while the EULA dialog is up.
			if(PluginOptions.SHOW_UPDATE_DIALOG && newStatus.isUpdateAvailable()) {
				int version = newStatus.getUpdateVersion();
				
				if(UpdateDialogController.shouldShowDialog(this, version)) {
					flipView.post(new Runnable() {
						@Override
						public void run() {
							if(eulaDialogShowing) {
								postponedDialogs.add(UPDATE_AVAILABLE_DIALOG);
							} else {
								showDialog(UPDATE_AVAILABLE_DIALOG);
							}
						}
					});
				}
				
			}
			
			if(!newStatus.getConnected()) {
			}
		}
	}
	
	/**
	 * Reads stored acceptance once, when the cache is still UNKNOWN; later calls use the cached
	 * value.
	 */
	private boolean eulaAccepted() {
		if(eulaAccepted == Utilities.UNKNOWN) {
			eulaAccepted = AndroidGuiStorageHandler.init(this).getEulaAccepted() ? Utilities.YES : Utilities.NO; 
		}
		return (eulaAccepted == Utilities.YES);
	}

	
	
	/**
	 * Mirrors onResume: marks the bundle parent read, stores the deck and button order, remembers
	 * the selected service for refocusing, unregisters all listeners, stops the promo area and
	 * unhooks the pages and shop job listeners.
	 */
	@Override
	protected void onPause() {
		if(inBundleMode()) {
			PushPluginController.instance().setServiceRead(bundleParentService);
		}
		
		storeActivityState();
		
		ServiceButton btn = pageManager.getSelectedButton();
		// Long.MIN_VALUE is stored when no button is selected, matching the field's initial value.
		leftFocusID =   (btn == null) ? Long.MIN_VALUE : btn.getService().getID(); 
		flipView.removePageFocusListener(this);
		
		PushPluginController.instance().removeServiceListener(this);
		PushPluginController.instance().removeEventListener(this);
		PushPluginController.instance().removePluginStatusListener(this);
		
		promoController.stop();
		
		if(socialPage != null) {
			socialPage.unhook();
		}
		
		if(friendsPage != null) {
			friendsPage.unhook();
		}
		
		if(favoritesPage != null) {
			favoritesPage.unhook();
		}
		
		if(connectedShopChannel != null) {
			connectedShopChannel.removeAllJobListeners();
		}
		
		super.onPause();
	}

	/**
	 * The deck is stored only outside bundle mode, so a bundle instance never overwrites the main
	 * deck's remembered page; button positions are stored in both modes, keyed by parent.
	 */
	private void storeActivityState() {
		if(!inBundleMode()) {
			storeLeftDeck();
		}
		storeButtonPositions();
	}
	
	/**
	 * The fields are set to null so delayed runnables that check flipView for null stop touching
	 * the destroyed views.
	 */
	@Override
	protected void onDestroy() {
		flipView.cleanUp();
		flipView = null;
		
		pageManager.cleanUp();
		pageManager = null;
		
		titleBar.cleanUp();
		titleBar = null;
		
		super.onDestroy();
	}

	/**
	 * Only replaces the intent; the following onResume reads the new bundle parent extra from it.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
	}

	/**
	 * Adds a button only for a service at this screen's level: a top-level service outside bundle
	 * mode, or, in bundle mode, a child whose parent ID equals the bundle parent's. Example: in
	 * bundle mode for parent 7, a service in bundle 7 is added and a top-level one is ignored.
	 */
	@Override
	public void handleNewService(IService newService) {
		IService daddy = newService.getBundle();
		
		if((bundleParentService == null && daddy == null) ||
		   (bundleParentService != null && daddy != null && (bundleParentService.getID() == daddy.getID()))) {
			pageManager.addButtonAsynch(newService);
		}
	}

	private boolean inBundleMode() {
		return bundleParentService != null;
	}

	@Override
	public void handleServiceChanged(IService changedService) {
		pageManager.invalidateServiceButton(changedService);
	}

	@Override
	public void handleServiceDeleted(IService deletedService) {
		pageManager.removeButtonToService(deletedService);
	}

	@Override
	public void handleServiceReplaced(IService oldService, IService replacement) {
		pageManager.replaceButtonService(oldService, replacement);
	}

	@Override
	public void handleEventChanged(IPushEvent changedEvent,
			IService inChildService, byte changeType) {
		
		invalidateServiceButton(changedEvent, inChildService);
		
	}

	@Override
	public void handleEventRemoved(IPushEvent removed, IService inChildService) {
		invalidateServiceButton(removed, inChildService);
	}

	@Override
	public void handleNewEvent(IPushEvent newEvent, IService inChildService) {
		invalidateServiceButton(newEvent, inChildService);
	}

	/**
	 * Every event here belongs to inChildService, so one invalidation covers the whole batch; the
	 * footer is then refreshed on the UI thread.
	 */
	@Override
	public void handleBulkEventChange(IService inChildService,
			IPushEvent[] removedEvents, IPushEvent[] newEvents) {
		
		if(newEvents.length > 0) {
			invalidateServiceButton(newEvents[0], inChildService);
		} else if(removedEvents.length > 0) {
			invalidateServiceButton(removedEvents[0], inChildService);
		}
		
		runOnUiThread(footerUpdater);
	}
	
	/**
	 * Invalidates the button of the child service and skips the call once onDestroy has cleared
	 * pageManager.
	 */
	private void invalidateServiceButton(IPushEvent event, IService childService) {
		if(pageManager != null) {
			pageManager.invalidateServiceButton(childService);
		}
	}
	

	/**
	 * One shared runnable, posted by handleBulkEventChange, that re-evaluates the footer for the
	 * centered page.
	 */
	private Runnable footerUpdater = new Runnable() {
		@Override
		public void run() {
			showFooterIfNecessary(null);
		}
	};

	@Override
	public void handleAddButtonPressed(short targetPosition) {
		playClickSound();
		openStore(targetPosition);
		
	}

	/**
	 * Reports the shop entry, then opens the shop with the slot under "targetPosition".
	 */
	private void openStore(short targetPosition) {
		Intent intent = new Intent(getBaseContext(), ShopMain.class);
		intent.putExtra("targetPosition", targetPosition);
		PushPluginController.instance().getAnalyticsReporter().reportShopEntered();
		
		startActivity(intent);
	}
	
	/**
	 * A type 3 service with children opens another instance of this screen in bundle mode; a type
	 * 3 service without children does nothing. Type 0 opens the browser. Other types open the
	 * detail screen for fewer than 2 events, otherwise the result list, which receives the ID
	 * under the key "serviceId".
	 */
	@Override
	public void handleButtonPressed(ServiceButton btn) {
		// Analytics and the click sound happen on every press, even for a type 3 service without
		// children, which opens nothing.
		PushPluginController.instance().getAnalyticsReporter().reportChannelEntered(btn.getService());
		
		playClickSound();
		
		if(btn.getService().getServiceType() == 3 && btn.getService().getChildServices() != null && btn.getService().getChildServices().length > 0) {
			Intent intent = new Intent(getBaseContext(), OverviewScreen.class);
			intent.putExtra(BUNDLE_PARENT_ID_KEY, btn.getService().getID());
			startActivity(intent);
		} else if(btn.getService().getServiceType() != 3) {//otherwise dont open a subservice template with no children
			if(btn.getService().getServiceType() == 0) {
				Intent intent = new Intent(getBaseContext(), ValtevoBrowser.class);
				intent.putExtra("url", (PushPluginController.instance().getReactiveQueryURL(btn.getService())));
				
				startActivity(intent);
			} else {
				if(btn.getService().getOverallEventCount() < 2) { 
					Intent intent = new Intent(getBaseContext(), DetailScreen.class);
					intent.putExtra("serviceId", btn.getService().getID());
					startActivity(intent);
				} else {
					Intent intent = new Intent(getBaseContext(), ResultListScreen.class);
					intent.putExtra("serviceId",btn.getService().getID());
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Passes the current bearing to each page that implements IOrientationProcessor.
	 */
	@Override
	protected void bearingChanged(SensorEvent event) {
		if(flipView != null) {
			ArrayList<IFlipPage> pages = flipView.getPages();
			
			for(int i = pages.size() -1; i >= 0; i--) {
				if(pages.get(i) instanceof IOrientationProcessor) {
					((IOrientationProcessor)pages.get(i)).orientationChanged(getBearing());
				}
			}
		}
	}

	/**
	 * Removing a button unsubscribes its service's channel through the shop controller.
	 */
	@Override
	public void handleButtonRemoved(ServiceButton removedButton) {
		PushPluginController.instance().getShopController().unsubscribeChannel(removedButton.getService());
	}

	/**
	 * Registered in onResume and removed in onPause; updates the footer for the page that gained
	 * focus.
	 */
	@Override
	public void pageFocusChanged(IFlipPage focusPage) {
		showFooterIfNecessary(focusPage);
	}
}

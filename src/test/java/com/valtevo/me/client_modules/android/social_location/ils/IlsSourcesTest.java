/*
 * Drives the location picker through IlsApp for three sources: a text search on the map, a
 * contact's postal address, and a favourite event. Each case starts the app and the picker,
 * chooses a source, waits with app.host.await for background work to reach the UI, and attaches
 * the chosen place. The result Intent returned by app.answer is then checked for its category,
 * name, phone, address and coordinates. The nested Contacts provider supplies the address book
 * rows that the contact case reads through ContactsContract.
 */
package com.valtevo.me.client_modules.android.social_location.ils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.widget.TextView;

import com.valtevo.me.client_modules.AppRun;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.map_screen.MapApp;
import com.valtevo.me.client_modules.android.gui_client.map_screen_impl.MapScreen;
import com.valtevo.me.client_modules.android.social_location.ils.favorites.IlsFavoriteRow;
import com.valtevo.me.client_modules.android.social_location.ils.favorites.IlsFavorites;
import com.valtevo.me.client_modules.android.social_location.ils.map.list.AddressListRow;
import com.valtevo.me.client_modules.android.social_location.ils.map.list.AddressListScreen;
import com.valtevo.me.client_modules.android.social_location.ils.map2.BubbleAddressMarker;
import com.valtevo.me.client_modules.android.social_location.ils.map2.IlsOverlay;
import com.valtevo.me.client_modules.android.gui_client.map_screen.overlays.IMapMarker;
import com.valtevo.me.client_modules.android.widgets.IDynamicListRow;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/**
 * The location picker's other sources: a search on the map, a contact's address, a favourite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IlsSourcesTest {

	/**
	 * Runs the app and its screens; a fresh one is made for each case because JUnit builds a new
	 * test instance per method.
	 */
	private final IlsApp app = new IlsApp();

	@After
	public void stop() {
		// Stops the app after each case so screens and background work do not reach into the next
		// one.
		app.stop();
	}

	/**
	 * a search on the map shows the places around and the geocoder's addresses as markers,
	 * nearest first, the first one chosen; the list shows places and addresses apart, and the one
	 * picked there is chosen on the map and attached.
	 */
	@Test
	public void searchesPlacesAndAddressesAndAttachesTheOnePicked() throws Exception {
		app.start();
		app.startPicker();
		MapScreen map = app.choose("lbl_search");
		// The overlay holds the markers and the current choice that the assertions below read.
		final IlsOverlay overlay = (IlsOverlay) MapApp.screen(map).getOverlay();
		((TextView) map.findViewById(ResourceTranslator.getWidgetId("search_input"))).setText("Tal");
		// Typing "Tal" and pressing the search button starts the search off the UI thread.
		map.findViewById(ResourceTranslator.getWidgetId("search_button")).performClick();
		// The results reach the markers on the search's thread; the first is chosen on the UI
		// thread after that.
		app.host.await("the search's markers, the first one chosen",
		    () -> overlay.getMapMarkers().length == 3 && overlay.getCurrentMarker() == overlay.getMapMarkers()[1]);
		// The wait above required three markers with index 1 current; index 1 is a place from the
		// search and index 2 a geocoded address.
		IMapMarker[] markers = overlay.getMapMarkers();
		assertEquals("Pizzeria Tal", ((BubbleAddressMarker) markers[1]).getAddress().getTitle());
		assertEquals("Tal 12", ((BubbleAddressMarker) markers[2]).getAddress().getAddressLine());
		app.save(map, "ils-search.png");

		// The list button has no accessor, so it is reached through reflection; renaming the field
		// breaks this case.
		java.lang.reflect.Field listButton = IlsOverlay.class.getDeclaredField("listButton");
		listButton.setAccessible(true);
		((android.view.View) listButton.get(overlay)).performClick();
		// app.next() returns the screen that the click started, here the address list.
		AddressListScreen list = app.next();
		app.settle(list);
		StringBuilder shown = new StringBuilder();
		IDynamicListRow address = null;
		// Address rows add their address line and "; ", other rows add "| ", and address ends as
		// the last address row; "| Tal 20; | Tal 12; " means place and address rows alternate and
		// the row tapped is Tal 12.
		for (IDynamicListRow row : IlsApp.list(list).getRows()) {
			if (row instanceof AddressListRow) {
				shown.append(((AddressListRow) row).getAddress().getAddressLine()).append("; ");
				address = row;
			} else {
				shown.append("| ");
			}
		}
		assertEquals("| Tal 20; | Tal 12; ", shown.toString());
		app.tapRow(list, address);
		// Going back must return the same map instance, not a new one, for the chosen marker to be
		// checked on it.
		assertSame(map, app.back());
		// Picking Tal 12 in the list makes its marker, the one at index 2, current on the map.
		assertSame(markers[2], overlay.getCurrentMarker());

		map.findViewById(ResourceTranslator.getWidgetId("ils_attach")).performClick();
		Intent result = app.answer(Activity.RESULT_OK);
		// A search result is attached with category 5, where a contact gives 4 and a favourite
		// gives 2.
		assertEquals(5, result.getByteExtra(IlsUtilities.SEE_MY_LOC_CATEGORY, (byte) -1));
		// The attached address joins street and city with ", ".
		assertEquals("Tal 12, München", result.getStringExtra(IlsUtilities.SEE_MY_LOC_ADDRESS));
		assertEquals(48.1361, result.getDoubleExtra(IlsUtilities.SEE_MY_LOC_LAT, 0), 1e-6);
	}

	/** The phone's address book: two contacts with a postal address, one of them with phones. */
	public static class Contacts extends ContentProvider {

		public boolean onCreate() {
			return true;
		}

		/**
		 * Phone queries are answered by path prefix and postal ones by the last path segment; a
		 * phone query needs a non-null args array, since args[0] is read without a check.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			if (uri.getPath().startsWith("/data/phones")) {
				MatrixCursor phones = new MatrixCursor(new String[] { Phone.CONTACT_ID, Phone.TYPE, Phone.NUMBER });
				// Only contact 7 has phones; the home fax comes first and the mobile second, and
				// the case expects the mobile to be attached.
				if ("7".equals(args[0])) {
					phones.addRow(new Object[] { 7, Phone.TYPE_FAX_HOME, "+49 89 7654" });
					phones.addRow(new Object[] { 7, Phone.TYPE_MOBILE, "+49 170 1234567" });
				}
				return phones;
			}
			MatrixCursor postal = new MatrixCursor(new String[] { StructuredPostal.CONTACT_ID, StructuredPostal.DISPLAY_NAME_PRIMARY,
					StructuredPostal.STREET, StructuredPostal.POSTCODE, StructuredPostal.CITY, StructuredPostal.COUNTRY,
					StructuredPostal.FORMATTED_ADDRESS });
			// A URI ending in 1 gives Anna Berger (contact 7) in Tal 12; any other ending gives
			// Carl Faraway, whose address the geocoder does not find.
			if (uri.getLastPathSegment().equals("1")) {
				postal.addRow(new Object[] { 7, "Anna Berger", "Tal 12", "80331", "München", "Germany", "Tal 12\n80331 München\nGermany" });
			} else {
				postal.addRow(new Object[] { 8, "Carl Faraway", "Nowhere Road 1", "99999", "Atlantis", "Germany", "Nowhere Road 1\n99999 Atlantis" });
			}
			return postal;
		}

		public String getType(Uri uri) {
			// The picker only reads contacts, so the type, insert, delete and update answers carry
			// no data.
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The user picks the contact's address in the phone's contact picker. */
	private MapScreen pickContact(long row) throws Exception {
		// Tapping the contacts entry must start the system picker for a result, which Robolectric
		// records instead of launching.
		app.top().findViewById(ResourceTranslator.getWidgetId("lbl_from_contacts")).performClick();
		ShadowActivity picker = shadowOf(app.top());
		ShadowActivity.IntentForResult pick = picker.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(StructuredPostal.CONTENT_URI, pick.intent.getData());
		// Hands back a data URI ending in the given row, so the provider's query chooses its
		// contact by that row.
		picker.receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, String.valueOf(row))));
		// The map opened to find the picked contact's address.
		return app.next();
	}

	/**
	 * a contact's address is found on the map (while a progress dialog shows) and attached
	 * with the contact's name and first phone number of an accepted kind; an address the geocoder
	 * does not know ends, 25 s later, in the failure dialog, which closes the map.
	 */
	@Test
	public void attachesAContactsAddress() throws Exception {
		// The provider is registered under the contacts authority before the app starts, so every
		// contact lookup reaches it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		app.start();
		app.startPicker();
		MapScreen map = pickContact(1);
		final IlsOverlay overlay = (IlsOverlay) MapApp.screen(map).getOverlay();
		final MapScreen shown = map;
		// Waits until the contact's marker, on channel 1, is current and the finding dialog has
		// closed.
		app.host.await("the contact on the map", () -> overlay.getCurrentMarker() != null
				&& overlay.getCurrentMarker().getChannelIndex() == 1 && !finding(shown));
		BubbleAddressMarker contact = (BubbleAddressMarker) overlay.getCurrentMarker();
		assertEquals("Anna Berger", contact.getAddress().getTitle());
		// The contact's Tal 12 resolves to the same latitude as the search result for Tal 12.
		assertEquals(48.1361, contact.getCoord().getLat(), 1e-6);
		map.findViewById(ResourceTranslator.getWidgetId("ils_attach")).performClick();
		Intent result = app.answer(Activity.RESULT_OK);
		assertEquals(4, result.getByteExtra(IlsUtilities.SEE_MY_LOC_CATEGORY, (byte) -1));
		assertEquals("Anna Berger", result.getStringExtra(IlsUtilities.SEE_MY_LOC_NAME));
		assertEquals("+49 170 1234567", result.getStringExtra(IlsUtilities.SEE_MY_LOC_PHONE_NUMBER));
		assertEquals("Tal 12, München", result.getStringExtra(IlsUtilities.SEE_MY_LOC_ADDRESS));
		assertEquals(11.58, result.getDoubleExtra(IlsUtilities.SEE_MY_LOC_LNG, 0), 1e-6);

		app.startPicker();
		map = pickContact(2);
		// Right after the pick, the finding dialog shows while the lookup of Carl's address is
		// running.
		assertTrue(finding(map));
		// Lets 25 s pass on the app's clock so the failed lookup ends in its dialog.
		app.later(25000);
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(map.getString(ResourceTranslator.getStringId("could_not_find_location")),
				shadowOf(failed).getMessage().toString());
		failed.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Gives the click's work 100 ms to run before checking that the map is finishing.
		app.host.pass(100);
		assertTrue(map.isFinishing());
	}

	/** true while the map shows that it is finding the contact's address */
	private static boolean finding(MapScreen map) {
		// No dialog is made until the map shows it, so null counts as not finding.
		android.app.Dialog d = shadowOf(map).getDialogById(IlsOverlay.DIALOG_ID_FINDING_CONTACT_COORD);
		return d != null && d.isShowing();
	}

	/**
	 * an event made a favourite is listed among the favourites; picked there, it is shown
	 * on the map and attached with its name and phone number; taken back from the favourites, it
	 * is no longer listed.
	 */
	@Test
	public void attachesAFavouriteAndForgetsItWhenItIsNoLongerOne() throws Exception {
		app.start();
		// The event is looked up by its id and marked as a favourite the way the event screen's
		// star does.
		final IPushEvent walk = app.event("1004");
		// as the event screen's star does
		AppRun.ppc().setEventAsFavorite(walk, true);
		// The favourite reaches the services tagged "favs" asynchronously, so the case waits
		// before opening the picker.
		app.host.await("the favourite", () -> favourites().contains(walk.getID()));
		app.startPicker();
		IlsFavorites list = app.choose("lbl_favorites");
		app.settle(list);
		IDynamicListRow shown = null;
		// Finds the row whose event has the walk's id; if none is listed, shown stays null and the
		// tap fails.
		for (IDynamicListRow row : IlsApp.list(list).getRows())
			if (row instanceof IlsFavoriteRow && ((IPushEvent) ((IlsFavoriteRow) row).getData()).getID().equals(walk.getID()))
				shown = row;
		app.tapRow(list, shown);
		MapScreen map = app.next();
		IlsOverlay overlay = (IlsOverlay) MapApp.screen(map).getOverlay();
		assertEquals("Old town guided walk", ((BubbleAddressMarker) overlay.getCurrentMarker()).getAddress().getTitle());
		map.findViewById(ResourceTranslator.getWidgetId("ils_attach")).performClick();
		Intent result = app.answer(Activity.RESULT_OK);
		// A favourite is attached with category 2, and its phone number comes from the event.
		assertEquals(2, result.getByteExtra(IlsUtilities.SEE_MY_LOC_CATEGORY, (byte) -1));
		assertEquals("Old town guided walk", result.getStringExtra(IlsUtilities.SEE_MY_LOC_NAME));
		assertEquals("+49897654321", result.getStringExtra(IlsUtilities.SEE_MY_LOC_PHONE_NUMBER));
		assertEquals(48.1372, result.getDoubleExtra(IlsUtilities.SEE_MY_LOC_LAT, 0), 1e-6);

		AppRun.ppc().setEventAsFavorite(walk, false);
		// Waits for the removal to reach the tagged services, as on adding.
		app.host.await("the favourite gone", () -> !favourites().contains(walk.getID()));
		app.startPicker();
		list = app.choose("lbl_favorites");
		app.settle(list);
		// No favourite row at all may remain, so the walk must have been the only favourite.
		for (IDynamicListRow row : IlsApp.list(list).getRows())
			assertTrue(!(row instanceof IlsFavoriteRow));
	}

	/** the ids of the favourite events */
	private static ArrayList<String> favourites() {
		// Collects the event ids of every service tagged "favs"; an event in two such services is
		// listed twice.
		ArrayList<String> ids = new ArrayList<String>();
		for (IService s : PushPluginController.instance().getServicesWithTag("favs"))
			for (IPushEvent e : s.getEvents())
				ids.add(e.getID());
		return ids;
	}
}

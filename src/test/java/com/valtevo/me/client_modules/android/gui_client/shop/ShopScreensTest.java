/*
 * Runs the channel store screens on a DeckHost-driven app against the store server that
 * ShopEndpoints.store returns for the host. It covers browsing, search, channel details,
 * subscribing, unsubscribing, rating and preview codes. startApp starts and moves the app before
 * every test. Each screen is opened by reading the next intent from the screen that started it,
 * building that activity with Robolectric and recording its controller, and stopApp closes those
 * controllers newest first before stopping the host. List rows are read from a DynamicListView
 * held in a screen's private field and tapped by adding up row heights to a y position. Loading
 * happens off the test thread, so every check that depends on it goes through AppHost's wait
 * methods.
 */
package com.valtevo.me.client_modules.android.gui_client.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.AppRun;
import com.valtevo.me.client_modules.android.AndroidPlatformFactory;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.overview_screen.DeckHost;
import com.valtevo.me.client_modules.android.gui_client.overview_screen.OverviewScreen;
import com.valtevo.me.client_modules.android.widgets.DynamicListView;
import com.valtevo.me.client_modules.android.widgets.FlipView;
import com.valtevo.me.client_modules.android.widgets.IDynamicListRow;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.content_aloqame.PlaceholderService;
import com.valtevo.me.client_modules.shared.content_aloqame.Service;
import com.valtevo.me.client_modules.shared.gui.content.IService;
import com.valtevo.me.client_modules.shared.gui.shop.IShopChannel;
import com.valtevo.me.client_modules.shared.gui.shop.IShopJob;
import com.valtevo.me.client_modules.shared.gui.shop.IShopList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.ShopEndpoints;
import standin.ShopStore;

/**
 * the channel store on the running app, opened with a tap on the deck's "+", with the
 * stand-in store and TraX servers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopScreensTest {

    private final DeckHost app = new DeckHost();
    /**
     * Field initializers run in declaration order, so app already exists when its host is read
     * here.
     */
    private final AppHost host = app.host;
    /**
     * Every controller built by next(), kept so that stopApp can close them in reverse.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
    private OverviewScreen deck;
    private PushPluginController ppc;
    private ShopStore server;

    @Before
    public void startApp() throws Exception {
        deck = app.start();
        app.goToMunich();
        ppc = AppRun.ppc();
        server = ShopEndpoints.store(host.standIn);
    }

    @After
    public void stopApp() {
        // Newest screens are closed first. A RuntimeException from one screen's lifecycle is
        // ignored so that the others still close and app.stop always runs.
        for (int i = screens.size() - 1; i >= 0; i--) {
            try {
                screens.get(i).pause().stop().destroy();
            } catch (RuntimeException finishedByTheApp) {
            }
        }
        app.stop();
    }

    /** the "+" opens the store with its buttons and the featured channels. */
    @Test
    public void storeOpensFromTheDeck() throws Exception {
        ShopMain shop = openStore();
        assertEquals(View.GONE, view(shop, "shopmain_all").getVisibility());
        assertEquals("Categories", text(shop, "shopmain_categories"));
        assertEquals("Search", text(shop, "shopmain_search"));
        assertEquals("My Channels", text(shop, "shopmain_my_subscriptions"));
        awaitRows(shop, "featuredList", "[City News, Lunch Deals, Match Day, Lakes & Pools]");
        // The store's position for the next new channel must equal the "+" cell that opened it.
        assertEquals(plus, ShopMain.nextAddPosition);
    }

    /** categories, a category with a sub-list, sorting and the next page. */
    @Test
    public void browseListsWithSubListsSortingAndPaging() throws Exception {
        ShopMain shop = openStore();
        view(shop, "shopmain_categories").performClick();
        ShopListScreen categories = next(shop, ShopListScreen.class);
        // A trailing ", ]" in the expected lists below is the loading row, which has no name.
        awaitRows(categories, "listView", "[Around Town, News & Weather, Food & Nightlife, Sport & Leisure]");

        tapRow(categories, "listView", "Sport & Leisure");
        ShopListScreen sport = next(categories, ShopListScreen.class);
        awaitRows(sport, "listView", "[Outdoors, Match Day, Lakes & Pools, Trails]");

        // The categories screen is still live, so a second tap there starts another list, read
        // again from that same screen.
        tapRow(categories, "listView", "Around Town");
        ShopListScreen town = next(categories, ShopListScreen.class);
        awaitRows(town, "listView", "[Traffic, City News, Match Day, Weather Alerts, Lunch Deals, Lakes & Pools, "
                + "Trails, Pollen Count, Night Owl, Gourmet Guide, ]");
        // Sorting changes only the order. The loading row stays last until the next page arrives.
        view(town, "sort_by_age").performClick();
        awaitRows(town, "listView", "[Street Food, Night Owl, Lunch Deals, Match Day, Gourmet Guide, Lakes & Pools, "
                + "Weather Alerts, Trails, City News, Pollen Count, ]");
        // Scrolling to the end loads the next page, which replaces the loading row with Traffic.
        scrollToEnd(town, "listView");
        awaitRows(town, "listView", "[Street Food, Night Owl, Lunch Deals, Match Day, Gourmet Guide, Lakes & Pools, "
                + "Weather Alerts, Trails, City News, Pollen Count, Traffic]");
    }

    /** a search needs 2 characters; the last 11 queries are kept. */
    @Test
    public void searchNeedsTwoCharactersAndKeepsElevenQueries() throws Exception {
        ShopMain shop = openStore();
        view(shop, "shopmain_search").performClick();
        assertEquals(View.VISIBLE, view(shop, "search_overlay").getVisibility());
        ((TextView) view(shop, "search_input")).setText("s");
        // With one character the button is disabled, and calling startSearch directly starts no
        // screen either.
        assertFalse(view(shop, "search_button").isEnabled());
        shop.startSearch();
        assertNull(shadowOf(shop).getNextStartedActivity());
        // The controller's list for "s" reports loading state 4, not the 3 that the other waits
        // treat as loaded.
        assertEquals(4, ppc.getShopController().searchChannels("s").getLoadingState());

        ((TextView) view(shop, "search_input")).setText("sky");
        view(shop, "search_button").performClick();
        ShopListScreen found = next(shop, ShopListScreen.class);
        awaitRows(found, "listView", "[Weather Alerts, Pollen Count]");

        // The identity checks below depend on every query made in this test, the earlier "s" and
        // "sky" included. Adding or removing a query shifts the point where "weather" drops out.
        IShopList weather = ppc.getShopController().searchChannels("weather");
        for (int i = 0; i < 9; i++) {
            ppc.getShopController().searchChannels("query " + i);
        }
        // Compared with ==, so the cached list object itself must come back, not just an equal
        // one.
        assertTrue(weather == ppc.getShopController().searchChannels("weather"));
        ppc.getShopController().searchChannels("query 9");
        assertFalse(weather == ppc.getShopController().searchChannels("weather"));
    }

    /** a channel's detail: head, rating, description and sub-channel pages. */
    @Test
    public void channelDetail() throws Exception {
        ShopMain shop = openStore();
        view(shop, "shopmain_my_subscriptions").performClick();
        ShopListScreen mine = next(shop, ShopListScreen.class);
        // Waiting for Traffic makes sure the list has loaded before City News is tapped.
        awaitRow(mine, "listView", "Traffic");
        tapRow(mine, "listView", "City News");
        final ShopDetailScreen news = next(mine, ShopDetailScreen.class);
        host.await("the details", new AppHost.Condition() {
            public boolean holds() {
                return text(news, "shop_detail_provider").equals("Valtevo Media");
            }
        });
        assertEquals("City News", text(news, "shop_detail_title"));
        assertEquals("(2 ratings)", text(news, "shop_detail_rating_count"));
        assertEquals(View.VISIBLE, view(news, "shop_detail_rating").getVisibility());
        assertEquals("Unsubscribe now", text(news, "shop_un_subscribe_button"));
        // City News has a single page of description, without sub-channel pages.
        assertEquals(1, flipView(news).getPages().size());

        // The list screen is still live and starts the second detail screen.
        tapRow(mine, "listView", "Traffic");
        final ShopDetailScreen traffic = next(mine, ShopDetailScreen.class);
        assertEquals("Traffic", text(traffic, "shop_detail_title"));
        host.await("the sub-channel page", new AppHost.Condition() {
            public boolean holds() {
                // The pages are built only after sub-channel 103 reports state 3. The pass of 100
                // ms that follows lets the UI add the second page.
                return ppc.getShopController().getShopChannelToID(103).getLoadingState() == 3;
            }
        });
        host.pass(100);
        assertEquals(2, flipView(traffic).getPages().size());
        assertEquals(View.GONE, view(traffic, "shop_detail_rating").getVisibility());
    }

    /** a subscription puts the channel on the deck, where it stays after a restart. */
    @Test
    public void subscribeAddsTheChannelToTheDeck() throws Exception {
        ShopMain shop = openStore();
        awaitRows(shop, "featuredList", "[City News, Lunch Deals, Match Day, Lakes & Pools]");
        tapRow(shop, "featuredList", "Lunch Deals");
        final ShopDetailScreen lunch = next(shop, ShopDetailScreen.class);
        host.await("the subscribe row", new AppHost.Condition() {
            public boolean holds() {
                return text(lunch, "shop_un_subscribe_button").equals("Subscribe now!");
            }
        });
        // The price text is expected with a trailing space.
        assertEquals("Free ", text(lunch, "shop_price_field"));
        view(lunch, "shop_un_subscribe_button").performClick();
        // The subscribe click ends the detail screen at once, and a placeholder stands for the
        // channel until the server answers.
        assertTrue(lunch.isFinishing());
        assertTrue(service(104) instanceof PlaceholderService);
        host.await("the subscription at the server", new AppHost.Condition() {
            public boolean holds() {
                return subscribed(104);
            }
        });
        // the session asks the server on its next position report (or ping) and gets the new channel
        app.moveTo(48.146, 11.575);
        host.await("Lunch Deals on the deck", new AppHost.Condition() {
            public boolean holds() {
                IService s = service(104);
                return s != null && !(s instanceof PlaceholderService) && s.getName().equals("Lunch Deals");
            }
        });
        // The new channel takes the deck position where the "+" was, which the store reported as
        // its next add position.
        assertEquals(plus, ((Service) service(104)).getDeckPosition());

        // A full shutdown and a fresh init with only the platform factory. The channel must still
        // be present afterwards, so it must come from stored state and not from this session's
        // memory.
        ppc.shutDown();
        ppc.init(new AndroidPlatformFactory(RuntimeEnvironment.getApplication()), null, null, null, null);
        assertNotNull(service(104));
    }

    /** a channel subscribed just before the app quits, before TraX sent it, is on the deck once after the restart. */
    @Test
    public void channelSubscribedBeforeQuittingIsOnTheDeckOnceAfterTheRestart() throws Exception {
        // Subscribes through the controller and shuts down before the session has fetched the
        // channel. This tests the window in which only a placeholder exists.
        IShopChannel lunch = ppc.getShopController().getTrialShopChannelToID(104);
        ppc.getShopController().subscribeToChannel(lunch, null, (short) 5);
        host.await("the subscription at the server", new AppHost.Condition() {
            public boolean holds() {
                return subscribed(104);
            }
        });
        ppc.shutDown();
        ppc.init(new AndroidPlatformFactory(RuntimeEnvironment.getApplication()), null, null, null, null);
        host.await("Lunch Deals from TraX", new AppHost.Condition() {
            public boolean holds() {
                return DeckHost.service("Lunch Deals") != null;
            }
        });
        // Counts the services with feed id 104 and expects exactly one, so a leftover placeholder
        // next to the fetched channel fails the test. Every service must be a Service for the cast
        // to hold.
        int services = 0;
        for (IService s : ppc.getServicesCopy()) {
            services += ((Service) s).getFeedID() == 104 ? 1 : 0;
        }
        assertEquals(1, services);
    }

    /** a priced channel is refused as unpaid and goes off the deck again, until (here the test) paid for it. */
    @Test
    public void pricedChannelIsRefusedUntilPaid() throws Exception {
        IShopChannel gourmet = ppc.getShopController().getTrialShopChannelToID(106);
        ppc.getShopController().subscribeToChannel(gourmet, null, (short) 5);
        // The server refuses the unpaid subscription, and the placeholder is then removed from the
        // deck.
        host.await("the placeholder off the deck", new AppHost.Condition() {
            public boolean holds() {
                return service(106) == null;
            }
        });
        assertFalse(subscribed(106));

        // Once the store server marks the channel paid for this user, the same subscribe call goes
        // through.
        server.markPaid(ppc.getUserName(), 106);
        ppc.getShopController().subscribeToChannel(gourmet, null, (short) 5);
        host.await("the subscription at the server", new AppHost.Condition() {
            public boolean holds() {
                return subscribed(106);
            }
        });
    }

    /** an unsubscription with its reason takes the channel off the deck and the server's list. */
    @Test
    public void unsubscribeWithAReason() throws Exception {
        final ShopDetailScreen news = openDetail("City News");
        view(news, "shop_un_subscribe_button").performClick();
        ShopUnsubscribeReasonScreen reason = next(news, ShopUnsubscribeReasonScreen.class);
        ((RadioButton) view(reason, "reason_bad_content")).setChecked(true);
        view(reason, "but_ok").performClick();
        host.await("City News off the deck and the server", new AppHost.Condition() {
            public boolean holds() {
                return service(101) == null && !subscribed(101);
            }
        });
        // Exactly one unsubscription is recorded under reason 4 after this single choice.
        assertEquals(1, server.unsubscribeReasonCount(4));
        assertFalse(ppc.getShopController().getShopChannelToID(101).isCurrentlySubscribed());
    }

    /** a click on the description rates the channel, with a comment. */
    @Test
    public void rateAndComment() throws Exception {
        final ShopDetailScreen news = openDetail("City News");
        FlipView pages = flipView(news);
        // A tap at the middle of the width, 12 px from the top of the description pages, opens the
        // rating dialog.
        tap(pages, pages.getWidth() / 2, 12);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RateCommentDialog);
        ((RatingBar) dialog.findViewById(id("ratedialog_rate_bar"))).setRating(4.5f);
        ((EditText) dialog.findViewById(id("rate_dialog_comment_box"))).setText("Best local news");
        dialog.findViewById(id("but_ok")).performClick();
        host.await("the rating at the server and on the screen", new AppHost.Condition() {
            public boolean holds() {
                // The server had two ratings, so one more makes three. The wait covers both the
                // server round trip and the screen update.
                return text(news, "shop_detail_rating_count").equals("(3 ratings)");
            }
        });
        IShopChannel channel = ppc.getShopController().getShopChannelToID(101);
        // The 4.5 set on the rating bar is stored as 9, twice the star value.
        assertEquals(9, channel.getLocalComment().getRating());
        assertEquals("Best local news", channel.getLocalComment().getComment());
    }

    /** a preview code shows its channel in the store. */
    @Test
    public void previewCode() throws Exception {
        ShopMain shop = openStore();
        RoboMenu menu = new RoboMenu(shop);
        shop.onCreateOptionsMenu(menu);
        String title = shop.getString(ResourceTranslator.getStringId("enter_preview_code"));
        // Clicks every item with the preview-code title, in case there is more than one.
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle())) {
                ((RoboMenuItem) menu.getItem(i)).click();
            }
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = new ArrayList<EditText>();
        // Collects the dialog's text fields depth first in layout order. The first one gets a name
        // and the second the code.
        collect(dialog.getWindow().getDecorView(), fields);
        fields.get(0).setText("Tom");
        fields.get(1).setText("HARBOUR26");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.await("the answer", new AppHost.Condition() {
            public boolean holds() {
                return "Preview code accepted.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Once the code is accepted, a search for "harbour" must load to state 3 with exactly one
        // channel.
        final IShopList harbour = ppc.getShopController().searchChannels("harbour");
        host.await("the preview channel", new AppHost.Condition() {
            public boolean holds() {
                return harbour.getLoadingState() == 3 && harbour.getChannels().length == 1;
            }
        });
    }

    // ------------------------------------------------------------------ the app's screens

    /** the cell of the deck's "+", after the buttons of the user's channels */
    private int plus;

    /** taps the deck's "+" */
    private ShopMain openStore() throws Exception {
        // indexOf gives -1 while the "+" is missing. Requiring at least 2 also waits for two
        // channel buttons before the "+".
        app.await("the channel buttons", new AppHost.Condition() {
            public boolean holds() {
                plus = app.channelsByCell().indexOf(-1L);
                return plus >= 2;
            }
        });
        app.tap(app.cell(plus));
        return next(deck, ShopMain.class);
    }

    /** opens the detail of one of My Channels */
    private ShopDetailScreen openDetail(final String name) throws Exception {
        ShopMain shop = openStore();
        view(shop, "shopmain_my_subscriptions").performClick();
        ShopListScreen mine = next(shop, ShopListScreen.class);
        awaitRow(mine, "listView", name);
        tapRow(mine, "listView", name);
        // Waits until the detail screen is resumed, shows a provider and channel 101 has reached
        // state 3, so that the tests that follow find a finished page.
        final ShopDetailScreen detail = next(mine, ShopDetailScreen.class);
        host.await("the details", new AppHost.Condition() {
            public boolean holds() {
                return detail.isResumed() && text(detail, "shop_detail_provider").length() > 0
                        && ppc.getShopController().getShopChannelToID(101).getLoadingState() == 3;
            }
        });
        return detail;
    }

    /**
     * Lets 50 ms pass and then takes the next intent started by from. The test fails if its class
     * differs, or with a NullPointerException if nothing was started. setup runs create, start and
     * resume, and the controller is recorded for stopApp.
     */
    private <T extends Activity> T next(Activity from, Class<T> screen) {
        host.pass(50);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        screens.add(c);
        return c.get();
    }

    /**
     * Returns the first service with the feed id, or null when there is none. Every service is
     * cast to Service.
     */
    private IService service(long feedID) {
        for (IService s : ppc.getServicesCopy()) {
            if (((Service) s).getFeedID() == feedID) {
                return s;
            }
        }
        return null;
    }

    /**
     * Asks the store server, not the app, whether it holds a subscription to this feed for the
     * user.
     */
    private boolean subscribed(long feedID) {
        for (ShopStore.Subscription s : server.subscriptions(ppc.getUserName())) {
            if (s.feedId == feedID) {
                return true;
            }
        }
        return false;
    }

    private static int id(String name) {
        return ResourceTranslator.getWidgetId(name);
    }

    private static View view(Activity a, String name) {
        return a.findViewById(id(name));
    }

    private static String text(Activity a, String name) {
        return ((TextView) view(a, name)).getText().toString();
    }

    /**
     * The detail pages' FlipView is the first child of the screen's content spacer.
     */
    private static FlipView flipView(Activity a) {
        return (FlipView) ((ViewGroup) view(a, "content_spacer")).getChildAt(0);
    }

    /**
     * Depth-first walk. An EditText's children are not searched, and other views are ignored.
     */
    private static void collect(View v, List<EditText> into) {
        if (v instanceof EditText) {
            into.add((EditText) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), into);
            }
        }
    }

    // ------------------------------------------------------------------ the store's lists

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Turns reflection failures into an AssertionError, so that helpers used inside wait
     * conditions need no throws clause.
     */
    private static DynamicListView list(Activity a, String field) {
        try {
            return (DynamicListView) field(a, field);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** the names of the list's rows; the loading row has none */
    private static String rows(Activity a, String field) {
        List<String> names = new ArrayList<String>();
        for (IDynamicListRow row : list(a, field).getRows()) {
            IShopJob job = (row instanceof ShopListRow) ? ((ShopListRow) row).getJob() : null;
            names.add(job instanceof IShopChannel ? ((IShopChannel) job).getName() : job instanceof IShopList
                    ? ((IShopList) job).getName() : "");
        }
        return names.toString();
    }

    /**
     * Waits up to 20000 ms. On timeout it compares once more with assertEquals, so the failure
     * shows the expected and the actual rows.
     */
    private void awaitRows(final Activity a, final String field, final String expected) {
        if (!host.waitFor(new AppHost.Condition() {
            public boolean holds() {
                return rows(a, field).equals(expected);
            }
        }, 20000)) {
            assertEquals(expected, rows(a, field));
        }
    }

    /**
     * Matches a substring of the joined names, so a name contained in a longer row name also
     * counts.
     */
    private void awaitRow(final Activity a, final String field, final String name) {
        host.await(name + " in the list", new AppHost.Condition() {
            public boolean holds() {
                return rows(a, field).contains(name);
            }
        });
    }

    private static View listHost(Activity a, String field) {
        return (View) list(a, field).getHost();
    }

    /**
     * Adds up the row heights from the top, assuming the list has not scrolled, and taps 20 px in
     * at the middle of the matching row. For example, with 60 px rows the third row is tapped at
     * 120 + 30 = 150. Every row before the match must be a ShopListRow with a channel or list job.
     */
    private void tapRow(Activity a, String field, String name) {
        IDynamicListRow[] rows = list(a, field).getRows();
        int y = 0;
        for (IDynamicListRow row : rows) {
            IShopJob job = ((ShopListRow) row).getJob();
            String rowName = job instanceof IShopChannel ? ((IShopChannel) job).getName() : ((IShopList) job).getName();
            if (rowName.equals(name)) {
                tap(listHost(a, field), 20, y + row.getHeight(false) / 2);
                return;
            }
            y += row.getHeight(false);
        }
        throw new AssertionError("no row " + name + " in " + rows(a, field));
    }

    /**
     * A down and an up 50 ms apart at the same spot. The 50 ms pass afterwards gives the app time
     * to handle the tap.
     */
    private void tap(View v, int x, int y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.pass(50);
    }

    /** drags the list up to its end and lets it paint there */
    private void scrollToEnd(Activity a, String field) {
        View v = listHost(a, field);
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, v.getHeight() - 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_MOVE, 20, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_UP, 20, 5, 0));
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
        host.pass(50);
    }
}

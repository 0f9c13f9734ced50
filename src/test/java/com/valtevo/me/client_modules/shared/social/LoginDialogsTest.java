/*
 * Covers the dialogs that ask how the user signs in. The nickname dialog is checked for its length
 * rule and for where the nickname ends up. The login select dialog is checked for its two buttons
 * and for posting a comment held in CommentSession. The settings menu's Facebook item is checked
 * for a title and action that follow the login state. The test writes CommentSession through
 * static setters and reads it back through static getters.
 */
package com.valtevo.me.client_modules.shared.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import com.valtevo.me.client_modules.android.gui_client.LoginSelectDialog;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.fliplist_screen.CommentSession;
import com.valtevo.me.client_modules.android.gui_client.settings.SettingsScreen;
import com.valtevo.me.client_modules.android.gui_client.social.FacebookLoginDialog;
import com.valtevo.me.client_modules.android.gui_client.social.ValtevoLoginDialog;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.content_aloqame.PushEvent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * the nickname dialog; the login type dialog; the Facebook row of the
 * settings screen's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogsTest {

    private final SocialEngine engine = new SocialEngine();

    @After
    public void tearDown() {
        // CommentSession is used only through static calls, so its state outlives this test's
        // engine. Without the reset, a pending comment or a login type would carry into the next
        // test.
        CommentSession.reset();
        engine.stop();
    }

    @Test
    public void nicknameNeedsTwoCharacters() throws Exception {
        engine.servers().start();

        engine.deck.get().showDialog(908);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(ResourceTranslator.getWidgetId("nick_dialog_name"));
        Button ok = (Button) dialog.findViewById(ResourceTranslator.getWidgetId("but_ok"));
        // With one character the OK button stays disabled; two characters enable it, so "A" fails
        // and "Al" passes.
        name.setText("A");
        assertFalse(ok.isEnabled());
        name.setText("Al");
        assertTrue(ok.isEnabled());
        ok.performClick();

        assertFalse(dialog.isShowing());
        // The nickname goes to the controller, to storage and to the contact stored under the user
        // name, and the login type becomes 1.
        assertEquals("Al", engine.sc.getValtevoNickName());
        assertEquals("Al", SocialStorageAdapter.loadValtevoNickName(engine.storage));
        assertEquals("Al", engine.sc.getContactByID(engine.ppc.getUserName()).getName());
        assertEquals(1, CommentSession.getLoginType());
    }

    @Test
    public void loginSelectionAsksForAMissingLoginAndPostsThePendingComment() throws Exception {
        engine.servers().start();
        Activity deck = engine.deck.get();
        PushEvent wiesn = engine.event("ev-wiesn", "Oktoberfest", 48.1316, 11.5495);

        deck.showDialog(907);
        Dialog select = ShadowDialog.getLatestDialog();
        assertTrue(select instanceof LoginSelectDialog);
        select.findViewById(ResourceTranslator.getWidgetId("but_valtevo_login")).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ValtevoLoginDialog);
        // Activity.showDialog with an id it has already shown shows the same dialog instance
        // again, so `select` still refers to the dialog on screen after each reopen.
        deck.showDialog(907);
        select.findViewById(ResourceTranslator.getWidgetId("but_fb_login")).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FacebookLoginDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // From here on a Facebook login exists, and a comment for the Oktoberfest event waits in
        // CommentSession, marked ready to submit.
        engine.facebookLogin();
        CommentSession.setEvent(wiesn);
        CommentSession.setMessage("Servus");
        CommentSession.setReadyToSubmit(true);
        deck.showDialog(907);
        // With the login already there, the Facebook button sets login type 2 and posts the
        // waiting comment. The comment appears under the Facebook user id 100001.
        select.findViewById(ResourceTranslator.getWidgetId("but_fb_login")).performClick();

        assertEquals(2, CommentSession.getLoginType());
        assertEquals(2, engine.sc.getStatus().getLastLogin());
        engine.host.await("the comment on the wall", () -> "100001".equals(firstCommentAuthor("ev-wiesn")));
    }

    @Test
    public void settingsMenuLogsInAndOut() throws Exception {
        engine.servers().start();
        SettingsScreen settings = Robolectric.buildActivity(SettingsScreen.class).setup().get();
        RoboMenu menu = new RoboMenu(settings);
        settings.onCreateOptionsMenu(menu);

        // The title is read only after onPrepareOptionsMenu, and the same call is made again after
        // the login so the item shows the new state.
        settings.onPrepareOptionsMenu(menu);
        MenuItem facebook = menu.getItem(0);
        // Before login, item 0 shows string 170 and opens the Facebook login dialog.
        assertEquals(StringProvider.instance().getString((short) 170), facebook.getTitle());
        ((RoboMenuItem) facebook).click();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FacebookLoginDialog);
        ShadowDialog.getLatestDialog().dismiss();

        engine.facebookLogin();
        settings.onPrepareOptionsMenu(menu);
        // After login the same item shows string 169, and clicking it logs out, leaving the
        // Facebook state at 0.
        assertEquals(StringProvider.instance().getString((short) 169), facebook.getTitle());
        ((RoboMenuItem) facebook).click();
        assertEquals(0, engine.sc.getStatus().getFacebookState());
    }

    /** who wrote the newest comment on the event, as the wall server lists it */
    private String firstCommentAuthor(String eventId) {
        try {
            // count=1 asks for the newest comment only. With no comments the method returns null,
            // so the await keeps polling instead of failing.
            JSONObject info = engine.wall("fetchinfo", "ids=%5B%22" + eventId + "%22%5D&count=1")
                    .getJSONArray("events").getJSONObject(0);
            return info.getJSONArray("comments").length() == 0 ? null
                    : info.getJSONArray("comments").getJSONObject(0).getString("from");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

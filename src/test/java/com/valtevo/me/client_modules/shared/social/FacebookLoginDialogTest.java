/*
 * Opens the Facebook login dialogs from the overview screen and checks that both paths end signed
 * in. On the web view path, the test reads the sign-in URL the dialog loaded, follows its redirect
 * by hand and hands the target to the dialog's WebViewClient. On the single sign-on path, it
 * installs a package the dialog accepts, takes the intent the dialog starts and answers it with a
 * token. Both paths end at Facebook state 2, with the user's name fetched from the graph.
 */
package com.valtevo.me.client_modules.shared.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.social.FacebookLoginDialog;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.shared.facebook.FacebookConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Facebook login through the stand-in's sign-in page in the dialog's web view, and by
 * single sign-on through an installed Facebook app.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginDialogTest {

    private final SocialEngine engine = new SocialEngine();

    @After
    public void tearDown() {
        engine.stop();
    }

    @Test
    public void webViewLoginFollowsTheRedirectWithTheToken() throws Exception {
        engine.servers().start();
        Activity deck = engine.deck.get();

        deck.showDialog(911);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's WebView is the first child of its "content_spacer" frame.
        final WebView web = (WebView) ((FrameLayout) dialog.findViewById(ResourceTranslator.getWidgetId("content_spacer"))).getChildAt(0);
        // Robolectric's WebView records the URL it is told to load but fetches nothing. The test
        // therefore waits for that URL and then plays the page's part itself.
        engine.host.await("the sign-in page", () -> shadowOf(web).getLastLoadedUrl() != null);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.startsWith(FacebookConstants.GRAPH_URL + "/oauth/authorize?client_id=501234567890123&"));

        // the web view loads the sign-in page, which redirects
        HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are not followed, so the answer's Location header, the redirect target that
        // carries the token, can be read.
        c.setInstanceFollowRedirects(false);
        String redirect = c.getHeaderField("Location");
        // A real web view would report the redirect target through onPageStarted and
        // onPageFinished. The dialog's client takes the token from that URL.
        shadowOf(web).getWebViewClient().onPageStarted(web, redirect, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, redirect);

        engine.host.await("the dialog to close", () -> !dialog.isShowing());
        // A Facebook login leaves both the state and the last login at 2, and the toast shows
        // string 167.
        assertEquals(2, engine.sc.getStatus().getFacebookState());
        assertEquals(2, engine.sc.getStatus().getLastLogin());
        assertEquals(StringProvider.instance().getString((short) 167), ShadowToast.getTextOfLatestToast());
        assertEquals("Alex Lindner", engine.sc.getLocalFbContact().getName());
    }

    @Test
    public void singleSignOnGoesThroughTheFacebookApp() throws Exception {
        // Only the servers are started here, so the package is installed before start() launches
        // the app.
        engine.servers();
        installFacebookApp();
        engine.start();
        Activity deck = engine.deck.get();

        deck.showDialog(906);
        engine.host.await("the Facebook app asked", () -> shadowOf(deck).peekNextStartedActivityForResult() != null);
        // getNextStartedActivityForResult() takes the intent off the queue; the peek above only
        // waited for it to be there.
        Intent sso = shadowOf(deck).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.katana.ProxyAuth", sso.getComponent().getClassName());
        assertEquals("501234567890123", sso.getStringExtra("client_id"));
        assertNotNull(sso.getStringExtra("scope"));

        // the Facebook app signs the user in and answers with a token
        shadowOf(deck).receiveResult(sso, Activity.RESULT_OK, new Intent().putExtra("access_token", engine.signInToken()));

        engine.host.await("Facebook state 2", () -> engine.sc.getStatus().getFacebookState() == 2);
        assertEquals("Alex Lindner", engine.sc.getLocalFbContact().getName());
        // The dialog that started the sign-on is closed by the time the result has been handled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** the Facebook app, signed as FacebookLoginDialog checks it */
    private static void installFacebookApp() {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // The signature is FacebookLoginDialog.FB_APP_SIGNATURE itself, so the dialog's check of
        // package name and signature passes.
        facebook.signatures = new Signature[] {new Signature(FacebookLoginDialog.FB_APP_SIGNATURE)};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
        // Registering the ProxyAuth activity lets the intent the dialog starts resolve to an
        // installed component.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addActivityIfNotPresent(new ComponentName("com.facebook.katana", "com.facebook.katana.ProxyAuth"));
    }
}

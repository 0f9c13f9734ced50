/*
 * Opens event 1005 in the flip list, picks its web action from the menu the center key brings up,
 * follows into the browser, then checks the loaded page, the headline and that a tel: link becomes
 * a dial intent.
 */
package com.valtevo.me.client_modules.android.gui_client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.android.gui_client.fliplist_screen.FlipListScreen;
import com.valtevo.me.client_modules.android.gui_client.fliplist_screen.FlipListScreenTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The in-app browser as an event's web action opens it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ValtevoBrowserTest {

	/**
	 * A fresh app for each test instance; stop() after each test tears it down.
	 */
	private final ScreensApp app = new ScreensApp();

	@After
	public void stop() {
		app.stop();
	}

	/**
	 * the browser loads the page of the event's web action under the event's headline,
	 * and hands tel: links to the dialer.
	 */
	@Test
	public void loadsTheWebActionsPageAndHandsTelLinksOn() throws Exception {
		app.start();
		FlipListScreen list = FlipListScreenTest.open(app, "1005");
		FlipListScreenTest.press(app, list, KeyEvent.KEYCODE_DPAD_CENTER);
		FlipListScreenTest.choose(app, "About the artist");
		final ValtevoBrowser browser = app.follow(list);
		// The WebView is the first child of the content spacer.
		final WebView web = (WebView) ((ViewGroup) browser.findViewById(ResourceTranslator.getWidgetId("content_spacer"))).getChildAt(0);
		// Loading is asynchronous, so the test waits for the shadow's last loaded URL instead of
		// checking once.
		app.host.await("the page", new AppHost.Condition() {
			public boolean holds() {
				return "http://art.example/forms/info".equals(shadowOf(web).getLastLoadedUrl());
			}
		});
		TextView title = (TextView) browser.findViewById(ResourceTranslator.getWidgetId("header_spacer"))
				.findViewById(ResourceTranslator.getWidgetId("text"));
		assertEquals("New street art on the wall", title.getText().toString());

		// Calling the WebViewClient directly stands in for a tap on a tel: link; started() then
		// takes the intent the browser sent.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:+4989111");
		Intent dial = app.started(browser);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:+4989111"), dial.getData());
	}
}

/*
 * Starts a ScreensApp and asks the app's picture controller for icons from the store server's icon
 * path. The returned bitmaps are compared pixel for pixel with drawables decoded from the app's
 * own resources: the loading placeholder, the failure placeholder and an action icon. Native
 * graphics mode makes decoding and Bitmap.sameAs work on real pixels. The app is stopped after the
 * test.
 */
package com.valtevo.me.client_modules.android.gui_client.picture_packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.ScreensApp;
import com.valtevo.me.client_modules.shared.ActionIconProvider;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.IPictureController;
import com.valtevo.me.client_modules.shared.gui.ILoadedPicture;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.shared.events.Action;
import com.valtevo.me.shared.events.ActionList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The pictures of the running app: placeholders of the picture package, pictures from the
 * servers, and the action icons.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest {

	private final ScreensApp app = new ScreensApp();

	@After
	public void stop() {
		app.stop();
	}

	/**
	 * Decodes the drawable whose resource id ResourceTranslator finds for the name. This is the
	 * reference image that the pictures are compared with.
	 */
	private static Bitmap drawable(String name) {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		return BitmapFactory.decodeResource(res, ResourceTranslator.getDrawableId(name));
	}

	/**
	 * a picture shows the loading placeholder until it is there, a picture that can't be
	 * had shows the failed one, a channel icon from the store comes decoded; an event's actions get
	 * the icons of the action icon set.
	 */
	@Test
	public void picturesAndActionIcons() throws Exception {
		app.start();
		IPictureController pictures = PushPluginController.instance().getPictureController();
		String icons = app.host.standIn.base() + "/user/store2/icons/";

		final ILoadedPicture harbour = pictures.getPicture(icons + "112.png");
		// The picture is read before the finished flag. Checking the flag after the read means
		// that a picture still reported as loading was surely the placeholder when it was read.
		Object shown = harbour.picture();
		// (read after it: unless the loader was quicker than this thread, it showed the placeholder)
		if (!harbour.hasFinishedLoading()) {
			assertTrue(((Bitmap) shown).sameAs(drawable("aq_loading")));
		}
		// No icon exists under this name on the server, so its loading must end in the failure
		// placeholder.
		final ILoadedPicture missing = pictures.getPicture(icons + "999.png");
		app.host.await("the pictures", new AppHost.Condition() {
			public boolean holds() {
				return harbour.hasFinishedLoading() && missing.hasFinishedLoading();
			}
		});
		assertTrue(((Bitmap) missing.picture()).sameAs(drawable("aq_loading_failed")));
		Bitmap icon = (Bitmap) harbour.picture();
		// A width of 48 and the expected colour at the centre pixel (24, 24) show that the real
		// icon was decoded and that neither placeholder was returned.
		assertEquals(48, icon.getWidth());
		assertEquals(Color.parseColor("#116677"), icon.getPixel(24, 24));

		// the street art event's "About the artist" (web), as the action dialog asks for its icon
		IPushEvent art = app.event("1005");
		// Takes the first action of the event's on-execute ActionList. An event whose on-execute
		// action is not a list fails here with a ClassCastException.
		Action about = ((ActionList) art.getOnExecuteAction()).getActions()[0];
		Object details = ActionIconProvider.instance().getIconToAction(art, about);
		assertTrue(((Bitmap) details).sameAs(drawable("aq_action_details")));
	}
}

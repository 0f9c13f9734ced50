/*
 * Places three widgets on the shadowed home screen and checks what each one draws: one on the
 * traffic service, one on service ID 99, and one on the city news service at an event that has a
 * text snippet. The news widget must show that event's headline, its snippet text, a distance made
 * of digits and a word, and the same bitmap the picture controller holds for the service's icon.
 * The traffic widget must show string 153 and the other widget string 154.
 */
package com.valtevo.me.client_modules.android.gui_client.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.AppRun;
import com.valtevo.me.client_modules.android_sl.R;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;
import com.valtevo.me.shared.events.TextContentSnippet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * a widget shows its service's current event with headline, snippet, distance and the
 * picture; a service with no events, or one the user no longer has, says so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHomeScreen.class)
public class WidgetViewsTest {

	private final WidgetHome home = new WidgetHome();

	/**
	 * Runs after each test, a failed one too, so no widget or service carries over into the next
	 * test.
	 */
	@After
	public void stop() {
		home.stop();
	}

	@Test
	public void theWidgetShowsItsServicesEventOrWhyNot() throws Exception {
		home.start();
		int traffic = home.placeShowing(WidgetHome.TRAFFIC);
		int gone = home.placeShowing(99);
		final IService service = home.news();
		// Scans from index 0 for the first event whose snippet is a TextContentSnippet; if there
		// is none, the index runs past the array and the test fails with an
		// ArrayIndexOutOfBoundsException.
		int withSnippet = 0;
		while (!(service.getEvents()[withSnippet].getContentSnippet() instanceof TextContentSnippet)) {
			withSnippet++;
		}
		IPushEvent event = service.getEvents()[withSnippet];
		final int news = home.placeShowing(WidgetHome.CITY_NEWS, withSnippet);
		home.awaitHeadline(news, event.getHeadline());
		assertEquals(((TextContentSnippet) event.getContentSnippet()).getText(), home.text(news, R.id.widget_snippet));
		assertTrue(home.text(news, R.id.widget_distance).matches("\\d+ \\w+"));
		// Polled rather than asserted once, because either bitmap may still be null when first
		// asked; sameAs compares them pixel for pixel.
		home.await("the channel's icon on the widget", new AppHost.Condition() {
			public boolean holds() {
				Bitmap icon = (Bitmap) AppRun.ppc().getPictureController().getPicture(service.getIconUrl()).picture();
				Bitmap shown = home.picture(news);
				return icon != null && shown != null && shown.sameAs(icon);
			}
		});
		home.awaitHeadline(traffic, StringProvider.instance().getString((short) 153));
		home.awaitHeadline(gone, StringProvider.instance().getString((short) 154));
	}
}

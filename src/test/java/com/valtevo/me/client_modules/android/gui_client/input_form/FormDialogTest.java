/*
 * Tests FormDialog as it opens from an event's web action. openForm uses the FlipListScreenTest
 * helpers to open the list, press the centre key and choose the action by its label, then lets 300
 * ms pass so the dialog can fill in. Tests type into views found by numeric IDs and check what the
 * server side recorded, read through FormEndpoints and WallEndpoints from app.host. picture
 * supplies a generated image as the gallery's result. The login test calls facebookLogin before it
 * opens the form.
 */
package com.valtevo.me.client_modules.android.gui_client.input_form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import com.valtevo.me.client_modules.AppHost;
import com.valtevo.me.client_modules.android.gui_client.LoginSelectDialog;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.ScreensApp;
import com.valtevo.me.client_modules.android.gui_client.fliplist_screen.FlipListScreen;
import com.valtevo.me.client_modules.android.gui_client.fliplist_screen.FlipListScreenTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import standin.FormEndpoints;
import standin.WallEndpoints;

/**
 * The input form of an event's web action, as the event list opens it (dialog 909).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormDialogTest {

	private final ScreensApp app = new ScreensApp();

	@After
	public void stop() {
		app.stop();
	}

	/** the form of the event's action with the label, open */
	static FormDialog openForm(ScreensApp app, String eventId, String label) {
		FlipListScreen screen = FlipListScreenTest.open(app, eventId);
		FlipListScreenTest.press(app, screen, KeyEvent.KEYCODE_DPAD_CENTER);
		FlipListScreenTest.choose(app, label);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog the chosen action opens must be a FormDialog.
		assertTrue(dialog instanceof FormDialog);
		// The 300 ms pass gives the dialog time to fill in before the test reads its views.
		app.host.pass(300);
		return (FormDialog) dialog;
	}

	/** filled in, the form is sent to the action's page in the background. */
	@Test
	public void sendsTheFilledInFormToTheActionsPage() throws Exception {
		app.start();
		final FormDialog form = openForm(app, "1004", "Book a place");
		Button submit = (Button) form.findViewById(ResourceTranslator.getWidgetId("but_submit"));
		// Submit stays disabled until the required field, the EditText with ID 60000, has text.
		assertFalse(submit.isEnabled());
		((EditText) form.findViewById(60000)).setText("Kim");
		assertTrue(submit.isEnabled());
		submit.performClick();
		// The test first waits for exactly one post and then for the dialog to close, and only
		// afterwards reads the post.
		app.host.await("the form at the page", new AppHost.Condition() {
			public boolean holds() {
				return FormEndpoints.posts(app.host.standIn).size() == 1;
			}
		});
		app.host.await("the dialog closed", new AppHost.Condition() {
			public boolean holds() {
				return !form.isShowing();
			}
		});
		List<FormEndpoints.Post> posts = FormEndpoints.posts(app.host.standIn);
		// Event 1004's form goes to /forms/walk. terms arrives as "1", and where starts with the
		// latitude of the start position.
		assertEquals("/forms/walk", posts.get(0).path);
		Map<String, String> values = posts.get(0).values;
		assertEquals("Kim", values.get("name"));
		assertEquals("1", values.get("terms"));
		assertTrue(values.get("where").startsWith("48.13"));
		// The toast confirms that the form was received.
		assertEquals("Thank you, your form was received.", ShadowToast.getTextOfLatestToast());
	}

	/** a picture the gallery gives: a file of the size */
	static Uri picture(int width, int height) throws Exception {
		// The bitmap of the requested size is filled with a single colour and written as a PNG to
		// gallery.png in the cache directory; every call overwrites the same file, and the file's
		// URI is returned.
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.rgb(200, 80, 40));
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
		FileOutputStream out = new FileOutputStream(f);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(f);
	}

	/**
	 * the picture row opens the source choice (910): the camera is asked to write its
	 * picture to the temporary file, the gallery's picture comes back downsampled to the field's
	 * 200 x 200 and shows in the row.
	 */
	@Test
	public void takesThePictureFromTheCameraOrTheGallery() throws Exception {
		app.start();
		FormDialog form = openForm(app, "1005", "Send us a photo");
		Activity owner = form.getOwnerActivity();
		// The picture row is the view with ID 95001, and clicking it opens the source choice.
		View row = form.findViewById(95001);
		row.performClick();
		Dialog source = ShadowDialog.getLatestDialog();
		assertTrue(source instanceof PictureSourceSelectDialog);
		source.findViewById(ResourceTranslator.getWidgetId("but_camera")).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(owner).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera is started for a result with request code 526, and EXTRA_OUTPUT points it at
		// the temporary file.
		assertEquals(526, camera.requestCode);
		assertEquals(Uri.fromFile(new File("/sdcard/alqa_tmp_pic")), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		row.performClick();
		ShadowDialog.getLatestDialog().findViewById(ResourceTranslator.getWidgetId("but_gallery")).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(owner).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		assertEquals("image/*", gallery.intent.getType());
		// The gallery result hands back the generated 800 × 600 picture.
		shadowOf(owner).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture(800, 600)));
		app.host.pass(200);

		Bitmap shown = ((BitmapDrawable) ((ImageView) row.findViewById(ResourceTranslator.getWidgetId("image"))).getDrawable()).getBitmap();
		// The picture is scaled by 200 / 800 = 0.25 on both sides, so its height becomes 600 ×
		// 0.25 = 150 and the aspect ratio is kept.
		assertEquals(200, shown.getWidth());
		assertEquals(150, shown.getHeight());
		// Once the picture is loaded, the image area of the row becomes visible.
		assertEquals(View.VISIBLE, row.findViewById(ResourceTranslator.getWidgetId("image_area")).getVisibility());
	}

	/**
	 * the login field offers the logins it allows; logged in with Facebook it is
	 * complete, shows the name and lets the wall box show; it posts the login as ID, name, token
	 * and type, and the checked wall box posts the filled-in wall text after the submit.
	 */
	@Test
	public void loginFieldPostsTheLoginAndTheWallBoxPostsToTheWall() throws Exception {
		app.start();
		// Logging in before the form opens lets the form's login choice complete straight away.
		app.facebookLogin();
		final FormDialog form = openForm(app, "1005", "Send us a photo");
		final View login = form.findViewById(ResourceTranslator.getWidgetId("fb_state_txt"));
		View wallBox = form.findViewById(50003);
		// The wall box, ID 50003, stays hidden until a login is in place.
		assertEquals(View.GONE, wallBox.getVisibility());
		((View) login.getParent()).performClick();
		app.host.pass(100);
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginSelectDialog);
		ShadowDialog.getLatestDialog().findViewById(ResourceTranslator.getWidgetId("but_fb_login")).performClick();
		app.host.await("the Facebook login in the form", new AppHost.Condition() {
			public boolean holds() {
				return "Alex Lindner".equals(((TextView) login).getText().toString());
			}
		});
		// Once logged in, the wall box shows. Submit is still disabled, because the picture and
		// the message text are missing.
		assertEquals(View.VISIBLE, wallBox.getVisibility());
		Button submit = (Button) form.findViewById(ResourceTranslator.getWidgetId("but_submit"));
		assertFalse(submit.isEnabled());

		form.findViewById(95001).performClick();
		ShadowDialog.getLatestDialog().findViewById(ResourceTranslator.getWidgetId("but_gallery")).performClick();
		Activity owner = form.getOwnerActivity();
		ShadowActivity.IntentForResult gallery = shadowOf(owner).getNextStartedActivityForResult();
		// Only after both the picture and the text in 60002 are set does submit become enabled.
		shadowOf(owner).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture(100, 100)));
		((EditText) form.findViewById(60002)).setText("Colourful!");
		assertTrue(submit.isEnabled());
		submit.performClick();
		app.host.await("the form at the page", new AppHost.Condition() {
			public boolean holds() {
				return FormEndpoints.posts(app.host.standIn).size() == 1;
			}
		});
		Map<String, String> values = FormEndpoints.posts(app.host.standIn).get(0).values;
		// The login is posted as uid, uname, token and logintype 2, next to the message and the
		// picture encoded as text.
		assertEquals("100001", values.get("uid"));
		assertEquals("Alex Lindner", values.get("uname"));
		assertTrue(values.get("token").length() > 10);
		assertEquals("2", values.get("logintype"));
		assertEquals("Colourful!", values.get("msg"));
		assertTrue(values.get("photo").length() > 100);
		final List<JSONObject> wall = WallEndpoints.of(app.host.standIn).facebook.feed;
		// The wall post arrives after the form post, so the test waits for it separately. Its
		// message is the wall text with the checked box's text put in front.
		app.host.await("the wall post", new AppHost.Condition() {
			public boolean holds() {
				return wall.size() == 1;
			}
		});
		assertEquals("My photo of the street art: Colourful!", wall.get(0).getString("message"));
	}

	/**
	 * The form dialog asked for with no form in the session (as after the app's process was
	 * restarted under it) closes itself instead of failing.
	 */
	@Test
	public void withoutAFormTheDialogClosesItself() throws Exception {
		app.start();
		FlipListScreen screen = FlipListScreenTest.open(app, "1004");
		// Resetting the session and clearing both its action and its event leaves the dialog with
		// no form to show.
		PostSession.reset();
		PostSession.setUrlAction(null);
		PostSession.setEvent(null);
		// Showing dialog 909 directly reproduces the case where the dialog is rebuilt with an
		// empty session.
		screen.showDialog(909);
		app.host.pass(200);
		Dialog form = ShadowDialog.getLatestDialog();
		assertTrue(form instanceof FormDialog);
		// The dialog is created but is no longer showing, because it has closed itself.
		assertFalse(form.isShowing());
	}
}

/*
 * Checks that submitting an input form with a wall-post field fills in the post's template and
 * posts it to the Facebook feed kept by WallEndpoints. The test logs in, builds a form from a
 * WebAction's JSON through engine.ppc, fills its fields, submits it, and then waits for the feed
 * to grow. A second form checks that several location markers are replaced and that literal dollar
 * signs in the user's text are left alone.
 */
package com.valtevo.me.client_modules.shared.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtevo.me.client_modules.shared.content_aloqame.PushEvent;
import com.valtevo.me.client_modules.shared.gui.input_form.IInputForm;
import com.valtevo.me.client_modules.shared.input_form.InputFieldFreeText;
import com.valtevo.me.client_modules.shared.input_form.InputFieldLocation;
import com.valtevo.me.client_modules.shared.input_form.InputForm;
import com.valtevo.me.shared.events.WebAction;
import com.valtevo.trax.shared.shape.Coord;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.WallEndpoints;

/**
 * a submitted input form with a wall-post field posts its text, with the address of the
 * chosen place and a map of it, to the user's Facebook wall.
 */
@RunWith(RobolectricTestRunner.class)
public class WallPostTest {

    /**
     * A fresh engine for each test method, stopped in tearDown.
     */
    private final SocialEngine engine = new SocialEngine();

    @After
    public void tearDown() {
        engine.stop();
    }

    @Test
    public void submittedFormPostsToTheWall() throws Exception {
        engine.servers().start();
        engine.facebookLogin();
        PushEvent walk = engine.event("ev-walk", "Old town guided walk", 48.1372, 11.5760);
        WebAction booking = new WebAction("http://tours.example/forms/walk");
        // As the casts below show, type 1 builds a free-text field and type 2 a location field;
        // the type 6 field carries the template, in which each $name$ stands for the value of the
        // field with that name.
        booking.setInputForm("{\"title\":\"Book a place\",\"fields\":[{\"type\":1,\"name\":\"name\",\"mandatory\":true},"
                + "{\"type\":2,\"name\":\"where\"},"
                + "{\"type\":6,\"name\":\"wall\",\"wall_post_wldstrng\":\"Off on a walk, meeting at $where$\"}]}");
        // The form is built from the JSON set on the action; the event is passed along with it.
        IInputForm form = engine.ppc.getInputFormForUrlAction(walk, booking);
        ((InputFieldFreeText) ((InputForm) form).getInputFieldByName("name")).setText("Alex");
        ((InputFieldLocation) ((InputForm) form).getInputFieldByName("where")).setLocation(SocialEngine.MARIENPLATZ);

        // One submit yields one result entry, while the post itself reaches the feed
        // asynchronously.
        assertEquals(1, engine.ppc.submitInputForm(form, walk, booking).length);

        // The feed list is owned by the server endpoints and filled on their thread, so it is only
        // read after await has seen the expected size.
        final List<JSONObject> feed = WallEndpoints.of(engine.host.standIn).facebook.feed;
        engine.host.await("the wall post", () -> feed.size() == 1);
        JSONObject post = feed.get(0);
        // 100001 is the id the feed records for the user logged in by facebookLogin.
        assertEquals("100001", post.getString("from"));
        // $where$ is replaced by the address of the location set on that field, not by its
        // coordinates.
        assertEquals("Off on a walk, meeting at Marienplatz 1, München", post.getString("message"));
        // The picture is a map URL; the check only needs its center parameter, and the full URL is
        // the failure message.
        assertTrue(post.getString("picture"), post.getString("picture").contains("center=48.1374,11.5755"));
        assertEquals("Valtevo", post.getString("caption"));

        // two places fill their own markers, the user's dollar sign stays, and the form posts once
        WebAction trip = new WebAction("http://tours.example/forms/trip");
        trip.setInputForm("{\"title\":\"Plan a trip\",\"fields\":[{\"type\":1,\"name\":\"note\"},"
                + "{\"type\":2,\"name\":\"from\"},{\"type\":2,\"name\":\"to\"},"
                + "{\"type\":6,\"name\":\"wall\",\"wall_post_wldstrng\":\"$note$: from $from$ to $to$\"}]}");
        // Same walk event, different action, so a second form is built from the trip's JSON.
        InputForm tripForm = (InputForm) engine.ppc.getInputFormForUrlAction(walk, trip);
        ((InputFieldFreeText) tripForm.getInputFieldByName("note")).setText("Tickets $12");
        ((InputFieldLocation) tripForm.getInputFieldByName("from")).setLocation(new Coord(48.1385, 11.5733));
        ((InputFieldLocation) tripForm.getInputFieldByName("to")).setLocation(new Coord(48.1361, 11.5800));
        assertEquals(1, engine.ppc.submitInputForm(tripForm, walk, trip).length);
        engine.host.await("the second wall post", () -> feed.size() == 2);
        // Each location marker gets the address of its own coordinate, in the template's order,
        // while $12 stays literal; feed index 1 is the second post, so the form posted once and
        // not twice.
        assertEquals("Tickets $12: from Frauenplatz 12, München to Tal 12, München", feed.get(1).getString("message"));
    }
}

/*
 * Checks the comment round trip. Comments are written straight to the wall server as another user,
 * then the app posts its own comment, pages in older comments, and hides and reports spam. The
 * test also fetches the wall server's HTML wall and profile pages. The app's view is read as a
 * comma-joined list of messages, newest first, and checked against the wall server's count or
 * pages.
 */
package com.valtevo.me.client_modules.shared.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtevo.me.client_modules.shared.content_aloqame.PushEvent;
import com.valtevo.me.client_modules.shared.gui.social.IEventComment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * comments are posted, older ones loaded and spam hidden and reported; the
 * profile and wall pages of the wall server.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    private final SocialEngine engine = new SocialEngine();

    @After
    public void tearDown() {
        engine.stop();
    }

    @Test
    public void commentIsPostedOlderOnesLoadedAndSpamHidden() throws Exception {
        engine.servers().start();
        final PushEvent wiesn = engine.event("ev-wiesn", "Oktoberfest", 48.1316, 11.5495);
        // Four comments from another user reach the wall before the app posts. The sleep spaces
        // them apart in time, so they come back newest first: Comment 4, 3, 2, 1.
        for (int i = 1; i <= 4; i++) {
            engine.wall("comment", "un=bea&nick=Bea&id=ev-wiesn&lt=1&msg=Comment+" + i);
            Thread.sleep(2);
        }
        // The nickname is set before posting, so the wall and profile pages show it as the author.
        engine.sc.setValtevoNickName("Alex");

        engine.sc.postComment(wiesn, "Servus", false, (byte) 1);

        engine.host.await("the comment back from the wall", () -> comments(wiesn).startsWith("Servus,Comment 4,"));
        // The first answer holds only part of the five comments, so more are flagged. One
        // requestMoreComments() call fetches the rest and clears the flag.
        assertTrue(wiesn.getSocialInfo().hasMoreComments());
        engine.sc.requestMoreComments(wiesn);
        engine.host.await("the older comments", () -> comments(wiesn).equals("Servus,Comment 4,Comment 3,Comment 2,Comment 1,"));
        assertFalse(wiesn.getSocialInfo().hasMoreComments());

        // Index 1 is Comment 4, the newest one from the other user. It leaves the local list at
        // once, while the report reaches the wall later and drops the wall's count from 5 to 4.
        engine.sc.markCommentAsSpam(wiesn, wiesn.getSocialInfo().getComments()[1]);
        assertEquals("Servus,Comment 3,Comment 2,Comment 1,", comments(wiesn));
        engine.host.await("the report on the wall", () -> commentCount("ev-wiesn") == 4);
    }

    @Test
    public void profileAndWallPagesShowTheComments() throws Exception {
        engine.servers().start();
        final PushEvent wiesn = engine.event("ev-wiesn", "Oktoberfest", 48.1316, 11.5495);
        engine.sc.setValtevoNickName("Alex");
        engine.sc.postComment(wiesn, "Servus", false, (byte) 1);
        engine.host.await("the comment back from the wall", () -> comments(wiesn).equals("Servus,"));

        String wall = page(engine.sc.getWallPageURL(wiesn));
        assertTrue(wall, wall.contains("<b>Alex</b>: Servus"));
        String profile = page(engine.sc.getMyProfileURL());
        assertTrue(profile, profile.contains("<h1>Alex</h1>") && profile.contains("ev-wiesn: Servus"));
    }

    private static String comments(PushEvent event) {
        // Joins the messages, each with a trailing comma, e.g. "Servus,Comment 4,"; an event with
        // no comments gives an empty string.
        StringBuilder b = new StringBuilder();
        for (IEventComment c : event.getSocialInfo().getComments()) {
            b.append(c.getMessage()).append(',');
        }
        return b.toString();
    }

    /** the comments of the event the user sees on the wall */
    private int commentCount(String eventId) {
        try {
            // The ids parameter is the percent-encoded JSON array ["ev-wiesn"], so entry 0 of
            // "events" belongs to that id.
            JSONObject info = engine.wall("fetchinfo", "un=" + engine.ppc.getUserName() + "&ids=%5B%22" + eventId + "%22%5D")
                    .getJSONArray("events").getJSONObject(0);
            return info.getInt("commentCount");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** the page as the app's browser loads it, through the device's proxy */
    private String page(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(new Proxy(Proxy.Type.HTTP,
                new InetSocketAddress("127.0.0.1", engine.host.standIn.http.getAddress().getPort())));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}

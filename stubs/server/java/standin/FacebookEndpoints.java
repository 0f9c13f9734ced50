/*
 * One handler under /facebook/ dispatches on the path left after the prefix. Tokens are random
 * UUIDs without dashes, kept in a concurrent map until revoke removes them. /me and /me/feed find
 * the caller by access_token, taken from the query for /me and from the form body for /me/feed,
 * and answer 400 with an OAuthException body when the token is unknown. Each post gets the id
 * user_n, n being the feed's size after adding. The picture colour comes from the path's hash, so
 * a user always gets the same square, and a JSONException becomes a 500.
 */
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for Facebook as a sign-in service, not Facebook: only the calls the app makes, under
 * /facebook on the stand-in (the app's setting FacebookConstants.GRAPH_URL points there). The OAuth
 * page signs the data file's user in at once and redirects to redirect_uri with an access token;
 * me?fields=name,picture answers for a token it gave; me/feed keeps wall posts in memory; a user's
 * picture is a plain square.
 */
public class FacebookEndpoints
{
    public static final String PATH = "/facebook";

    final String appId;
    private final String signInUser;
    private final String base;
    private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    /** access token to user id */
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    /** the wall posts made, each {from, message, ...} */
    public final List<JSONObject> feed = Collections.synchronizedList(new ArrayList<JSONObject>());

    FacebookEndpoints(JSONObject data, String base) throws JSONException
    {
        appId = data.getString("appId");
        signInUser = data.getString("signInUser");
        this.base = base;
        JSONArray u = data.getJSONArray("users");
        for (int i = 0; i < u.length(); i++)
            users.put(u.getJSONObject(i).getString("id"), u.getJSONObject(i));
    }

    void register(StandIn s)
    {
        s.http.createContext(PATH + "/", ex -> {
            try
            {
                handle(ex);
            }
            catch (JSONException e)
            {
                StandIn.reply(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    private void handle(HttpExchange ex) throws IOException, JSONException
    {
        String path = ex.getRequestURI().getPath().substring(PATH.length());
        Map<String, String> p = StandIn.params(ex.getRequestURI().getRawQuery());
        if (path.equals("/oauth/authorize"))
        {
            // No login form: the configured user signs in at once, for the app registered here.
            String to;
            if (!appId.equals(p.get("client_id")))
                to = base + "/oauth/authorize_success?error=invalid_client";
            else
            {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, signInUser);
                to = p.get("redirect_uri") + "#access_token=" + token + "&expires_in=0";
            }
            ex.getResponseHeaders().set("Location", to);
            StandIn.reply(ex, 302, "text/plain", new byte[0]);
        }
        else if (path.equals("/me") || path.equals("/me/feed"))
        {
            if (path.equals("/me/feed"))
                p = StandIn.params(new String(StandIn.body(ex), StandardCharsets.UTF_8));
            String user = userForToken(p.get("access_token"));
            JSONObject ret;
            if (user == null)
                ret = new JSONObject().put("error", new JSONObject().put("type", "OAuthException").put("message", "Invalid OAuth access token."));
            else if (path.equals("/me"))
                ret = new JSONObject().put("id", user).put("name", name(user)).put("picture", picture(user));
            else
            {
                JSONObject post = new JSONObject(p).put("from", user);
                post.remove("access_token");
                feed.add(post);
                ret = new JSONObject().put("id", user + "_" + feed.size());
            }
            StandIn.reply(ex, user == null ? 400 : 200, "application/json", ret.toString().getBytes(StandardCharsets.UTF_8));
        }
        else if (path.endsWith("/picture") && users.containsKey(path.substring(1, path.length() - 8)))
        {
            BufferedImage img = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
            int hue = path.hashCode();
            java.awt.Graphics g = img.getGraphics();
            g.setColor(Color.getHSBColor((hue & 0xff) / 255f, 0.5f, 0.8f));
            g.fillRect(0, 0, 50, 50);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            StandIn.reply(ex, 200, "image/png", out.toByteArray());
        }
        else
            StandIn.reply(ex, 404, "text/plain", new byte[0]);
    }

    /** the user the token was given to, or null */
    String userForToken(String token)
    {
        return token == null ? null : tokens.get(token);
    }

    /** the user takes the app's access back on Facebook */
    public void revoke(String token)
    {
        tokens.remove(token);
    }

    String name(String user)
    {
        JSONObject u = users.get(user);
        return u == null ? null : u.optString("name");
    }

    String picture(String user)
    {
        return base + "/" + user + "/picture";
    }

    boolean isUser(String user)
    {
        return users.containsKey(user);
    }

    List<String> friends(String user) throws JSONException
    {
        List<String> ret = new ArrayList<String>();
        JSONArray f = users.containsKey(user) ? users.get(user).getJSONArray("friends") : new JSONArray();
        for (int i = 0; i < f.length(); i++)
            ret.add(f.getString(i));
        return ret;
    }

    /** a post on the user's wall, made by the wall server for a like or comment */
    void post(String user, String message) throws JSONException
    {
        feed.add(new JSONObject().put("from", user).put("message", message));
    }
}

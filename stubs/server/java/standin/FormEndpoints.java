package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the web pages that take the posts of the events' input forms (URL actions with a
 * "form", paths under /forms/), not the product's server. It keeps every post (its path and its
 * decoded values) and answers {"resp-succ": true, "resp-msg": ..}; an empty post is refused with
 * "resp-succ": false.
 */
public class FormEndpoints
{
    private static final String PATH = "/forms/";
    private static final Map<StandIn, FormEndpoints> FORMS = new WeakHashMap<StandIn, FormEndpoints>();

    /** One form post: the page it went to and its values. */
    public static class Post
    {
        public final String path;
        public final Map<String, String> values;

        Post(String path, Map<String, String> values)
        {
            this.path = path;
            this.values = values;
        }
    }

    private final List<Post> posts = new ArrayList<Post>();

    public static void register(StandIn s)
    {
        final FormEndpoints f = new FormEndpoints();
        synchronized (FORMS)
        {
            FORMS.put(s, f);
        }
        s.http.createContext(PATH, ex -> {
            String body = new String(StandIn.body(ex), StandardCharsets.UTF_8);
            JSONObject ret = new JSONObject();
            try
            {
                if (body.trim().length() == 0)
                {
                    ret.put("resp-succ", false).put("resp-msg", "The form was empty.");
                }
                else
                {
                    synchronized (f)
                    {
                        f.posts.add(new Post(ex.getRequestURI().getPath(), StandIn.params(body)));
                    }
                    ret.put("resp-succ", true).put("resp-msg", "Thank you, your form was received.");
                }
            }
            catch (JSONException e)
            {
                throw new IOException(e);
            }
            StandIn.reply(ex, 200, "application/json", ret.toString().getBytes(StandardCharsets.UTF_8));
        });
    }

    /** The posts the stand-in has taken so far, oldest first. */
    public static List<Post> posts(StandIn s)
    {
        FormEndpoints f;
        synchronized (FORMS)
        {
            f = FORMS.get(s);
        }
        synchronized (f)
        {
            return new ArrayList<Post>(f.posts);
        }
    }
}

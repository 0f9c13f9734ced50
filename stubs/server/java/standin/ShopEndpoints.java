package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the channel store's endpoints (urls 23-32 and 48 of the app's StringProvider), not
 * the product's server. Each request carries the nonce envelope (traxUsername, hashedNonce,
 * sessionId); one that doesn't check gets resp-errcode 1. The answers come from {@link ShopStore}.
 */
public class ShopEndpoints
{
    private static final String PATH = "/user/store2/channels/";
    private static final String ICONS = "/user/store2/icons/";
    private static final Map<StandIn, ShopStore> STORES = new WeakHashMap<StandIn, ShopStore>();

    private interface Answer
    {
        JSONObject answer(String user, Map<String, String> p) throws JSONException;
    }

    public static void register(final StandIn s) throws IOException
    {
        final ShopStore store = new ShopStore(new File("stubs/server/data/shop/channels.json"), s.base() + ICONS);
        synchronized (STORES)
        {
            STORES.put(s, store);
        }
        endpoint(s, PATH + "list.json", (u, p) -> store.list(u, num(p, "id"), (int) num(p, "sorting", -1), (int) num(p, "start"), (int) num(p, "count")));
        endpoint(s, PATH + "search.json", (u, p) -> store.search(u, p.getOrDefault("q", ""), (int) num(p, "sorting", -1), (int) num(p, "start"), (int) num(p, "count")));
        endpoint(s, PATH + "search_suggestions.json", (u, p) -> store.suggestions(u, Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lng"))));
        endpoint(s, PATH + "detail.json", (u, p) -> store.detail(u, num(p, "id")));
        endpoint(s, PATH + "ratings.json", (u, p) -> store.ratings(num(p, "id"), (int) num(p, "start"), (int) num(p, "count")));
        endpoint(s, PATH + "listmy.json", (u, p) -> store.listMy(u));
        endpoint(s, PATH + "subscribe.json", (u, p) -> store.subscribe(u, num(p, "id"), (short) num(p, "pos"), num(p, "seq")));
        endpoint(s, PATH + "unsubscribe.json", (u, p) -> store.unsubscribe(u, num(p, "id"), (int) num(p, "reason"), num(p, "seq")));
        endpoint(s, PATH + "rate.json", (u, p) -> store.rate(u, num(p, "id"), (int) num(p, "rating"), p.get("comment")));
        endpoint(s, "/user/previewcode/add.json", (u, p) -> store.addPreviewCode(u, p.getOrDefault("name", ""), p.getOrDefault("code", "")));
        s.http.createContext(ICONS, ex -> icon(store, ex));
    }

    /** The store of a running stand-in (the TraX stand-in reads the users' subscriptions there). */
    public static ShopStore store(StandIn s)
    {
        synchronized (STORES)
        {
            return STORES.get(s);
        }
    }

    private static void endpoint(final StandIn s, String path, final Answer a)
    {
        s.http.createContext(path, ex -> {
            Map<String, String> p = StandIn.params(ex.getRequestURI().getRawQuery());
            String user = p.get("traxUsername");
            JSONObject ret;
            try
            {
                if (user == null || !TraxEndpoints.checkNonce(s, user, p.get("hashedNonce"), p.get("sessionId")))
                    ret = ShopStore.error(1, "invalid nonce");
                else
                {
                    ret = a.answer(user, p);
                    if (ret == null)
                        ret = ShopStore.error(2, "unknown id");
                    else if (!ret.has("resp-succ"))
                        ret.put("resp-succ", true);
                }
            }
            catch (JSONException | RuntimeException e)
            {
                StandIn.reply(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                return;
            }
            StandIn.reply(ex, 200, "application/json; charset=utf-8", ret.toString().getBytes(StandardCharsets.UTF_8));
        });
    }

    private static long num(Map<String, String> p, String key)
    {
        return num(p, key, 0);
    }

    private static long num(Map<String, String> p, String key, long fallback)
    {
        return p.containsKey(key) ? Long.parseLong(p.get(key)) : fallback;
    }

    /** A plain square of the channel's colour. */
    private static void icon(ShopStore store, HttpExchange ex) throws IOException
    {
        String name = ex.getRequestURI().getPath().substring(ICONS.length());
        String color = name.endsWith(".png") ? store.iconColor(Long.parseLong(name.substring(0, name.length() - 4))) : null;
        if (color == null)
        {
            StandIn.reply(ex, 404, "text/plain", new byte[0]);
            return;
        }
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        StandIn.reply(ex, 200, "image/png", png.toByteArray());
    }
}

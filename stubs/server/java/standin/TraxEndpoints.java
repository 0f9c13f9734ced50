package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.valtevo.trax.shared.security.BaseSecurityFunctions;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the app's plain HTTP endpoints of the middleware server, on loopback (not the
 * product's server), working on the data files in stubs/server/data/trax:
 * /client/json/credentials (a new user with a random password, for a device without an account),
 * /client/json/nonce and /client/generateNonce (a login nonce and session id),
 * /client/json/metadata (the client metadata, for a valid hashed nonce; see checkNonce),
 * /client/json/idString (strings.txt), /v/current (the update check, version.txt) and
 * /servlets-war/xcode (the cell-tower servlet, cells.txt).
 */
public class TraxEndpoints
{
    private static final SecureRandom random = new SecureRandom();

    private static Map<String, String> users;

    /** How long a nonce is valid, ms (the "validity" of the nonce answer). */
    private static final int NONCE_VALIDITY = 60000;

    /** nonce and its expiry time by session id */
    private static final Map<String, String[]> nonces = Collections.synchronizedMap(new HashMap<String, String[]>());

    static void register(StandIn s, TraxServer trax)
    {
        s.http.createContext("/client/json/nonce", handler(new Endpoint()
        {
            public String answer(Map<String, String> q) throws Exception
            {
                String[] n = newNonce();
                return new JSONObject().put("resp-succ", true).put("nonce", n[0]).put("sessionId", n[1])
                        .put("validity", NONCE_VALIDITY).toString();
            }
        }));
        s.http.createContext("/client/generateNonce", handler(new Endpoint()
        {
            public String answer(Map<String, String> q)
            {
                String[] n = newNonce();
                return "nonce=" + n[0] + "\nsessionId=" + n[1] + "\n";
            }
        }));
        s.http.createContext("/client/json/credentials", handler(new Endpoint()
        {
            public String answer(Map<String, String> q) throws Exception
            {
                String user = "u" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                String password = Long.toHexString(random.nextLong());
                users().put(user, password);
                return new JSONObject().put("resp-succ", true).put("username", user).put("password", password).toString();
            }
        }));
        s.http.createContext("/client/json/metadata", handler(new Endpoint()
        {
            public String answer(Map<String, String> q) throws Exception
            {
                if (!checkNonce(s, q.get("traxUsername"), q.get("hashedNonce"), q.get("sessionId")))
                    return new JSONObject().put("resp-succ", false).put("resp-errcode", 1).toString();
                return read("metadata.json");
            }
        }));
        s.http.createContext("/client/json/idString", handler(new Endpoint()
        {
            public String answer(Map<String, String> q) throws Exception
            {
                for (String[] l : TraxServer.lines("strings.txt", 3))
                    if (l[0].equals(q.get("id")) && (l[1].equals(q.get("language")) || q.get("language") == null))
                        return new JSONObject().put("resp-succ", true).put("strng", l[2])
                                .toString();
                return new JSONObject().put("resp-succ", false).put("resp-err", "unknown string").toString();
            }
        }));
        s.http.createContext("/v/current", handler(new Endpoint()
        {
            public String answer(Map<String, String> q) throws Exception
            {
                return new JSONObject().put("resp-succ", true)
                        .put("version", Integer.parseInt(TraxServer.lines("version.txt", 1).get(0)[0])).toString();
            }
        }));
        s.http.createContext("/servlets-war/xcode", handler(new Endpoint()
        {
            public String answer(Map<String, String> q) throws Exception
            {
                for (String[] l : TraxServer.lines("cells.txt", 7))
                    if (l[0].equals(q.get("mcc")) && l[1].equals(q.get("mnc")) && l[2].equals(q.get("lac"))
                            && l[3].equals(q.get("cellId")))
                        return l.length < 7 ? "success=false\n" : "lat=" + l[4] + "\nlon=" + l[5] + "\nconf=" + l[6] + "\n";
                return "success=false\n";
            }
        }));
    }

    interface Endpoint
    {
        String answer(Map<String, String> query) throws Exception;
    }

    /** GET query or POSTed form, answered as UTF-8 text. */
    private static HttpHandler handler(final Endpoint e)
    {
        return new HttpHandler()
        {
            public void handle(HttpExchange ex) throws IOException
            {
                String query = ex.getRequestMethod().equals("POST") ? new String(StandIn.body(ex), StandardCharsets.UTF_8)
                        : ex.getRequestURI().getRawQuery();
                try
                {
                    StandIn.reply(ex, 200, "text/plain; charset=utf-8",
                            e.answer(StandIn.params(query)).getBytes(StandardCharsets.UTF_8));
                }
                catch (Exception x)
                {
                    StandIn.reply(ex, 500, "text/plain", x.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        };
    }

    private static String[] newNonce()
    {
        byte[] b = new byte[16];
        random.nextBytes(b);
        String[] n = { BaseSecurityFunctions.getInstance().byteArrToHexStr(b), Long.toHexString(random.nextLong()) };
        nonces.put(n[1], new String[] { n[0], String.valueOf(System.currentTimeMillis() + NONCE_VALIDITY) });
        return n;
    }

    /**
     * Whether hashedNonce is the user's signature (hex SHA-1 of user, password and nonce) of a
     * nonce issued to that session and still valid. For every endpoint that takes the nonce
     * envelope (traxUsername, hashedNonce, sessionId).
     */
    public static boolean checkNonce(StandIn s, String user, String hashedNonce, String sessionId) throws IOException
    {
        String[] nonce = sessionId == null ? null : nonces.get(sessionId);
        String password = user == null ? null : users().get(user);
        return nonce != null && Long.parseLong(nonce[1]) >= System.currentTimeMillis() && password != null
                && hashedNonce != null
                && BaseSecurityFunctions.getInstance().test4Authenticity(user, password, nonce[0], hashedNonce);
    }

    /** The users of users.txt and those made by /client/json/credentials, with their passwords. */
    static synchronized Map<String, String> users() throws IOException
    {
        if (users == null)
        {
            users = Collections.synchronizedMap(new HashMap<String, String>());
            for (String[] l : TraxServer.lines("users.txt", 2))
                users.put(l[0], l[1]);
        }
        return users;
    }

    /** Forgets every nonce issued, like a server that lost its sessions. */
    public static void forgetNonces()
    {
        nonces.clear();
    }

    private static String read(String file) throws IOException
    {
        return new String(Files.readAllBytes(Paths.get(TraxServer.DATA + file)), StandardCharsets.UTF_8);
    }
}

// Stand-in for the vendor's HTTPClient library (a fork no registry serves): keeps cookies per connection context.
package HTTPClient;

import java.io.IOException;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class CookieModule {
    /** Cookies by connection context, compared by identity. */
    private static final Map<Object, List<Cookie>> s_cookies = new IdentityHashMap<Object, List<Cookie>>();

    public CookieModule() {
    }

    /**
     * Takes the Set-Cookie and Set-Cookie2 headers out of the response and keeps their cookies for
     * the request's connection context.
     */
    public void responsePhase1Handler(Response resp, RoRequest req) throws IOException {
        String host = req.getConnection().getHost();
        for (String header : new String[] {"Set-Cookie", "Set-Cookie2"}) {
            for (String value : resp.getHeaderValues(header)) {
                for (HttpCookie hc : HttpCookie.parse(header + ": " + value)) {
                    Date expires = hc.getMaxAge() >= 0 ? new Date(System.currentTimeMillis() + hc.getMaxAge() * 1000L) : null;
                    String path = hc.getPath() != null ? hc.getPath() : "/";
                    String domain = hc.getDomain() != null ? hc.getDomain() : host;
                    addCookie(new Cookie(hc.getName(), hc.getValue(), domain, path, expires, hc.getSecure()),
                            req.getConnection().getContext());
                }
            }
            resp.removeHeader(header);
        }
    }

    /** Replaces a cookie with the same name, domain and path. */
    public static void addCookie(Cookie cookie, Object context) {
        synchronized (s_cookies) {
            List<Cookie> list = s_cookies.get(context);
            if (list == null) {
                list = new ArrayList<Cookie>();
                s_cookies.put(context, list);
            }
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).sameSlot(cookie)) {
                    list.remove(i);
                    break;
                }
            }
            list.add(cookie);
        }
    }

    public static Cookie[] listAllCookies(Object context) {
        synchronized (s_cookies) {
            List<Cookie> list = s_cookies.get(context);
            return list == null ? new Cookie[0] : list.toArray(new Cookie[list.size()]);
        }
    }

    public static void discardAllCookies(Object context) {
        synchronized (s_cookies) {
            s_cookies.remove(context);
        }
    }

    /** The Cookie header value for a request, or null when no cookie applies. */
    static String cookieHeader(Object context, String host, String path, boolean https) {
        StringBuilder sb = new StringBuilder();
        for (Cookie c : listAllCookies(context)) {
            if (c.matches(host, path, https)) {
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append(c.getName()).append('=').append(c.getValue());
            }
        }
        return sb.length() > 0 ? sb.toString() : null;
    }
}

// Stand-in for the vendor's HTTPClient library (a fork no registry serves): credentials kept per connection context; Basic ones answer challenges and are sent ahead for their paths.
package HTTPClient;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class AuthorizationInfo {
    private static final Map<Object, List<AuthorizationInfo>> s_infos = new IdentityHashMap<Object, List<AuthorizationInfo>>();

    private final String host;
    private final int port;
    private final String scheme;
    private final String realm;
    private final String cookie;
    private final List<String> paths = new ArrayList<String>();

    private AuthorizationInfo(String host, int port, String scheme, String realm, String cookie) {
        this.host = host;
        this.port = port;
        this.scheme = scheme;
        this.realm = realm;
        this.cookie = cookie;
    }

    /** params and extra belong to schemes other than Basic, which this stand-in does not answer. */
    public static AuthorizationInfo addAuthorization(String host, int port, String scheme, String realm, String cookie,
                                                     NVPair[] params, Object extra, Object context) {
        AuthorizationInfo info = new AuthorizationInfo(host, port, scheme, realm, cookie);
        synchronized (s_infos) {
            List<AuthorizationInfo> list = s_infos.get(context);
            if (list == null) {
                list = new ArrayList<AuthorizationInfo>();
                s_infos.put(context, list);
            }
            list.add(info);
        }
        return info;
    }

    public static void addBasicAuthorization(String host, int port, String realm, String user, String password, Object context) {
        String pair = user + ":" + (password == null ? "" : password);
        addAuthorization(host, port, "Basic", realm, Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.ISO_8859_1)),
                null, null, context);
    }

    public static void addDigestAuthorization(String host, int port, String realm, String user, String password, Object context) {
        addAuthorization(host, port, "Digest", realm, null, new NVPair[] {new NVPair("username", user)}, null, context);
    }

    public static void removeAuthorization(AuthorizationInfo info, Object context) {
        synchronized (s_infos) {
            List<AuthorizationInfo> list = s_infos.get(context);
            if (list != null) {
                list.remove(info);
            }
        }
    }

    /** Marks a path below which the credentials are sent without waiting for a challenge. */
    public void addPath(String path) {
        synchronized (paths) {
            paths.add(path);
        }
    }

    String header() {
        return scheme + " " + cookie;
    }

    /** The Basic credentials registered for a path of this server, or null. */
    static AuthorizationInfo findForPath(Object context, String host, int port, String path) {
        for (AuthorizationInfo info : list(context)) {
            if (info.isBasic(host, port)) {
                synchronized (info.paths) {
                    for (String p : info.paths) {
                        if (path.startsWith(p)) {
                            return info;
                        }
                    }
                }
            }
        }
        return null;
    }

    /** The Basic credentials registered for a realm of this server, or null. */
    static AuthorizationInfo findForRealm(Object context, String host, int port, String realm) {
        for (AuthorizationInfo info : list(context)) {
            if (info.isBasic(host, port) && String.valueOf(info.realm).equals(realm)) {
                return info;
            }
        }
        return null;
    }

    private boolean isBasic(String h, int p) {
        return "Basic".equalsIgnoreCase(scheme) && cookie != null && host.equalsIgnoreCase(h) && port == p;
    }

    private static List<AuthorizationInfo> list(Object context) {
        synchronized (s_infos) {
            List<AuthorizationInfo> list = s_infos.get(context);
            return list == null ? new ArrayList<AuthorizationInfo>() : new ArrayList<AuthorizationInfo>(list);
        }
    }
}

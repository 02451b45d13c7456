// Stand-in for the vendor's HTTPClient library (a fork no registry serves): a cookie kept by CookieModule.
package HTTPClient;

import java.util.Date;

public class Cookie {
    private final String name;
    private final String value;
    private final String domain;
    private final String path;
    private final Date expires;
    private final boolean secure;

    public Cookie(String name, String value, String domain, String path, Date expires, boolean secure) {
        this.name = name;
        this.value = value;
        this.domain = domain;
        this.path = path;
        this.expires = expires;
        this.secure = secure;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getDomain() {
        return domain;
    }

    public String getPath() {
        return path;
    }

    public Date expires() {
        return expires;
    }

    public boolean hasExpired() {
        return expires != null && expires.getTime() <= System.currentTimeMillis();
    }

    public boolean isSecure() {
        return secure;
    }

    boolean sameSlot(Cookie other) {
        return name.equals(other.name) && String.valueOf(domain).equalsIgnoreCase(String.valueOf(other.domain))
                && String.valueOf(path).equals(String.valueOf(other.path));
    }

    boolean matches(String host, String requestPath, boolean https) {
        if (hasExpired() || (secure && !https)) {
            return false;
        }
        String d = domain == null ? "" : domain.startsWith(".") ? domain.substring(1) : domain;
        boolean domainOk = d.length() == 0 || host.equalsIgnoreCase(d) || host.toLowerCase().endsWith("." + d.toLowerCase());
        return domainOk && (path == null || requestPath.startsWith(path));
    }
}

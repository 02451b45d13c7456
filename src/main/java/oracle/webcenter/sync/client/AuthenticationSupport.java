/*
 * Probes a content server for the authentication schemes it advertises and builds its OAuth token
 * URL. getSupportedAuthenticationTypes sends GET_SERVER_INFO through openHttpURLConnection, which
 * applies the proxy, timeout and User-Agent set at that moment, then reads the WWW-Authenticate
 * header; getOAuthTokenURL only resolves a path and sends nothing.
 */
package oracle.webcenter.sync.client;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URI;
import java.net.URLConnection;
import java.util.EnumSet;

public class AuthenticationSupport
{
    private static final String AUTHENTICATE_BASIC = "basic";
    private static final String AUTHENTICATE_BEARER = "bearer";

    private static final String GET_SERVER_INFO = "?IdcService=GET_SERVER_INFO";

    private static final String WWW_AUTHENTICATE_HEADER = "WWW-Authenticate";

    private final URI server;
    private final String userAgent;

    private Proxy proxy = Proxy.NO_PROXY;
    /**
     * Milliseconds, used for both the connect and the read timeout; the default is 45 seconds.
     */
    private int timeout = 45 * 1000;

    public AuthenticationSupport(URI server, String userAgent)
    {
        this.server = server;
        this.userAgent = userAgent;
    }

    public void setProxy(Proxy proxy)
    {
        this.proxy = proxy;
    }

    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }

    public EnumSet<AuthenticationType> getSupportedAuthenticationTypes()
            throws MalformedURLException, IOException
    {
        URI url = URI.create(server + GET_SERVER_INFO);
        HttpURLConnection conn = openHttpURLConnection(url);

        // Reading a header sends the request, and a response without WWW-Authenticate is treated
        // as a failure.
        String auth = conn.getHeaderField(WWW_AUTHENTICATE_HEADER);
        if (auth == null)
        {
            throw new IOException();
        }
        // Matching is case-insensitive and by substring, so a header such as "Basic realm=x,
        // Bearer" yields both Basic and Bearer.
        auth = auth.toLowerCase();
        EnumSet<AuthenticationType> supported = EnumSet.noneOf(AuthenticationType.class);
        if (auth.contains(AUTHENTICATE_BASIC))
        {
            supported.add(AuthenticationType.Basic);
        }
        if (auth.contains(AUTHENTICATE_BEARER))
        {
            supported.add(AuthenticationType.Bearer);
        }
        return supported;
    }

    public URI getOAuthTokenURL(boolean jsonResponse, String resource, String contentServerName)
    {
        String url = "/documents/web?IdcService=GET_OAUTH_TOKEN&functionName=" + resource;
        if (contentServerName != null)
        {
            url += "&scope=" + contentServerName;
        }
        url += "&IsJson=" + (jsonResponse ? "1" : "0");
        return server.resolve(url);
    }

    private HttpURLConnection openHttpURLConnection(URI url) throws MalformedURLException, IOException
    {
        URLConnection conn = url.toURL().openConnection(proxy);
        if (!(conn instanceof HttpURLConnection))
        {
            throw new IOException();
        }
        HttpURLConnection http = (HttpURLConnection) conn;
        http.setRequestProperty("User-Agent", userAgent);
        http.setConnectTimeout(timeout);
        http.setReadTimeout(timeout);
        return http;
    }
}

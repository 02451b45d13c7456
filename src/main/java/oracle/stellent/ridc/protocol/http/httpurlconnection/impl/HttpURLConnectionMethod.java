/*
 * Sends one HTTP request over connections opened by the owning HttpURLConnectionClient, and keeps
 * the last response for its status, headers and body. execute loops once per hop: it opens a
 * connection, lets prepareOutBoundRequest put the method, timeouts, headers, credentials and
 * cookies on it, and writes any body entity. It then stores the response's cookies in the cookie
 * manager the client shares with its other methods. A 401 is answered at most once from the
 * client's credentials, and redirects are followed up to a limit when followRedirects is set.
 * setQueryString, the header setters and setRequestConfig must be called before execute to affect
 * what is sent.
 */
package oracle.stellent.ridc.protocol.http.httpurlconnection.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.stellent.ridc.IdcRequestConfig;
import oracle.stellent.ridc.auth.Credentials;
import oracle.stellent.ridc.common.http.RIDCHttpHeader;
import oracle.stellent.ridc.common.http.RIDCHttpMethod;
import oracle.stellent.ridc.common.http.impl.RIDCHttpHeaderImpl;
import oracle.stellent.ridc.common.http.utils.RIDCHttpClientUtils;
import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.LogFactory;
import oracle.stellent.ridc.common.util.NameValuePair;
import oracle.stellent.ridc.common.util.ServiceLog;
import oracle.stellent.ridc.protocol.ProtocolException;

/**
 * One request over HttpURLConnection. execute sends it with the client's cookies, stores the
 * cookies of every response, answers one Basic or Bearer challenge with the client's credentials
 * and, when asked to, follows redirects itself.
 */
public abstract class HttpURLConnectionMethod implements RIDCHttpMethod {

    /**
     * Package-visible, so the request subclasses in this package log under this class's category.
     */
    static final ILog LOG = LogFactory.getLog(HttpURLConnectionMethod.class);

    /**
     * The same limit HttpURLConnection has for the redirects it follows.
     */
    private static final int MAX_REDIRECTS = 20;

    private final HttpURLConnectionClient ridcClient;
    /**
     * The URI given at construction and never changed; setQueryString builds on it, and each
     * same-origin check compares against it, even after redirects have moved request.uri
     * elsewhere.
     */
    private final String uri;
    /**
     * Holds the URI that is actually sent, which setQueryString and followed redirects replace,
     * along with the method, headers and redirect flag.
     */
    final Request request;
    private Response response;
    private InputStream responseBody;
    private int statusCode = -1;
    private String statusLine;
    private IdcRequestConfig requestConfig;
    private ServiceLog serviceLog;

    /**
     * URI.create throws IllegalArgumentException for a malformed uri, so a bad path fails here
     * rather than in execute.
     */
    protected HttpURLConnectionMethod(final String uri, final String httpMethod, final HttpURLConnectionClient ridcClient) {
        this.uri = uri;
        this.ridcClient = ridcClient;
        this.request = new Request(URI.create(uri), httpMethod);
    }

    @Override
    public HttpURLConnectionClient getRidcClient() {
        return ridcClient;
    }

    /**
     * The request URI until a response arrives, then the URI that answered, after any redirects.
     */
    @Override
    public URI getURI() throws URISyntaxException {
        return (response != null) ? response.getURI() : request.uri;
    }

    @Override
    public RIDCHttpHeader getResponseHeader(String name) {
        // Only the first value of a repeated header is returned; null when no response exists yet
        // or the header is absent.
        String value = (response != null) ? response.headers.getFirst(name) : null;
        return (value != null) ? new RIDCHttpHeaderImpl(name, value) : null;
    }

    /**
     * A header sent several times gives one entry per value.
     */
    @Override
    public List<RIDCHttpHeader> getResponseHeaders() {
        List<RIDCHttpHeader> headers = new ArrayList<RIDCHttpHeader>();
        if (response != null) {
            for (Map.Entry<String, List<String>> header : response.headers.entrySet()) {
                for (String value : header.getValue()) {
                    headers.add(new RIDCHttpHeaderImpl(header.getKey(), value));
                }
            }
        }
        return headers;
    }

    /**
     * -1 until execute has a response. The status stays readable after releaseConnection.
     */
    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String getStatusLine() {
        return statusLine;
    }

    /**
     * The same stream on every call; an error status gives its error body.
     */
    @Override
    public InputStream getResponseBodyAsStream() throws IOException {
        if (response == null) {
            throw new IOException("No response for " + request.method + " " + request.uri);
        }
        // execute resets responseBody, so a new execute hands out the new response's stream rather
        // than the old one.
        if (responseBody == null) {
            responseBody = response.getInputStream();
        }
        return responseBody;
    }

    @Override
    public void setFollowRedirects(boolean followRedirects) {
        request.followRedirects = followRedirects;
    }

    /**
     * Names and values are URL-encoded as UTF-8 and appended to the URI this method was made with,
     * e.g. IdcService=GET_FILE&dID=1. Each call replaces the query set before.
     */
    @Override
    public void setQueryString(List<NameValuePair> nameValuePairs) {
        StringBuilder query = new StringBuilder();
        if (nameValuePairs != null) {
            for (NameValuePair pair : nameValuePairs) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(urlEncode(pair.getName())).append('=').append(urlEncode(pair.getValue()));
            }
        }
        String separator = (uri.indexOf('?') < 0) ? "?" : "&";
        request.uri = URI.create((query.length() == 0) ? uri : uri + separator + query);
    }

    /**
     * A null value is sent empty.
     */
    static String urlEncode(String s) {
        // URLEncoder turns a space into '+' and other reserved characters into %XX. Every JVM must
        // support UTF-8, so the catch below is not expected to run.
        try {
            return URLEncoder.encode((s == null) ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void setRequestHeader(String name, String value) {
        request.headers.putSingle(name, value);
    }

    @Override
    public void addRequestHeader(String name, String value) {
        // A name already present gets the value appended to its existing list, so both values are
        // sent as separate header lines.
        List<String> values = request.headers.get(name);
        if (values == null) {
            request.headers.putSingle(name, value);
        } else {
            values.add(value);
        }
    }

    @Override
    public int execute() throws IOException, ProtocolException {
        // Closes any earlier response first, so the same method object can be executed again.
        releaseConnection();
        responseBody = null;
        // Reusing the ServiceLog id lets these request and response traces be matched to that
        // call's start and stop lines.
        final String requestId = (serviceLog != null) ? serviceLog.getLogId() : ServiceLog.toId(System.nanoTime());
        int redirects = 0;
        while (true) {
            // Each hop (first try, 401 retry or redirect) opens a fresh connection to the current
            // request.uri.
            final HttpURLConnection uc = ridcClient.openConnection(request.uri.toURL());
            // This runs on every hop, so a subclass that returns an entity has its body written
            // again on a retried or redirected request.
            final RequestEntity entity = prepareOutBoundRequest(uc, ridcClient.cookieManager);
            logRequest(requestId);
            if (entity != null) {
                OutputStream out = uc.getOutputStream();
                try {
                    entity.writeTo(out);
                } finally {
                    // Closing the output stream in finally ends the body even when writeTo fails.
                    out.close();
                }
            }
            response = new Response(uc, ridcClient);
            // Set-Cookie headers of every response, including 401s and redirects, are stored under
            // the hop's own URI, so cookies set by a login redirect are sent on the next hop.
            ridcClient.cookieManager.put(request.uri, response.headers);
            statusCode = response.getStatusCode();
            statusLine = response.getStatusLine();
            logResponse(requestId);

            // Answer the challenge once: the resent request carries Authorization, so a second 401
            // is returned to the caller.
            if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED && !request.hasAuthorization() && authorize()) {
                // The rejected response is released before the retry so its connection is not left
                // open.
                response.release();
                continue;
            }
            String location = response.headers.getFirst("Location");
            // A redirect status without a Location header is returned as is. Once 20 redirects
            // have been followed, the 21st redirect response goes back to the caller with its 3xx
            // status.
            if (request.followRedirects && RIDCHttpClientUtils.isRedirectStatus(statusCode) && location != null
                    && redirects < MAX_REDIRECTS) {
                redirects++;
                response.release();
                try {
                    request.uri = request.uri.resolve(new URI(location));
                    // When the target has a different origin from the uri this method was built
                    // with, Authorization is dropped so the credentials are not sent there. Names
                    // are compared ignoring case, and the iterator is used so entries can be
                    // removed while looping.
                    if (!sameOrigin(URI.create(uri), request.uri)) {
                        Iterator<Map.Entry<String, List<String>>> it = request.headers.entrySet().iterator();
                        while (it.hasNext()) {
                            if ("Authorization".equalsIgnoreCase(it.next().getKey())) {
                                it.remove();
                            }
                        }
                    }
                } catch (URISyntaxException e) {
                    throw new ProtocolException(e);
                }
                continue;
            }
            return statusCode;
        }
    }

    /**
     * Sets the Authorization that answers the challenge of the current response, if the client
     * holds credentials of its scheme.
     */
    private boolean authorize() {
        // Credentials are only offered to the origin of the uri this method was built with, not to
        // a host reached by redirect.
        if (!sameOrigin(URI.create(uri), request.uri)) {
            return false;
        }
        Credentials credentials = ridcClient.getCredentials();
        if (credentials instanceof Credentials.BasicCredentials && response.hasBasicAuthChallenge()) {
            request.authorization((Credentials.BasicCredentials) credentials);
            return true;
        }
        if (credentials instanceof Credentials.BearerTokenCredentials && response.hasBearerTokenAuthChallenge()) {
            request.authorization((Credentials.BearerTokenCredentials) credentials);
            return true;
        }
        return false;
    }

    /**
     * Sets method, timeouts, headers and cookies on the connection before anything is sent.
     * Redirects are never left to the connection, so every hop's cookies are seen. Subclasses with
     * a body return the entity to write; this one returns null.
     */
    RequestEntity prepareOutBoundRequest(HttpURLConnection uc, CookieManager cookieManager) throws IOException {
        // All of these settings must be made before getOutputStream or the response is read,
        // because HttpURLConnection rejects changes once it is connected.
        uc.setRequestMethod(request.method);
        uc.setInstanceFollowRedirects(false);
        uc.setUseCaches(false);
        // The request config wins; otherwise the client's socket timeout is used for connecting
        // and for each read.
        if (requestConfig != null) {
            uc.setConnectTimeout(requestConfig.getConnectTimeout());
            uc.setReadTimeout(requestConfig.getReadTimeout());
        } else if (ridcClient.socketTimeout >= 0) {
            uc.setConnectTimeout(ridcClient.socketTimeout);
            uc.setReadTimeout(ridcClient.socketTimeout);
        }

        Credentials credentials = ridcClient.getCredentials();
        // Preemptive credentials are added only once per request and only for the original origin.
        // A non-preemptive client waits for the 401 handling in execute.
        if (ridcClient.isAuthenticationPreemptive() && !request.hasAuthorization()
                && sameOrigin(URI.create(uri), request.uri)) {
            if (credentials instanceof Credentials.BasicCredentials) {
                request.authorization((Credentials.BasicCredentials) credentials);
            } else if (credentials instanceof Credentials.BearerTokenCredentials) {
                request.authorization((Credentials.BearerTokenCredentials) credentials);
            }
        }
        // Applied on every hop, so redirected requests through the proxy carry it as well.
        request.proxyAuthorization(ridcClient.getProxyAuthorization());

        for (Map.Entry<String, List<String>> header : request.headers.entrySet()) {
            for (String value : header.getValue()) {
                // addRequestProperty sends each value of a repeated header instead of keeping only
                // the last one.
                uc.addRequestProperty(header.getKey(), value);
            }
        }
        // The manager picks the stored cookies that match this hop's URI and returns them as
        // header entries, typically "Cookie". setRequestProperty then replaces any same-named
        // header the caller set.
        Map<String, List<String>> cookieHeaders = cookieManager.get(request.uri, Collections.<String, List<String>>emptyMap());
        for (Map.Entry<String, List<String>> cookieHeader : cookieHeaders.entrySet()) {
            if (!cookieHeader.getValue().isEmpty()) {
                uc.setRequestProperty(cookieHeader.getKey(), join(cookieHeader.getValue()));
            }
        }
        return null;
    }

    private static boolean sameOrigin(URI a, URI b) {
        return a.getScheme() != null && a.getScheme().equalsIgnoreCase(b.getScheme())
                && a.getHost() != null && a.getHost().equalsIgnoreCase(b.getHost())
                && port(a) == port(b);
    }

    private static int port(URI u) {
        if (u.getPort() != -1) {
            return u.getPort();
        }
        // Only https defaults to 443; every other scheme defaults to 80.
        return "https".equalsIgnoreCase(u.getScheme()) ? 443 : 80;
    }

    /**
     * For example, ["a=1", "b=2"] gives "a=1; b=2", the separator a Cookie header uses.
     */
    private static String join(List<String> cookies) {
        StringBuilder sb = new StringBuilder();
        for (String cookie : cookies) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(cookie);
        }
        return sb.toString();
    }

    /**
     * Tag written after the request id on the first trace line of each request.
     */
    String logRequestType() {
        return "[STANDARD REQUEST]";
    }

    /**
     * A GET has no body; its parameters are in the logged URI.
     */
    void logRequestBody(StringBuilder msg, Formatter formatter) {
    }

    private void logRequest(String requestId) {
        if (LOG.isLogEnabled(ILog.Level.TRACE)) {
            StringBuilder msg = new StringBuilder();
            Formatter formatter = new Formatter(msg);
            formatter.format("[->]%s %s\n%s %s\n", requestId, logRequestType(), request.method, request.uri);
            msg.append("Request headers: \n");
            for (Map.Entry<String, List<String>> header : request.headers.entrySet()) {
                // Any header name ending in "authorization", such as Authorization and
                // Proxy-Authorization, has its values masked in the log.
                boolean secret = header.getKey().toLowerCase().endsWith("authorization");
                for (String value : header.getValue()) {
                    formatter.format("  %s: %s\n", header.getKey(), secret ? "########" : value);
                }
            }
            msg.append("Client cookies: \n");
            // This lists the client's whole cookie store, not only the cookies matched to this
            // request.
            for (java.net.HttpCookie cookie : ridcClient.cookieManager.getCookieStore().getCookies()) {
                formatter.format("  %s; domain=%s\n", cookie, cookie.getDomain());
            }
            logRequestBody(msg, formatter);
            LOG.log(msg.toString(), ILog.Level.TRACE);
        }
    }

    private void logResponse(String requestId) {
        if (LOG.isLogEnabled(ILog.Level.TRACE)) {
            StringBuilder msg = new StringBuilder();
            Formatter formatter = new Formatter(msg);
            formatter.format("[<-]%s [RESPONSE]\n%s response status: %s %s\n", requestId, request.method, statusCode, statusLine);
            msg.append("Response headers: \n");
            for (RIDCHttpHeader header : getResponseHeaders()) {
                formatter.format("  %s: %s\n", header.getName(), header.getValue());
            }
            LOG.log(msg.toString(), ILog.Level.TRACE);
        }
    }

    /**
     * Closes the connection. Status and headers stay readable; the body does not.
     */
    @Override
    public void releaseConnection() {
        // The response object is kept, so getStatusCode, getStatusLine and the header getters
        // still work afterwards.
        if (response != null) {
            response.release();
        }
    }

    /**
     * Cookies are always accepted; there is no policy to choose.
     */
    @Override
    public void setCookiePolicy(String policy) {
        // NOOP
    }

    @Override
    public void setServiceLog(ServiceLog serviceLog) {
        this.serviceLog = serviceLog;
    }

    /**
     * No library parameters exist for HttpURLConnection.
     */
    @Override
    public void setParameter(String name, String value) {
        // NOOP
    }

    @Override
    public void setRequestConfig(IdcRequestConfig requestConfig) {
        // When set, its connect and read timeouts replace the client's socket timeout for every
        // hop of this method.
        this.requestConfig = requestConfig;
    }
}

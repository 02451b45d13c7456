// Stand-in for the vendor's HTTPClient library (a fork no registry serves): one server's connection, handing each request to the JDK's HttpURLConnection.
package HTTPClient;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class HTTPConnection {
    private final URL base;
    private final List<Class<?>> modules = new ArrayList<Class<?>>();
    private Object context = this;
    private boolean allowUserInteraction = true;
    private Proxy proxy = Proxy.NO_PROXY;
    private int readTimeout = 0;
    private int connectTimeout = 0;
    private boolean chunking = false;
    private int chunkSize = 4096;
    private volatile HttpURLConnection last;

    public HTTPConnection(URL url) throws ProtocolNotSuppException {
        String protocol = url.getProtocol();
        if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
            throw new ProtocolNotSuppException("Unsupported protocol '" + protocol + "'");
        }
        base = url;
        // Only the cookie and redirection modules are preset here, whereas the public HTTPClient's
        // default module list also holds retry, authorization and encoding modules.
        modules.add(CookieModule.class);
        modules.add(RedirectionModule.class);
    }

    public void addModule(Class module, int pos) {
        synchronized (modules) {
            if (!modules.contains(module)) {
                modules.add(Math.max(0, Math.min(pos, modules.size())), module);
            }
        }
    }

    public void removeModule(Class module) {
        synchronized (modules) {
            modules.remove(module);
        }
    }

    public void setContext(Object context) {
        this.context = context;
    }

    public Object getContext() {
        return context;
    }

    public void setAllowUserInteraction(boolean allow) {
        allowUserInteraction = allow;
    }

    /** Aborts the request in progress, if any. */
    public void stop() {
        HttpURLConnection uc = last;
        if (uc != null) {
            uc.disconnect();
        }
    }

    public String getHost() {
        return base.getHost();
    }

    public int getPort() {
        return base.getPort() != -1 ? base.getPort() : base.getDefaultPort();
    }

    /** A null host means no proxy. */
    public void setCurrentProxy(String host, int port) {
        proxy = host == null ? Proxy.NO_PROXY : new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
    }

    /** Read timeout in milliseconds; 0 waits forever. */
    public void setTimeout(int millis) {
        readTimeout = Math.max(0, millis);
    }

    public void setConnectionTimeout(int millis) {
        connectTimeout = Math.max(0, millis);
    }

    public void setChunking(boolean chunking) {
        this.chunking = chunking;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    /** GET of file with the pairs appended to its query. */
    public HTTPResponse Get(String file, NVPair[] query, NVPair[] headers) throws IOException, ModuleException {
        String q = encode(query);
        String target = q.length() == 0 ? file : file + (file.indexOf('?') < 0 ? "?" : "&") + q;
        return send("GET", target, null, null, headers);
    }

    public HTTPResponse Post(String file, NVPair[] form, NVPair[] headers) throws IOException, ModuleException {
        return send("POST", file, encode(form).getBytes("ISO-8859-1"), "application/x-www-form-urlencoded", headers);
    }

    public HTTPResponse Post(String file, byte[] data, NVPair[] headers) throws IOException, ModuleException {
        return send("POST", file, data, null, headers);
    }

    /**
     * Returns at once; the caller then writes the body to the stream, and the response can be read
     * once the stream is closed. Such a body cannot be resent, so a challenge is not answered.
     */
    public HTTPResponse Post(String file, HttpOutputStream body, NVPair[] headers) throws IOException, ModuleException {
        Exchange ex = open("POST", file, headers, null);
        if (body.getLength() >= 0) {
            ex.connection.setFixedLengthStreamingMode(body.getLength());
        } else {
            ex.connection.setChunkedStreamingMode(chunking ? chunkSize : 4096);
        }
        ex.connection.setDoOutput(true);
        HTTPResponse resp = new HTTPResponse(ex, true);
        body.bind(ex.connection.getOutputStream(), resp);
        return resp;
    }

    /** Sends a replayable request; a Basic challenge is answered once with registered credentials. */
    private HTTPResponse send(String method, String file, byte[] body, String contentType, NVPair[] headers) throws IOException {
        Exchange ex = exchange(method, file, body, contentType, headers, null);
        // Only a Basic challenge is answered, and only once, while the public HTTPClient's
        // authorization module also answers Digest challenges.
        if (ex.status == HttpURLConnection.HTTP_UNAUTHORIZED && ex.sentAuth == null) {
            String challenge = ex.response.getHeader("WWW-Authenticate");
            if (challenge != null && challenge.regionMatches(true, 0, "Basic", 0, 5)) {
                NVPair realm;
                try {
                    realm = Util.getElement(Util.parseHeader(challenge.substring(5), false), "realm");
                } catch (ParseException e) {
                    realm = null;
                }
                AuthorizationInfo info = realm == null ? null : AuthorizationInfo.findForRealm(context, getHost(), getPort(), realm.getValue());
                if (info != null) {
                    ex = exchange(method, file, body, contentType, headers, info);
                    if (ex.status != HttpURLConnection.HTTP_UNAUTHORIZED) {
                        String path = new URL(base, file).getPath();
                        info.addPath(path.substring(0, path.lastIndexOf('/') + 1));
                    }
                }
            }
        }
        return new HTTPResponse(ex, false);
    }

    private Exchange exchange(String method, String file, byte[] body, String contentType, NVPair[] headers,
                              AuthorizationInfo auth) throws IOException {
        Exchange ex = open(method, file, headers, auth);
        if (body != null) {
            if (contentType != null && ex.connection.getRequestProperty("Content-Type") == null) {
                ex.connection.setRequestProperty("Content-Type", contentType);
            }
            ex.connection.setDoOutput(true);
            ex.connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = ex.connection.getOutputStream();
            out.write(body);
            out.close();
        }
        ex.complete();
        return ex;
    }

    private Exchange open(String method, String file, NVPair[] headers, AuthorizationInfo auth) throws IOException {
        URL url = new URL(base, file);
        HttpURLConnection uc = (HttpURLConnection) url.openConnection(proxy);
        last = uc;
        uc.setRequestMethod(method);
        uc.setUseCaches(false);
        uc.setAllowUserInteraction(allowUserInteraction);
        uc.setConnectTimeout(connectTimeout);
        uc.setReadTimeout(readTimeout);
        List<Class<?>> mods;
        synchronized (modules) {
            mods = new ArrayList<Class<?>>(modules);
        }
        // Redirects are left to HttpURLConnection, which does not follow a redirect that switches
        // between http and https, rather than being handled by RedirectionModule as in the
        // library.
        uc.setInstanceFollowRedirects(mods.contains(RedirectionModule.class));
        if (headers != null) {
            for (NVPair h : headers) {
                uc.addRequestProperty(h.getName(), h.getValue());
            }
        }
        if (hasCookieModule(mods)) {
            String cookies = CookieModule.cookieHeader(context, getHost(), url.getPath(), "https".equalsIgnoreCase(url.getProtocol()));
            if (cookies != null) {
                uc.addRequestProperty("Cookie", cookies);
            }
        }
        if (auth == null && uc.getRequestProperty("Authorization") == null) {
            auth = AuthorizationInfo.findForPath(context, getHost(), getPort(), url.getPath());
        }
        if (auth != null) {
            uc.setRequestProperty("Authorization", auth.header());
        }
        return new Exchange(uc, file, auth, mods);
    }

    private static boolean hasCookieModule(List<Class<?>> mods) {
        for (Class<?> m : mods) {
            if (CookieModule.class.isAssignableFrom(m)) {
                return true;
            }
        }
        return false;
    }

    private static String encode(NVPair[] pairs) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (pairs != null) {
            for (NVPair p : pairs) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=');
                sb.append(p.getValue() == null ? "" : URLEncoder.encode(p.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    /** One request on the wire; its status and headers are read once, then the modules run. */
    final class Exchange implements RoRequest {
        final HttpURLConnection connection;
        final String file;
        final AuthorizationInfo sentAuth;
        private final List<Class<?>> mods;
        int status;
        String reason;
        Response response;

        Exchange(HttpURLConnection connection, String file, AuthorizationInfo sentAuth, List<Class<?>> mods) {
            this.connection = connection;
            this.file = file;
            this.sentAuth = sentAuth;
            this.mods = mods;
        }

        synchronized void complete() throws IOException {
            if (response != null) {
                return;
            }
            status = connection.getResponseCode();
            reason = connection.getResponseMessage();
            Response resp = new Response(connection.getHeaderFields());
            // Only cookie modules get a response handler call here; the library runs each
            // installed module's handlers in turn.
            for (Class<?> m : mods) {
                if (CookieModule.class.isAssignableFrom(m)) {
                    try {
                        ((CookieModule) m.getDeclaredConstructor().newInstance()).responsePhase1Handler(resp, this);
                    } catch (ReflectiveOperationException e) {
                        throw new IOException(e);
                    }
                }
            }
            response = resp;
        }

        @Override
        public HTTPConnection getConnection() {
            return HTTPConnection.this;
        }

        @Override
        public String getRequestURI() {
            return file;
        }
    }
}

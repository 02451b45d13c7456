/*
 * Sends a GET over the client's shared connection: timeouts are applied, the stored query pairs
 * and headers are turned into arrays, the redirect module is added or removed, and request and
 * response are logged at TRACE. On a 401 Basic challenge that names a realm, if the client allows
 * Basic authentication, credentials are registered and execute runs once more, guarded by
 * m_basicAuthRetry.
 */
package oracle.stellent.ridc.protocol.http.oracle.impl;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.ModuleException;
import HTTPClient.NVPair;
import HTTPClient.ParseException;
import HTTPClient.URI;
import HTTPClient.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import oracle.stellent.ridc.RIDCCookie;
import oracle.stellent.ridc.common.http.RIDCHttpGetMethod;
import oracle.stellent.ridc.common.http.RIDCHttpHeader;
import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.LogFactory;
import oracle.stellent.ridc.common.util.ServiceLog;
import oracle.stellent.ridc.protocol.ProtocolException;

/**
 * Oracle HTTP GET method.
 *
 */
public class HttpOracleGetMethod extends HttpOracleMethod implements RIDCHttpGetMethod {

    private ILog m_log = LogFactory.getLog(HttpOracleGetMethod.class);
    /**
     * Set before the recursive call and never cleared, so one instance retries at most once in its
     * lifetime.
     */
    private boolean m_basicAuthRetry = false;

    /**
     * Constructor.
     *
     * @param url The URL to get.
     * @param client The HTTP client holding the connection.
     */
    HttpOracleGetMethod(URL url, HttpOracleClient client) {
        super(url, client);
    }

    @Override
    public int execute() throws ProtocolException, IOException {
        // Timeouts are set on the shared connection, so they also hold for later requests from
        // other method objects on the same client.
        applyRequestConfig();
        int code = -1;
        // Query pairs travel as form data, which Get appends to the request path.
        NVPair[] formData = new NVPair[m_formData.size()];
        formData = m_formData.toArray(formData);
        NVPair[] headers = new NVPair[m_headers.size()];
        headers = m_headers.toArray(headers);

        HTTPConnection connection = getRidcClient().getDelegateObject();
        // The redirect module is added or removed on the connection itself, so the choice persists
        // for that connection until another execute changes it.
        if (m_followRedirects) {
            connection.addModule(redir_mod, 2);
        } else {
            connection.removeModule(redir_mod);
        }
        try {
            // The service log's id is reused when one is set; otherwise an id is derived from
            // nanoTime to pair the request and response log entries.
            String requestId =
                    (m_serviceLog != null) ? m_serviceLog.getLogId() : ServiceLog.toId(System
                        .nanoTime());

            logRequest(requestId, m_url.getFile(), headers, formData);
            m_response = connection.Get(m_url.getFile(), formData, headers);
            code = m_response.getStatusCode();
            logResponse(requestId);
            // On a 401 Basic challenge that names a realm, Basic credentials are registered for the
            // effective host, port and realm. The request is then re-executed once, and its status
            // is returned.
            String realm = null;
            // The realm is parsed only after the earlier checks pass, and a challenge without a
            // realm returns the 401 status unchanged.
            if (!m_basicAuthRetry && this.m_client.canBasicAuthenticate()
                    && isBasicAuthChallenge(m_response)
                    && (realm = getWWWAuthenticateRealm(m_response)) != null) {
                URI uri = m_response.getEffectiveURI();
                this.m_client.addBasicAuthorization(uri.getHost(), uri.getPort(), realm);
                m_basicAuthRetry = true;
                // The retry rebuilds headers and form data from the same lists and returns the
                // retried request's status.
                return this.execute();
            }
        } catch (ModuleException e) {
            throw new ProtocolException(e);
        } catch (ParseException e) {
            throw new ProtocolException(e);
        }

        return code;
    }

    private static boolean isBasicAuthChallenge(HTTPResponse response) throws IOException,
            ModuleException {
        int code = response.getStatusCode();
        if (code != HttpURLConnection.HTTP_UNAUTHORIZED)
            return false;
        String wwwAuthenticate = response.getHeader("WWW-Authenticate");
        // The prefix test is case-sensitive and needs the trailing space, so a bare "Basic" header
        // does not count.
        return wwwAuthenticate != null && wwwAuthenticate.startsWith("Basic ");
    }

    private static String getWWWAuthenticateRealm(HTTPResponse response) throws ParseException,
            IOException, ModuleException {
        String wwwAuthenticate = response.getHeader("WWW-Authenticate");
        // substring(6) skips the six characters of "Basic ", so `Basic realm="idc"` yields the
        // realm "idc"; a header without a realm parameter gives null.
        NVPair[] parsed = Util.parseHeader(wwwAuthenticate.substring(6), false);
        NVPair realm = Util.getElement(parsed, "realm");
        return (realm != null) ? realm.getValue() : null;
    }

    private void logRequest(String requestID, String fileName, NVPair[] headers, NVPair[] formData) {
        // The whole message, including a cookie listing, is built only when TRACE is enabled.
        if (m_log.isLogEnabled(ILog.Level.TRACE)) {
            String methodName = "GET ";
            StringBuilder sb = new StringBuilder(methodName);
            sb.append(fileName).append("\n");

            sb.append("Client cookies: \n");
            List<RIDCCookie> clientCookies = getRidcClient().getCookies();
            for (RIDCCookie c : clientCookies) {
                sb.append("  ").append(c.toString()).append("; domain=").append(c.getDomain())
                        .append("\n");
            }

            sb.append("Request headers: \n");
            for (int i = 0; i < headers.length; i++) {
                NVPair header = headers[i];
                sb.append("  ").append(header.getName()).append(": ").append(header.getValue());
                sb.append("\n");
            }

            sb.append("Request form data: \n");
            for (int i = 0; i < formData.length; i++) {
                NVPair nvPair = formData[i];
                sb.append("  ").append(nvPair.getName()).append(": ");
                // Values whose trimmed, lower-cased name ends in "password" are masked.
                sb.append((nvPair.getName() != null && nvPair.getName().trim().toLowerCase()
                        .endsWith("password")) ? "########" : nvPair.getValue());
                sb.append("\n");
            }
            m_log.log(
                String.format("[->]%s [STANDARD REQUEST]\n%s", requestID, sb.toString()),
                ILog.Level.TRACE);
        }
    }

    private void logResponse(String requestID) throws ProtocolException {
        if (m_log.isLogEnabled(ILog.Level.TRACE)) {
            String methodName = "GET";
            StringBuilder sb = new StringBuilder(methodName + " response status: ");
            sb.append(getStatusCode()).append(" ");
            sb.append(getStatusLine()).append("\n");

            try {
                // A URI that cannot be parsed just leaves the URI line out of the log entry.
                sb.append("URI: ").append(getURI()).append("\n");
            } catch (URISyntaxException e) {
                // ignore
            }

            sb.append("Client cookies: \n");
            List<RIDCCookie> clientCookies = getRidcClient().getCookies();
            for (RIDCCookie c : clientCookies) {
                sb.append("  ").append(c.toString()).append("; domain=").append(c.getDomain())
                        .append("\n");
            }

            sb.append("Response headers: \n");
            for (RIDCHttpHeader header : getResponseHeaders()) {
                sb.append("  ").append(header.getName()).append(": ").append(header.getValue());
                sb.append("\n");
            }
            m_log.log(
                String.format("[<-]%s [RESPONSE]\n%s", requestID, sb.toString()),
                ILog.Level.TRACE);
        }
    }

}

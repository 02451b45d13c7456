/*
 * Wraps a completed HttpURLConnection. The constructor copies its headers into a case-insensitive
 * map, dropping the null key under which HttpURLConnection reports the status line. getInputStream
 * picks the normal or error stream by status code and passes it through the listener. It then
 * unwraps gzip or deflate content and returns an empty stream rather than null. The challenge
 * checks scan every WWW-Authenticate value, and release disconnects the connection.
 */
package oracle.stellent.ridc.protocol.http.httpurlconnection.impl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import oracle.stellent.ridc.common.http.utils.collection.MultivaluedMap;
import oracle.stellent.ridc.common.http.utils.collection.StringKeyIgnoreCaseMultivaluedMap;

final class Response {
    final MultivaluedMap<String,String> headers = new StringKeyIgnoreCaseMultivaluedMap<String>();
    private final HttpURLConnection uc;
    private final HttpURLConnectionListener connectionManager;

    Response(HttpURLConnection uc, HttpURLConnectionListener connectionManager) throws IOException {
        this.uc = uc;
        this.connectionManager = connectionManager;
        headers.putAll(uc.getHeaderFields());
        headers.remove(null);
    }

    InputStream getInputStream() throws IOException {
        // At status 400 or above the error stream is read, and it can be null, for example on an
        // error response with no body.
        InputStream in = uc.getResponseCode() < 400 ? uc.getInputStream() : uc.getErrorStream();
        in = connectionManager.interpretResponseStream(in);
        // decompress
        in = decompress(in);
        // if null then create empty stream
        return in == null ? new ByteArrayInputStream(new byte[0]) : in;
    }

    private InputStream decompress(InputStream result) throws IOException {
        // The value must equal "gzip" or "deflate" exactly; any other value, or none, leaves the
        // stream unchanged.
        final String contentEncoding = headers.getFirst("Content-Encoding");
        if (result == null)
            return null;

        if ("gzip".equals(contentEncoding)) {
            return new GZIPInputStream(result);
        }
        if ("deflate".equals(contentEncoding)) {
            return new InflaterInputStream(result);
        }

        return result;
    }


    int getStatusCode() throws IOException {
        return uc.getResponseCode();
    }

    String getStatusLine() throws IOException {
        return uc.getResponseMessage();
    }

    URI getURI() throws URISyntaxException {
        return uc.getURL().toURI();
    }

    boolean hasBasicAuthChallenge() {
        final List<String> challenges = headers.get("WWW-Authenticate");
        if (challenges != null) {
            for (String challenge : challenges) {
                if (isBasicAuthChallenge(challenge))
                    return true;
            }
        }
        return false;
    }

    /**
     * For "Negotiate, Basic realm=x", the trimmed text does not start with BASIC, so the check
     * recurses on the text after the first comma, " Basic realm=x", which matches after trimming.
     */
    private static boolean isBasicAuthChallenge(String challenge) {
        if (challenge == null)
            return false;

        challenge = challenge.trim();

        if (challenge.toUpperCase(Locale.US).startsWith("BASIC"))
            return true;

        int idx = challenge.indexOf(',');
        // A trailing comma ends the scan, because an empty remainder is not checked.
        return idx >= 0 && idx + 1 < challenge.length() &&
                isBasicAuthChallenge(challenge.substring(idx + 1));
    }

    boolean hasBearerTokenAuthChallenge() {
        final List<String> challenges = headers.get("WWW-Authenticate");
        if (challenges != null) {
            for (String challenge : challenges) {
                if (isBearerTokenAuthChallenge(challenge))
                    return true;
            }
        }
        return false;
    }

    /**
     * Same comma-by-comma scan as the Basic check. Uppercasing with Locale.US keeps letter case
     * mapping independent of the default locale.
     */
    private static boolean isBearerTokenAuthChallenge(String challenge) {
        if (challenge == null)
            return false;

        challenge = challenge.trim();

        if (challenge.toUpperCase(Locale.US).startsWith("BEARER"))
            return true;

        int idx = challenge.indexOf(',');
        return idx >= 0 && idx + 1 < challenge.length() &&
               isBearerTokenAuthChallenge(challenge.substring(idx + 1));
    }



    /**
     * Disconnecting closes the underlying connection for this response.
     */
    void release() {
        uc.disconnect();
    }
}

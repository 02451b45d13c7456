/*
 * Builds the body of an HTTP POST in one of three forms: one encoded string, a multipart form with
 * a random boundary, or form parameters collected lazily. Whichever setter runs last stores the
 * entity. prepareOutBoundRequest enables output on the connection, runs the base preparation and
 * supplies an empty form entity if none was set. It then lets the entity choose its streaming mode
 * and returns it to the caller for writing.
 */
package oracle.stellent.ridc.protocol.http.httpurlconnection.impl;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.util.Formatter;
import java.util.List;
import java.util.UUID;

import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.auth.Credentials;
import oracle.stellent.ridc.common.http.RIDCHttpPart;
import oracle.stellent.ridc.common.http.RIDCHttpPostMethod;
import oracle.stellent.ridc.common.log.ILog;

public final class HttpURLConnectionPostMethod extends HttpURLConnectionMethod implements RIDCHttpPostMethod {

    private RequestEntity requestEntity;

    protected HttpURLConnectionPostMethod(final String uri, HttpURLConnectionClient ridcClient) {
        super(uri, "POST", ridcClient);
    }

    /**
     * Redirects can only be turned off: passing true throws, and false leaves nothing to do here.
     */
    public void setFollowRedirects(boolean followRedirects) {
        if (followRedirects) {
            throw new IllegalArgumentException("Cannot follow redirects on POST");
        }
    }

    public void setRequestEntity(final String dataStr, final String contentType, final String encoding) throws UnsupportedEncodingException {
        // The charset in the header is the same encoding StringEntity uses to turn dataStr into
        // bytes, so the declared and actual encodings agree.
        setRequestHeader("Content-Type", contentType + "; charset=" + encoding);
        requestEntity = new StringEntity(dataStr, encoding);
    }

    public void setRequestEntity(final List<RIDCHttpPart<?>> multiparts, final String encoding) throws UnsupportedEncodingException, IOException {
        // A random UUID is the boundary, so it is unlikely to occur inside part data; the same
        // value goes into the header and the entity. The encoding argument is not used.
        final String boundary = UUID.randomUUID().toString();
        setRequestHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
        requestEntity = new MultipartEntity(multiparts, boundary);
    }

    /**
     * The form entity is made on first use. Parameters must be added before any setRequestEntity
     * call, because the cast throws ClassCastException on a string or multipart entity; a later
     * setRequestEntity replaces the collected form.
     */
    private FormDataEntity getFormDataEntity() {
        if (requestEntity == null) {
            requestEntity = new FormDataEntity();
        }
        return (FormDataEntity) requestEntity;
    }

    public void addParameter(String paramName, String paramValue) {
        getFormDataEntity().param(paramName, paramValue);
    }

    public void addLoginFormCredentials(IdcContext.LoginForm loginForm, Credentials.BasicCredentials clientCredentials) throws UnsupportedEncodingException {
        // Login fields go in as ordinary form parameters, sharing the entity with any other
        // addParameter values.
        addParameter(loginForm.getUsernameField(), clientCredentials.getUserName());
        addParameter(loginForm.getPasswordField(), new String(clientCredentials.getPassword()));
    }

    @Override
    RequestEntity prepareOutBoundRequest(HttpURLConnection uc, CookieManager cookieManager) throws IOException {
        // HttpURLConnection accepts a request body only when output is enabled, and this must be
        // set before the connection opens.
        uc.setDoOutput(true);
        super.prepareOutBoundRequest(uc, cookieManager);

        // With no body set, an empty form entity is made, so a POST always has an entity to
        // prepare and write.
        if (requestEntity == null) {
            LOG.log("RequestEntity is null; generating a FormDataEntity", ILog.Level.WARN);
            requestEntity = getFormDataEntity();
        }
        requestEntity.prepareOutBoundRequest(uc, getRidcClient().config);
        return requestEntity;
    }

    @Override
    String logRequestType() {
        // A form entity, a string entity or no entity is logged as a standard request.
        return (requestEntity instanceof MultipartEntity) ? "[MULTIPART REQUEST]" : "[STANDARD REQUEST]";
    }

    @Override
    void logRequestBody(StringBuilder msg, Formatter formatter) {
        if (requestEntity != null) {
            requestEntity.log(msg, formatter);
        }
    }
}

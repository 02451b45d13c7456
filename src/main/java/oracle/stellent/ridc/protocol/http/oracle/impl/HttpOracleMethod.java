/*
 * Holds what a request method needs before and after sending: target URL, owning client, request
 * headers and query pairs as NVPair lists, redirect flag, request config and service log. A
 * subclass's execute fills m_response, which the status, header, body and URI accessors then read,
 * so apart from getURI those accessors need execute to have run first. applyRequestConfig pushes
 * timeouts onto the client's shared connection before each send.
 */
package oracle.stellent.ridc.protocol.http.oracle.impl;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.ModuleException;
import HTTPClient.NVPair;
import HTTPClient.RedirectionModule;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import oracle.stellent.ridc.IdcRequestConfig;
import oracle.stellent.ridc.common.http.RIDCHttpHeader;
import oracle.stellent.ridc.common.http.RIDCHttpMethod;
import oracle.stellent.ridc.common.http.impl.RIDCHttpHeaderImpl;
import oracle.stellent.ridc.common.util.NameValuePair;
import oracle.stellent.ridc.common.util.ServiceLog;
import oracle.stellent.ridc.protocol.ProtocolException;

/**
 * Base class for Oracle HTTP methods.
 *
 */
public abstract class HttpOracleMethod implements RIDCHttpMethod {

    /**
     * Passed as the module class that execute adds to or removes from the connection.
     */
    protected static final Class redir_mod = RedirectionModule.class;
    protected IdcRequestConfig m_requestConfig;
    protected ServiceLog m_serviceLog;
    protected URL m_url = null;
    protected HttpOracleClient m_client = null;
    protected List<NVPair> m_headers = new ArrayList<NVPair>();
    protected List<NVPair> m_formData = new ArrayList<NVPair>();
    protected HTTPResponse m_response = null;
    protected boolean m_followRedirects = true;

    /**
     * Constructor.
     *
     * @param url The URL to get.
     * @param client The HTTP client holding the connection.
     */
    HttpOracleMethod(URL url, HttpOracleClient client) {
        m_url = url;
        m_client = client;
    }

    /**
     * Case-insensitive lookup returning the first match, or null if none.
     */
    NVPair getRequestHeader(String name) {
        for (NVPair p : m_headers) {
            if (p.getName().equalsIgnoreCase(name)) {
                return p;
            }
        }

        return null;
    }

    @Override
    public void addRequestHeader(String name, String value) {
        NVPair header = new NVPair(name, value);
        // Always appends, so repeated names give repeated headers.
        m_headers.add(header);
    }

    @Override
    public void setRequestHeader(String name, String value) {
        // Every case-insensitive match is replaced in place and takes the new name's casing; with
        // [Accept, accept], setting "ACCEPT" rewrites both, and a missing name is appended.
        boolean headerUpdated = false;
        int index = 0;
        for (NVPair p : m_headers) {
            if (p.getName().equalsIgnoreCase(name)) {
                NVPair header = new NVPair(name, value);
                m_headers.set(index, header);
                headerUpdated = true;
            }
            index++;
        }

        if (!headerUpdated) {
            addRequestHeader(name, value);
        }
    }

    @Override
    public InputStream getResponseBodyAsStream() throws IOException, ProtocolException {
        try {
            return m_response.getInputStream();
        } catch (ModuleException e) {
            throw new ProtocolException(e);
        }
    }

    @Override
    public RIDCHttpHeader getResponseHeader(String name) throws ProtocolException {
        RIDCHttpHeader res = null;
        try {
            String value = m_response.getHeader(name);
            if (value != null) {
                // The returned name is trimmed, though the lookup used the name as passed.
                res = new RIDCHttpHeaderImpl(name.trim(), value);
            }
        } catch (IOException e) {
            throw new ProtocolException(e);
        } catch (ModuleException e) {
            throw new ProtocolException(e);
        }
        return res;
    }

    @Override
    public List<RIDCHttpHeader> getResponseHeaders() throws ProtocolException {
        List<RIDCHttpHeader> headers = new ArrayList<RIDCHttpHeader>();
        try {
            Enumeration<?> listHeaders = m_response.listHeaders();
            while (listHeaders.hasMoreElements()) {
                String name = (String) listHeaders.nextElement();
                // Each listed name is read back through getHeader, giving one entry per header
                // name.
                RIDCHttpHeader header = new RIDCHttpHeaderImpl(name, m_response.getHeader(name));
                headers.add(header);
            }
        } catch (IOException e) {
            throw new ProtocolException(e);
        } catch (ModuleException e) {
            throw new ProtocolException(e);
        }
        return headers;
    }

    @Override
    public int getStatusCode() throws ProtocolException {
        try {
            return m_response.getStatusCode();
        } catch (IOException e) {
            throw new ProtocolException(e);
        } catch (ModuleException e) {
            throw new ProtocolException(e);
        }
    }

    @Override
    public String getStatusLine() throws ProtocolException {
        String res = null;
        try {
            res = m_response.getReasonLine();
        } catch (IOException e) {
            throw new ProtocolException(e);
        } catch (ModuleException e) {
            throw new ProtocolException(e);
        }
        return res;
    }

    @Override
    public URI getURI() throws URISyntaxException {
        URI res = m_url.toURI();
        // Without a response the request URL is returned, otherwise the
        // effective URI of the response
        if (null != m_response) {
            try {
                HTTPClient.URI responseURI = m_response.getEffectiveURI();
                if (null != responseURI) {
                    // java.net.URI rejects '^' and '|', so they are percent-encoded first, turning
                    // /a|b into /a%7Cb.
                    String uriAsString =
                            responseURI.toExternalForm().replace("^", "%5E").replace("|", "%7C");
                    res = new URI(uriAsString);
                }
            } catch (Exception e) {
                // Any failure leaves the request URL as the result after printing the stack trace.
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Transfers the request config to the Oracle underlying library.
     */
    public void applyRequestConfig() {
        HTTPConnection conn = this.getRidcClient().getDelegateObject();
        // A request config takes precedence over the client's socket timeout.
        if (m_requestConfig != null) {
            conn.setTimeout(m_requestConfig.getReadTimeout());
            conn.setConnectionTimeout(m_requestConfig.getConnectTimeout());
        } else {
            // Read timeout is twice the socket timeout and connect timeout equals it, so 30000
            // gives 60000 and 30000; a negative value leaves the connection unchanged.
            int st = this.getRidcClient().m_socketTimeout;
            if (st >= 0) {
                conn.setTimeout(st * 2);
                conn.setConnectionTimeout(st);
            }
        }
    }



    @Override
    public void setFollowRedirects(boolean followRedirects) {
        m_followRedirects = followRedirects;
    }

    @Override
    public void setQueryString(List<NameValuePair> qParams) {
        // Replaces the whole list, so null clears any earlier query pairs.
        m_formData = new ArrayList<NVPair>();
        if (qParams != null) {
            for (NameValuePair qParam : qParams) {
                NVPair nvp = new NVPair(qParam.getName(), qParam.getValue());
                m_formData.add(nvp);
            }
        }
    }

    @Override
    public HttpOracleClient getRidcClient() {
        return m_client;
    }

    @Override
    public void setCookiePolicy(String cookiePolicy) {
        // NOOP
    }

    @Override
    public void setParameter(String parameterName, String parameterValue) {
        // NOOP
    }

    @Override
    public void releaseConnection() {
        // NOOP

    }

    @Override
    public void setServiceLog(ServiceLog serviceLog) {
        m_serviceLog = serviceLog;
    }

    @Override
    public void setRequestConfig(IdcRequestConfig requestConfig) {
        m_requestConfig = requestConfig;

    }
}

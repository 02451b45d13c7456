/*
 * Describes one HTTP request and access to its response. Callers set headers, parameters, query
 * string, cookie policy, redirect handling, service log and request config, and then call execute,
 * which returns an int. Afterwards they read the status, status line, headers and body stream, and
 * finally call releaseConnection. Most response accessors declare ProtocolException. getRidcClient
 * links the method back to the client that created it.
 */
package oracle.stellent.ridc.common.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import oracle.stellent.ridc.IdcRequestConfig;
import oracle.stellent.ridc.common.util.NameValuePair;
import oracle.stellent.ridc.common.util.ServiceLog;
import oracle.stellent.ridc.protocol.ProtocolException;

public interface RIDCHttpMethod {
	
	URI getURI() throws URISyntaxException;
	RIDCHttpHeader getResponseHeader(String name) throws ProtocolException;
	RIDCHttpClient getRidcClient();
	List<RIDCHttpHeader> getResponseHeaders() throws ProtocolException;
	int getStatusCode() throws ProtocolException;
    InputStream getResponseBodyAsStream() throws IOException, ProtocolException;
    void setFollowRedirects(boolean b);
    void setQueryString(List<NameValuePair> nameValuePairs);
    void setRequestHeader(String name, String value);
	void addRequestHeader(String name, String value);
	int execute() throws  IOException, ProtocolException;
	void releaseConnection();
	void setCookiePolicy(String policy);
	void setServiceLog(ServiceLog serviceLog);
	void setParameter(String name, String value);
	void setRequestConfig(IdcRequestConfig requestConfig);
	String getStatusLine() throws ProtocolException;
}

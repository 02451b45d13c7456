/*
 * Abstracts an HTTP client so the rest of the code can set credentials, timeouts, a proxy,
 * preemptive authentication and cookies, and then get GET or POST method objects for paths.
 * getDelegateObject exposes whatever underlying object an implementation wraps.
 */
package oracle.stellent.ridc.common.http;

import java.util.List;

import oracle.stellent.ridc.RIDCCookie;
import oracle.stellent.ridc.auth.Credentials;

public interface RIDCHttpClient {
	void clear();
	void resetState();
	void setCredentials(String realm, Credentials credentials);
	Object getDelegateObject();
	void setSocketTimeout(int timeout);	
	void setProxy(String host, int port, String username, String password, String realm);
	void setAuthenticationPreemptive(boolean b);
	
	/* State related APIs */
	void addCookie(RIDCCookie cookie);
	List<RIDCCookie> getCookies();
	
	/* Request related APIs */
	RIDCHttpGetMethod getGetMethod(String path);
	RIDCHttpPostMethod getPostMethod(String path);
}

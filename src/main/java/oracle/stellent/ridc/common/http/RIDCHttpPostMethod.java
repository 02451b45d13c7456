/*
 * Extends an HTTP request with ways to supply a POST body. The body can be one encoded string sent
 * under a parameter name, a list of parts separated by a boundary, added form parameters, or login
 * form credentials.
 */
package oracle.stellent.ridc.common.http;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.auth.Credentials;

public interface RIDCHttpPostMethod extends RIDCHttpMethod{

	void setRequestEntity(String requestBody, String parameterName, String parameterEncoding) throws UnsupportedEncodingException;
	void setRequestEntity(List<RIDCHttpPart<?>> parts, String boundary) throws UnsupportedEncodingException, IOException;
	void addParameter(String name, String value);
	void addLoginFormCredentials(IdcContext.LoginForm loginform, Credentials.BasicCredentials credentials) throws UnsupportedEncodingException;
	
}

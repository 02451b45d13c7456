package oracle.stellent.ridc.protocol.http.oracle.obj;

import HTTPClient.CookieModule;
import HTTPClient.Response;
import HTTPClient.RoRequest;

import java.io.IOException;

/**
 * Cookie module that keeps the Set-Cookie and Set-Cookie2 headers of a
 * response as they were received, after the parent module has processed
 * them.
 */
public class CustomCookieModule extends CookieModule {
	/**
	 * Lets the parent module handle the "Set-Cookie*" headers and then puts
	 * back the original header values.
	 * 
	 * @param resp
	 *            The HTTP Response.
	 * @param req
	 *            The HTTP Request.
	 */
	@Override
	public void responsePhase1Handler(Response resp, RoRequest req)
			throws IOException {

		// Both headers are read before the parent runs, because its processing may change or
		// remove them.
		String cookie = resp.getHeader("Set-Cookie");
		String cookie2 = resp.getHeader("Set-Cookie2");

		super.responsePhase1Handler(resp, req);

		// Only headers that were present are restored. Absent ones stay as the parent left them.
		if (cookie != null) {
			// put back the header as received
			resp.setHeader("Set-Cookie", cookie);
		}
		if (cookie2 != null) {
			resp.setHeader("Set-Cookie2", cookie2);
		}
	}
}

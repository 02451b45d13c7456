/*
 * Wires HTTP clients and requests from the configuration and context. createHttpClient asks the
 * provider for a client and applies the socket timeout and, unless the target host is excluded, a
 * proxy. addRequestData copies the context's user agent, parameters, headers and cookies onto one
 * method and its client. getResponseHeaders flattens response headers into a map, and
 * isRedirectStatus classifies status codes.
 */
package oracle.stellent.ridc.common.http.utils;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.IdcRequestConfig;
import oracle.stellent.ridc.RIDCCookie;
import oracle.stellent.ridc.common.http.RIDCHttpClient;
import oracle.stellent.ridc.common.http.RIDCHttpClientProvider;
import oracle.stellent.ridc.common.http.RIDCHttpHeader;
import oracle.stellent.ridc.common.http.RIDCHttpMethod;
import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.LogFactory;
import oracle.stellent.ridc.common.util.StringTools;
import oracle.stellent.ridc.common.util.VersionManifest;
import oracle.stellent.ridc.i18n.locale.RIDCMessages;
import oracle.stellent.ridc.protocol.http.IdcHttpClientConfig;

public class RIDCHttpClientUtils {
	private static ILog s_log = LogFactory.getLog(RIDCHttpClientUtils.class);

	/**
	 * Proxy credentials are passed only when a proxy user name is set. Otherwise the proxy is set
	 * with null user name, password and realm. No proxy is set when getProxy returns null or
	 * empty.
	 */
	public static RIDCHttpClient createHttpClient(
			RIDCHttpClientProvider httpClientProvider,
			IdcHttpClientConfig clientConfig, boolean useSSL)
			throws IdcClientException {
		RIDCHttpClient client = httpClientProvider.createHttpClient(
				clientConfig, useSSL);
		client.setSocketTimeout(clientConfig.getSocketTimeout());

		String proxyHost = getProxy(clientConfig);
		if (!StringTools.isEmpty(proxyHost)) {
			if (!StringTools.isEmpty(clientConfig.getProxyUsername())) {
				client.setProxy(proxyHost, clientConfig.getProxyPort(),
						clientConfig.getProxyUsername(),
						clientConfig.getProxyPassword(),
						clientConfig.getProxyRealm());
			} else {
				client.setProxy(proxyHost, clientConfig.getProxyPort(), null,
						null, null);
			}
		}


		return client;
	}

	/**
	 * Returns the configured proxy host, or null when the connection host matches an entry of the
	 * '|'-separated non-proxy list or when anything fails. Example: with "localhost|*.lan" and
	 * host "db.lan", "localhost" doesn't match, then "*.lan" matches because the host contains
	 * ".lan", so null is returned.
	 */
	private static String getProxy(IdcHttpClientConfig clientConfig) {
		try {
			String proxy = clientConfig.getProxyHost();
			String nonProxyHosts = clientConfig.getNonProxyHosts();

			// The URI is parsed before the list check. A connection string that URI rejects is
			// caught below, so no proxy is used even when the list is empty.
			URI uri = new URI(clientConfig.getConnectionString());

			if (StringTools.isEmpty(nonProxyHosts)) {
				return proxy;
			}

			String host = uri.getHost();

			int ch1 = 0;
			int ch2 = 0;

			// skip a leading separator
			ch1 = nonProxyHosts.charAt(0) == '|' ? 1 : 0;
			// foundHost marks that the last entry is being processed, not that a match was found.
			// A list that is only "|" skips the loop and returns the proxy.
			boolean foundHost = ch1 >= nonProxyHosts.length();
			while (!foundHost) {
				ch2 = nonProxyHosts.indexOf('|', ch1);
				if (ch2 == -1) {
					ch2 = nonProxyHosts.length();
					foundHost = true;
				}

				// Entries are trimmed, so spaces around separators are ignored.
				String nonProxyhost = nonProxyHosts.substring(ch1, ch2).trim();

				// A leading '*' makes a substring test on the rest of the entry, so "*.lan" also
				// matches "x.lan.other". Other entries must equal the host exactly.
				if (nonProxyhost.charAt(0) == '*') {
					if (host.indexOf(nonProxyhost.substring(1)) > -1) {
						return null;
					}
				} else if (nonProxyhost.equals(host)) {
					return null;
				}
				ch1 = ch2 + 1;
			}
			return proxy;

		} catch (Exception e) {
			// Any failure is logged as a warning, and the method falls through to return null, so
			// the client connects without a proxy.
			s_log.log(RIDCMessages.protocol_proxy_exception(e.getMessage()),
					ILog.Level.WARN);
		}

		return null;
	}

	/**
	 * Parameters whose names start with the internal prefix, and null values, are not sent.
	 * Headers with null values are skipped. The IdcVersion header is always added. Cookies are
	 * passed to the client only when unifiedCookies is true.
	 */
	public static void addRequestData(IdcContext idcContext,
			RIDCHttpClient httpclient, RIDCHttpMethod httpMethod,
			IdcRequestConfig idcRequestConfig, boolean unifiedCookies) {
		if (!StringTools.isEmpty(idcContext.getUserAgent())) {
			httpMethod.addRequestHeader("User-Agent", idcContext.getUserAgent());
		}

		// enable cookies
		httpMethod.setCookiePolicy("idcAllCookies");

		// add parameters, skipping internal ones
		if (idcContext.getParameters().size() > 0) {
			for (String name : idcContext.getParameterNames()) {
				String value = null;
				if (name != null && 
					!name.startsWith("__RIDC__INTERNAL__PARAM__")) {
					value = idcContext.getParameterAsString(name);
				}
				if (value != null) {
					httpMethod.setParameter(name, value);
				}
			}
		}

		// add headers
		httpMethod.addRequestHeader("IdcVersion",
				VersionManifest.getImplementationVersion());

		if (idcContext.getHeaders().size() > 0) {
			for (Map.Entry<String, String> header : idcContext.getHeaders()
					.entrySet()) {
				String name = header.getKey();
				String value = header.getValue();
				if (value != null) {
					httpMethod.addRequestHeader(name, value);
				}
			}
		}

		// add cookies
		if (unifiedCookies) {
			Map<String, RIDCCookie> cookies = idcContext.getCookies();
			for (Map.Entry<String, RIDCCookie> cookieEntry : cookies
					.entrySet()) {
				String name = cookieEntry.getKey();
				RIDCCookie cookie = cookieEntry.getValue();

				// A cookie without a domain gets the request URI's host. This changes the
				// context's own cookie object, so the domain stays set for later requests.
				if (StringTools.isEmpty(cookie.getDomain())) {
					try {
						// default the domain to the request host
						cookie.setDomain(httpMethod.getURI().getHost());
					} catch (Exception e) {
						// If the URI can't be read, the failure is only logged at DEBUG and the
						// cookie is still added without a domain.
						if (s_log.isLogEnabled(ILog.Level.DEBUG))
							s_log.log(
									String.format(
											"Unable to set default domain for cookie '%s'",
											name), e, ILog.Level.DEBUG);
					}
				}

				httpclient.addCookie(cookie);
			}
		}

	}

	/**
	 * Turns the header list into a name-to-value map. With duplicate names, the later header wins.
	 * A null or empty list gives an empty map.
	 */
	@SuppressWarnings("unused")
	public static Map<String, String> getResponseHeaders(
			List<RIDCHttpHeader> headers) {
		Map<String, String> headersMap = new HashMap<String, String>();
		// Any exception while reading the headers is swallowed, so the map may hold only the
		// headers read before it.
		try {
			if (headers != null && headers.size() > 0) {
				for (RIDCHttpHeader header : headers) {
					headersMap.put(header.getName(), header.getValue());
				}
			}
		} catch (Exception e) {
		}
		return headersMap;

	}
	
	/**
	 * True only for 301, 302, 303, 307 and 308. 304 and every other code give false.
	 */
	public static boolean isRedirectStatus(int statusCode) {
		boolean flag = false;
		switch (statusCode) {
		case 301:
		case 302:
		case 303:
		case 307:
		case 308:
			flag = true;
		}
		return flag;
	}

}

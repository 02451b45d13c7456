/*
 * Sends one POST request through the HTTPClient connection that the owning client wraps, and
 * returns the status code. Callers first set form parameters, a raw string body or a list of
 * multipart parts, and then call execute. execute picks the body in that order of priority:
 * multipart parts first, then raw bytes, then form pairs. Each branch logs the outgoing request at
 * TRACE level under one request id, and logResponse logs the reply under the same id. The response
 * is kept in m_response, which the inherited status and header getters read.
 */
package oracle.stellent.ridc.protocol.http.oracle.impl;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.HttpOutputStream;
import HTTPClient.ModuleException;
import HTTPClient.NVPair;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.RIDCCookie;
import oracle.stellent.ridc.auth.Credentials;
import oracle.stellent.ridc.common.http.RIDCHttpHeader;
import oracle.stellent.ridc.common.http.RIDCHttpPart;
import oracle.stellent.ridc.common.http.RIDCHttpPostMethod;
import oracle.stellent.ridc.common.http.utils.Multipart;
import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.LogFactory;
import oracle.stellent.ridc.common.util.ServiceLog;
import oracle.stellent.ridc.model.TransferFile;
import oracle.stellent.ridc.protocol.ProtocolException;

/**
 * POST method implementation backed by the HTTPClient library. Sends form
 * data, a raw request body or a multipart request.
 */
public class HttpOraclePostMethod extends HttpOracleMethod
		implements RIDCHttpPostMethod {

	private ILog m_log = LogFactory
			.getLog(HttpOraclePostMethod.class);
	/**
	 * Raw request body encoded by setRequestEntity(String, ...); while it stays null and no
	 * multipart parts are set, execute posts the form pairs instead.
	 */
	byte[] m_data = null;
	/**
	 * Charset passed to either setRequestEntity; in the shown code it is used only to render the
	 * body in the trace log.
	 */
	private String m_encoding;
	/**
	 * When non-null, execute sends a multipart request even if m_data or form pairs are also set.
	 */
	private List<RIDCHttpPart<?>> m_multipartParts;

	HttpOraclePostMethod(URL url, HttpOracleClient client) {
		super(url, client);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int execute() throws ProtocolException, IOException {

		// Request configuration is applied before the connection is fetched and headers are
		// copied, so that anything it sets takes part in this request.
		applyRequestConfig();

		HTTPConnection connection = getRidcClient()
				.getDelegateObject();
		connection.removeModule(redir_mod);

		// Form pairs are copied to an array on every call, even when the multipart or raw branch
		// ends up not using them.
		NVPair[] normalFormData = new NVPair[m_formData.size()];
		normalFormData = m_formData.toArray(normalFormData);
		try {
			String boundary = null;
			// A fresh random boundary is made for each execute; the header has to be set before
			// m_headers is copied into nvHeaders below, or the request would go out without it.
			if (m_multipartParts != null) {
				// This is a multipart form
				boundary = UUID.randomUUID().toString();
				setRequestHeader("Content-Type", "multipart/form-data; boundary="
						+ boundary);
			}

			NVPair[] nvHeaders = new NVPair[m_headers.size()];
			nvHeaders = m_headers.toArray(nvHeaders);

			// The service log id is reused when one is attached; otherwise an id is derived from
			// System.nanoTime, so request and response entries in the log can be matched.
			String requestId = m_serviceLog != null ? m_serviceLog.getLogId()
					: ServiceLog.toId(System.nanoTime());
			HTTPResponse resp;
			if (m_multipartParts != null) {
				OutputStream os = null;
				try {

					logRequest(requestId, m_url.getFile(), nvHeaders,
							m_multipartParts, m_encoding);

					// The exact body size is computed from the same parts and boundary that
					// Multipart.write uses afterwards, so the declared length matches the bytes
					// written.
					long contentLength = Multipart.getContentLength(
							m_multipartParts, boundary);

					HttpOutputStream httpOutputStream;
					int chunkSize = getRidcClient().getConfig().getChunkSize();

					// Only a positive length that fits in an int gets a fixed-length stream. For
					// example, 3,000,000,000 bytes exceeds 2,147,483,647, so it falls through to
					// chunked transfer, as does a computed length of 0 or less.
					if (contentLength > 0 && contentLength <= Integer.MAX_VALUE) {
						httpOutputStream = new HttpOutputStream(
								(int) contentLength);
					} else {
						connection.setChunking(true);
						// use the configured chunk size
						connection.setChunkSize(chunkSize);
						httpOutputStream = new HttpOutputStream();
					}

					// The buffer size equals the configured chunk size, so writes reach the HTTP
					// stream in blocks of at most that size.
					os = new BufferedOutputStream(httpOutputStream, chunkSize);

					// Post is handed the stream before any body bytes exist; the body is written
					// afterwards, and closing os in the finally block flushes the buffer and
					// closes the HTTP stream, which ends the body before the status is read below.
					resp = connection.Post(m_url.getFile(), httpOutputStream,
							nvHeaders);
					Multipart.write(os, m_multipartParts, boundary);
				} finally {
					if (os != null) {
						os.close();
					}
				}
			} else if (m_data != null) {
				logRequest(requestId, m_url.getFile(), nvHeaders, m_data,
						m_encoding);

				resp = connection.Post(m_url.getFile(), m_data, nvHeaders);
			} else {
				logRequest(requestId, m_url.getFile(), nvHeaders,
						normalFormData);

				resp = connection.Post(m_url.getFile(), normalFormData,
						nvHeaders);
			}
			m_response = resp;

			int ret = m_response.getStatusCode();
			logResponse(requestId);
			return ret;

		} catch (ModuleException e) {
			// HTTPClient module failures are rethrown as ProtocolException, while IOException
			// passes through unchanged.
			throw new ProtocolException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void setRequestEntity(String body, String contentType,
			String encoding) throws UnsupportedEncodingException {
		// The charset is appended to the given content type, e.g. "text/xml" and "UTF-8" give
		// "text/xml; charset=UTF-8", and the same charset encodes the body bytes. An unknown
		// charset throws from getBytes after the header has already been set.
		setRequestHeader("Content-Type", contentType + "; charset="
				+ encoding);
		m_data = body.getBytes(encoding);
		m_encoding = encoding;
	}

	/** {@inheritDoc} */
	@Override
	public void setRequestEntity(List<RIDCHttpPart<?>> multipartParts,
			String encoding) {
		// The list is stored by reference and read only when execute runs.
		m_multipartParts = multipartParts;
		m_encoding = encoding;
	}

	/** {@inheritDoc} */
	@Override
	public void addParameter(String paramName, String value) {
		// The form list is created on the first parameter; pairs are appended in call order and
		// duplicate names are kept.
		if (m_formData == null)
			m_formData = new ArrayList<NVPair>();
		m_formData.add(new NVPair(paramName, value));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addLoginFormCredentials(IdcContext.LoginForm loginForm,
			final Credentials.BasicCredentials basicCredentials) {
		this.addParameter(loginForm.getUsernameField(),
				basicCredentials.getUserName());
		// The password char array is turned into a String and sent as an ordinary form field under
		// the name given by the login form.
		this.addParameter(loginForm.getPasswordField(),
				new String(basicCredentials.getPassword()));
	}

	private void logRequest(String requestId, String file, NVPair[] headers,
			NVPair[] nvPairs) {
		// The message is built only when TRACE is enabled, so the cookie and header loops cost
		// nothing otherwise.
		if (m_log.isLogEnabled(ILog.Level.TRACE)) {
			StringBuilder sb = new StringBuilder();
			sb.append("POST ").append(file).append('\n');
			sb.append("Client cookies: ").append('\n');
			for (RIDCCookie c : getRidcClient().getCookies()) {
				sb.append("  ").append(c.toString()).append("; domain=")
						.append(c.getDomain()).append('\n');
			}

			sb.append("Request headers: ").append('\n');
			for (int i = 0; i < headers.length; i++) {
				NVPair nvPair = headers[i];
				sb.append("  ").append(nvPair.getName()).append(": ")
						.append(nvPair.getValue());
				sb.append('\n');
			}

			sb.append("Request form data: ").append('\n');
			for (int i = 0; i < nvPairs.length; i++) {
				NVPair nvPair = nvPairs[i];
				sb.append("  ").append(nvPair.getName()).append(": ");
				// Any form value whose trimmed name ends in "password", ignoring case, is masked;
				// for example "UserPassword" is logged as "########". A null name leaves the value
				// as it is.
				String value = nvPair.getName() != null
						&& nvPair.getName().trim().toLowerCase()
								.endsWith(("Password").toLowerCase()) ? "########"
						: nvPair.getValue();
				sb.append(value);
				sb.append('\n');
			}
			m_log.log(String.format("[->]%s [STANDARD REQUEST]\n%s", requestId,
					sb.toString()), ILog.Level.TRACE);
		}
	}

	private void logRequest(String requestId, String file, NVPair[] headers,
			byte[] bytes, String encoding) {
		if (m_log.isLogEnabled(ILog.Level.TRACE)) {
			StringBuilder sb = new StringBuilder();
			sb.append("POST ").append(file).append('\n');
			sb.append("Client cookies: ").append('\n');
			for (RIDCCookie c : getRidcClient().getCookies()) {
				sb.append("  ").append(c.toString()).append("; domain=")
						.append(c.getDomain()).append('\n');
			}
			sb.append("Request headers: ").append('\n');
			for (int i = 0; i < headers.length; i++) {
				NVPair nvPair = headers[i];
				sb.append("  ").append(nvPair.getName()).append(": ")
						.append(nvPair.getValue());
				sb.append('\n');
			}

			sb.append("Request data: ").append('\n');
			try {
				// The body is decoded with the request charset; if that charset is unsupported,
				// the exception message is logged in place of the body.
				sb.append(new String(bytes, encoding)).append('\n');
			} catch (UnsupportedEncodingException e) {
				sb.append(e.getMessage()).append('\n');
			}

			m_log.log(String.format("[->]%s [STANDARD REQUEST]\n%s", requestId,
					sb.toString()), ILog.Level.TRACE);
		}
	}

	private void logRequest(String requestId, String file, NVPair[] headers,
			List<RIDCHttpPart<?>> multiparts, String encoding) {
		if (m_log.isLogEnabled(ILog.Level.TRACE)) {
			StringBuilder sb = new StringBuilder();
			sb.append("POST (multipart)").append(file).append('\n');
			sb.append("Client cookies: ").append('\n');
			for (RIDCCookie c : getRidcClient().getCookies()) {
				sb.append("  ").append(c.toString()).append("; domain=")
						.append(c.getDomain()).append('\n');
			}
			sb.append("Request headers: ").append('\n');
			for (int i = 0; i < headers.length; i++) {
				NVPair nvPair = headers[i];
				sb.append("  ").append(nvPair.getName()).append(": ")
						.append(nvPair.getValue());
				sb.append('\n');
			}
			sb.append("multipart data: ").append('\n');
			String name;
			for (RIDCHttpPart<?> part : multiparts) {
				name = part.getName();
				// Only string and transfer-file parts are described; for files just the name,
				// length and type are logged, and the file stream is never read, so logging cannot
				// consume the upload.
				if (RIDCHttpPart.PartType.STRING == part.getType()) {
					String value = (String) part.getContent();
					sb.append("  part (string) - ").append("name:").append(name);
					sb.append("; content:").append(value).append('\n');
				} else if (RIDCHttpPart.PartType.TRANSFERFILE == part.getType()) {
					TransferFile tfile = (TransferFile) part.getContent();
					String fileName = tfile.getFileName();
					String contentType = tfile.getContentType();
					long contentLength = tfile.getContentLength();
					sb.append("  part (transferfile) - ").append("name:")
							.append(name);
					sb.append("; filename:").append(fileName);
					sb.append("; length:").append(contentLength);
					sb.append("; contentType:").append(contentType).append('\n');
				}

			}
			m_log.log(String.format("[->]%s [MULTIPART REQUEST]\n%s",
					requestId, sb.toString()), ILog.Level.TRACE);
		}
	}

	private void logResponse(String requestId) throws ProtocolException {
		if (m_log.isLogEnabled(ILog.Level.TRACE)) {
			StringBuilder sb = new StringBuilder();
			sb.append("POST response status: ").append(getStatusCode());
			sb.append(" ").append(getStatusLine()).append('\n');
			try {
				// A URI that cannot be parsed just leaves out the URI line; the rest of the
				// response is still logged.
				sb.append("URI: ").append(getURI()).append('\n');
			} catch (URISyntaxException e) {
			}
			sb.append("Client cookies: ").append('\n');
			for (RIDCCookie c : getRidcClient().getCookies()) {
				sb.append("  ").append(c.toString()).append("; domain=")
						.append(c.getDomain()).append('\n');
			}
			sb.append("Response headers: ").append('\n');

			for (RIDCHttpHeader str : getResponseHeaders()) {
				sb.append("  ").append(str.getName()).append(": ")
						.append(str.getValue());
				sb.append('\n');
			}

			m_log.log(String.format("[<-]%s [RESPONSE]\n%s", requestId,
					sb.toString()), ILog.Level.TRACE);
		}
	}

}

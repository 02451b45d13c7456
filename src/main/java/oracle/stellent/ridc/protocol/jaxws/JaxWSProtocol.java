/*
 * Sends a content server service request through a JAX-WS web service stack, reusing the inherited
 * HDA encoding for the request body. writeRequest builds a stack implementation chosen by the
 * client config, authenticates the user, then has the stack perform the request; the stack
 * receives this object as a DataSource. When getInputStream is called, a pipe is connected to the
 * request stream and a background thread runs the inherited HDA write into it, so the body is
 * streamed while being read. The lazily created piped output stream is shared by getRequestStream
 * and writeSuperRequest and is reset to null once each write finishes.
 */
package oracle.stellent.ridc.protocol.jaxws;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import javax.activation.DataSource;

import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.LogFactory;
import oracle.stellent.ridc.common.util.StreamUtil;
import oracle.stellent.ridc.i18n.locale.LocaleMessage;
import oracle.stellent.ridc.i18n.locale.RIDCMessages;
import oracle.stellent.ridc.model.DataFactory;
import oracle.stellent.ridc.protocol.ProtocolException;
import oracle.stellent.ridc.protocol.ServiceRequest;
import oracle.stellent.ridc.protocol.intradoc.HdaProtocol;
import oracle.stellent.ridc.protocol.jaxws.stack.JaxWSServiceStack;
import oracle.stellent.ridc.protocol.jaxws.stack.jrf.JaxWSbkServiceStack;
import oracle.stellent.ridc.protocol.jaxws.stack.jrf.JaxWSjrfServiceStack;
import oracle.stellent.ridc.protocol.jaxws.stack.wls.JaxWSwlsServiceStack;

public class JaxWSProtocol extends HdaProtocol<JaxWSClientConnection> implements DataSource {
	private static ILog log = LogFactory.getLog(JaxWSProtocol.class);

	/** This is used to write the request data */
	private PipedOutputStream pipedOutputStream = null;

	/**
	 * Supplies the stack choice, the pipe buffer size and the optional security configuration
	 * paths.
	 */
	private JaxWSClientConfig clientConfig;

	public JaxWSProtocol(JaxWSClient client, ServiceRequest<JaxWSClientConnection> serviceRequest, DataFactory factory, JaxWSClientConfig clientConfig) throws ProtocolException {
		super(client, factory, serviceRequest);
		this.clientConfig = clientConfig;

		// pass the configured security settings on as system properties
		final String jpsConfigFile = clientConfig.getJpsConfigFile();
		// System properties are JVM-wide, so these settings reach every client in the process, not
		// just this protocol instance.
		if (jpsConfigFile != null) {
			System.setProperty("oracle.security.jps.config", jpsConfigFile);
		}
		final String wsmConfigDir = this.clientConfig.getWsmConfigDir();
		if (wsmConfigDir != null) {
			System.setProperty("oracle.domain.config.dir", wsmConfigDir);
		}
	}

	public void writeRequest() throws ProtocolException {
		JaxWSServiceStack jaxWSStack = getJaxWSStack();
		// Authentication happens first so that no service request is performed for a user who
		// cannot log in.
		if (!jaxWSStack.authenticateUser()) {
			LocaleMessage message = RIDCMessages.protocol_jaxws_unable_to_authenticate_user(getServiceRequest().getUserContext().getUser());
			log.log(message, ILog.Level.WARN);
			// No request is sent; the caller gets the failed login as an exception.
			throw new ProtocolException(message);
		}

		jaxWSStack.performServiceRequest();
	}

	@Override
	public void logout() throws ProtocolException {
		getJaxWSStack().logout();
	}

	protected JaxWSServiceStack getJaxWSStack() throws ProtocolException {
		// A new stack object is built on every call, so logout works on a different instance from
		// the one that performed the request.
		switch (clientConfig.getJaxWSStack()) {
		case wls:
			return new JaxWSwlsServiceStack(getServiceRequest(), getDataFactory(), clientConfig, this);
		case jrf:
			return new JaxWSjrfServiceStack(getServiceRequest(), getDataFactory(), clientConfig, this);
		case bk:
			return new JaxWSbkServiceStack(getServiceRequest(), getDataFactory(), clientConfig, this);
		}
		return null;
	}

	/**
	 * Runs the inherited HDA write into the pipe; flushing and closing the output tells the
	 * reading end that the body is complete. If the write fails, the finally block still closes
	 * the pipe so the reading end reaches end of stream. Resetting the field to null makes the
	 * next getRequestStream call create a fresh pipe.
	 */
	public void writeSuperRequest() throws IOException, ProtocolException {
		try {
			super.writeRequest();
			getRequestStream().flush();
			getRequestStream().close();
			pipedOutputStream = null;
		} catch (ProtocolException pe) {
			throw pe;
		} catch (IOException ex) {
			throw ex;
		} finally {
			if (pipedOutputStream != null) {
				StreamUtil.closeStream(pipedOutputStream);
				pipedOutputStream = null;
			}
		}
	}

	public OutputStream getRequestStream() throws IOException {
		// The same instance is returned until writeSuperRequest resets it, which lets
		// getInputStream and the inherited write share one pipe.
		if (pipedOutputStream == null) {
			pipedOutputStream = new PipedOutputStream();
		}
		return pipedOutputStream;
	}

	public InputStream getInputStream() throws IOException {
		// The configured chunk size is the pipe buffer, so the writer blocks whenever that many
		// bytes are waiting to be read.
		final PipedInputStream requestStream = new PipedInputStream(clientConfig.getStreamingChunkSize());
		try {
			requestStream.connect((PipedOutputStream)getRequestStream());
		} catch (IOException ex) {
			throw ex;
		}

		// Writing must happen on a separate thread, because a pipe read and written on the same
		// thread deadlocks once its buffer fills. Errors are only logged here; the reader sees the
		// stream end.
		Thread d = new Thread("WriteRequest") {
			public void run() {
				try {
					writeSuperRequest();
				} catch (ProtocolException e) {
					log.log(RIDCMessages.protocol_jaxws_error_writing_to_piped_input_stream(), e , ILog.Level.ERROR);
				} catch (IOException e) {
					log.log(RIDCMessages.protocol_jaxws_error_writing_to_piped_input_stream(), e , ILog.Level.ERROR);
				}
			}
		};
		d.start();
		return requestStream;
	}

	public OutputStream getOutputStream() throws IOException {
		// The DataSource is read-only; only the request body can be read from it.
		throw new IOException(RIDCMessages.protocol_jaxws_not_implemented().toString());
	}

	public String getContentType() {
		// Describes the request body as raw bytes to the web service stack.
		return "application/octet-stream";
	}

	public String getName() {
		return "CIS";
	}
}

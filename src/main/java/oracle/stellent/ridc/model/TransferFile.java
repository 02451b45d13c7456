package oracle.stellent.ridc.model;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds a stream plus name, length and type. Nothing here closes the stream, so that is up to
 * whoever reads it.
 */
public class TransferFile {
	/**
	 * Implemented by classes that need to listen to the progress of the a TransferFile resource
	 */
	public interface TransferListener {
		void notifyBufferWrite(final long numBytes);
	}

	/**
	 * Report that the client has finished a unit of work (ie. processed a chunk of data)
	 * @param bytesTransferred Number of bytes that this notification represents
	 */
	public void notifyBufferWrite(final long bytesTransferred) {
		// With no listener set, progress notifications are dropped.
		if (this.getTransferListener() != null) {
			this.getTransferListener().notifyBufferWrite(bytesTransferred);
		}
	}


	/**
	 * An inner class that needs an enclosing TransferFile to construct. It receives counts only
	 * after being registered through setTransferListener.
	 */
	public class TransferProgress implements TransferListener {
		private long m_totalBytesTransferred = 0;
		private final long m_contentLength;
		/**
		 * Guards the running total so concurrent notifications and reads see whole long values.
		 */
		private final Object m_synchronizer = new Object();

		public TransferProgress(final long contentLength) {
			m_contentLength = contentLength;
		}
		
		
		public long getBytesTransferred() {
			synchronized (m_synchronizer) {
				return m_totalBytesTransferred;
			}
		}

		public int getTransferPercentage() {
			final long totalSoFar;

			synchronized(m_synchronizer) {
				totalSoFar = m_totalBytesTransferred;
			}

			// For example, 512 of 2048 bytes gives 25. A length of 0 or less gives -1, and
			// over-reporting can push the result past 100.
			return m_contentLength > 0 ? (int)((totalSoFar * 100) / m_contentLength) : -1;
		}

		@Override
		public void notifyBufferWrite(final long bytesTransferred) {
			synchronized (m_synchronizer) {
				m_totalBytesTransferred += bytesTransferred;
			} // synchronized
		}
	}
	
	private InputStream m_inputStream = null;
	private long m_contentLength = 0;
	private String m_contentType = null;
	private String m_fileName = null;
	private TransferListener m_transferListener = null;
	
	public TransferFile() {}	

	/**
	 * Create a new TransferFile object
	 * @param is Open InputStream to the file
	 * @param fileName File name of the file (just the filename w/o path information)
	 * @param contentLength Number of bytes to Transfer
	 * @param contentType Content Type of the file (could be null)
	 */
	public TransferFile(final InputStream is,
	                    final String fileName,
	                    final long contentLength,
						final String contentType) {
		
		// A FileInputStream is wrapped in a 32 KiB (32768-byte) buffer; other streams are kept as
		// given.
		m_inputStream = (is instanceof FileInputStream) ? new BufferedInputStream(is, 32 * 1024) : is;
		m_fileName = fileName;
		m_contentLength = contentLength;
		m_contentType = contentType;
	}


	/**
	 * Create a new TransferFile object with a null content Type
	 * @param is Open InputStream to the file
	 * @param fileName File name of the file (just the filename w/o path information)
	 * @param contentLength Number of bytes to Transfer
	 */
	public TransferFile(final InputStream is,
	                    final String fileName,
	                    final long contentLength) {
		this(is, fileName, contentLength, null);
	}

	public TransferFile(final File file) throws IOException {
		this(file, null);
	}

	public TransferFile(final File file, final String contentType) throws IOException {
		// The stream is opened before the length is read, so a missing file throws
		// FileNotFoundException here. The length is fixed at construction.
		this(new FileInputStream(file), file.getName(), file.length(), contentType);
	}


	/**
	 * Return the InputStream that, when read, will stream the files contents
	 * @return Underlying InputStream for the file
	 * @throws IOException
	 */
	public InputStream getInputStream() throws IOException {
		// The same stream is returned each time, and reading it consumes it.
		return m_inputStream;
	}

	public void setInputStream(final InputStream is) {
		// Same buffering rule as the constructor.
		m_inputStream = is instanceof FileInputStream? new BufferedInputStream(is, 32 * 1024) : is;
	}

	/**
	 * The first call, including through toString, stores the default in the field, so it no longer
	 * reads as unset afterwards.
	 */
	public String getContentType() {
		// a missing content type defaults to a generic binary type
		if (m_contentType == null) {
			m_contentType = "application/octet-stream";
		}
		return m_contentType;
	}


	public void setContentType(String contentType) {
		this.m_contentType = contentType;
	}


	public long getContentLength() {
		return m_contentLength;
	}


	public void setContentLength(long contentLength) {
		this.m_contentLength = contentLength;
	}


	public String getFileName() {
		return m_fileName;
	}

	public void setFileName(String fileName) {
		this.m_fileName = fileName;
	}

	public String toString() {
		return  "{" + getFileName() + " [" + getContentType() + "," + getContentLength() + "]}";
	}

	public TransferListener getTransferListener() {
		return m_transferListener;
	}

	public void setTransferListener(TransferListener transferListener) {
		this.m_transferListener = transferListener;
	}
	
	
}

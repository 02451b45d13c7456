/*
 * Serializes a list of parts as a multipart/form-data body and predicts its byte length
 * beforehand. Each part is preceded by a delimiter line of two dashes, the boundary and CRLF. Then
 * come two header lines, a blank line, the content and a CRLF. The body ends with dashes,
 * boundary, dashes and CRLF. getContentLength and getSize must count exactly what write and
 * writePart emit, so a change to either path needs the matching change in the other.
 */
package oracle.stellent.ridc.common.http.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;

import oracle.stellent.ridc.common.http.RIDCHttpPart;
import oracle.stellent.ridc.common.util.StreamUtil;
import oracle.stellent.ridc.model.TransferFile;

public final class Multipart {
  private static final Charset UTF_8 = Charset.forName("UTF-8");

  private static final byte[] LINE_BREAK = { '\r', '\n' };
  private static final byte[] DASH_DASH = { '-', '-' };

  public static long getContentLength(List<RIDCHttpPart<?>> parts,
			String boundary) throws UnsupportedEncodingException {
		long result = 0;

		// delimiter line before each part: dash-dash, boundary, line break
		int delimiterLength = DASH_DASH.length
				+ boundary.getBytes(UTF_8).length + LINE_BREAK.length;

		for (RIDCHttpPart<?> part : parts) {
			RIDCHttpPart.PartType type = part.getType();
			// Parts without a type are neither counted here nor written by write, which keeps the
			// length and the body in step.
			if (type == null) {
				// Unknown
				continue;
			}

			long size = getSize(part);
			// A single unknown size makes the total unknown, and the partial sum is dropped.
			if (size < 0)
				return -1; // Unknown length
			else {
				result += delimiterLength;
				result += size;
			}
		}

		// closing delimiter: dash-dash, boundary, dash-dash, line break
		result += delimiterLength + DASH_DASH.length;

		return result;
	}

	/**
	 * Writes the same layout that getContentLength counts: a delimiter per typed part, each part,
	 * then the closing line. The stream is neither flushed at the end nor closed.
	 */
	public static void write(OutputStream outstream,
			List<RIDCHttpPart<?>> parts, String boundary) throws IOException {
		byte[] boundaryBytes = boundary.getBytes(UTF_8);
		for (RIDCHttpPart<?> part : parts) {
			RIDCHttpPart.PartType type = part.getType();
			if (type == null) {
				continue;
			} else {
				outstream.write(DASH_DASH);
				outstream.write(boundaryBytes);
				outstream.write(LINE_BREAK);

				writePart(outstream, part);
			}

		}

		 outstream.write(DASH_DASH);
		 outstream.write(boundaryBytes);
		 outstream.write(DASH_DASH);
		 outstream.write(LINE_BREAK);
	}

	/**
	 * Returns the Content-Disposition line first and the Content-Type line second, without line
	 * breaks. Callers must filter out null types first, since switching on null throws
	 * NullPointerException.
	 */
	static String[] getHeaders(RIDCHttpPart<?> part) {
		String contentType = "";
		String contentDisposition = "";

		switch (part.getType()) {
		case STRING:
			RIDCHttpPart<String> stringFileEntry = (RIDCHttpPart<String>) part;

			contentType = "Content-Type: text/plain; charset="
					+ stringFileEntry.getEncoding();
			contentDisposition = "Content-Disposition: form-data; name=\""
					+ stringFileEntry.getName() + "\"";

			break;
		case TRANSFERFILE:
			RIDCHttpPart<TransferFile> transferFileEntry = (RIDCHttpPart<TransferFile>) part;

			TransferFile tf = transferFileEntry.getContent();

			// A file part's content type comes from the TransferFile as given. Its name and file
			// name are quoted but not escaped.
			contentType = "Content-Type: " + tf.getContentType();
			contentDisposition = "Content-Disposition: form-data; name=\""
					+ transferFileEntry.getName() + "\"; filename=\""
					+ tf.getFileName() + "\"";
			break;
		default:
			throw new IllegalArgumentException(part.getType().toString());
		}

		String[] headers = { contentDisposition, contentType };
		return headers;

	}

	/**
	 * Writes only the content bytes. String parts use their own encoding, which may differ from
	 * the UTF-8 used for headers, and an unknown encoding name throws
	 * UnsupportedEncodingException.
	 */
	static void writeContent(OutputStream outstream, RIDCHttpPart<?> part)
			throws IOException {
		switch (part.getType()) {
		case STRING:

			RIDCHttpPart<String> stringFileEntry = (RIDCHttpPart<String>) part;
			String stringContent = stringFileEntry.getContent();
			String encoding = stringFileEntry.getEncoding();
			byte[] bytes = stringContent.getBytes(encoding);
			outstream.write(bytes);

			break;
		case TRANSFERFILE:
			// Pushes out the bytes written so far before the file bytes are copied.
			outstream.flush();

			RIDCHttpPart<TransferFile> transferFileEntry = (RIDCHttpPart<TransferFile>) part;

			TransferFile tf = transferFileEntry.getContent();

			final byte[] buffer;
			// File content is copied in 32 KiB chunks.
			final int length = 32 * 1024;
			InputStream in = null;
			int n;
			buffer = new byte[length];

			in = tf.getInputStream();

			try {
				// Each chunk is written and then reported to the TransferFile with its byte count.
				// The input stream is closed even when reading or writing fails.
				while ((n = in.read(buffer)) != -1) {
					outstream.write(buffer, 0, n);
					tf.notifyBufferWrite(n);
				}
			} finally {
				StreamUtil.closeStream(in);
			}
			break;
		default:
			throw new IllegalArgumentException(part.getType().toString());
		}

	}

	/**
	 * Returns the bytes writePart will emit for the part: its content plus the header lines and
	 * their line breaks. It returns -1 when a file's length is zero or negative.
	 */
	static long getSize(RIDCHttpPart<?> part)
			throws UnsupportedEncodingException {
		long length = 0;
		switch (part.getType()) {
		case STRING:

			RIDCHttpPart<String> stringFileEntry = (RIDCHttpPart<String>) part;
			String stringContent = stringFileEntry.getContent();
			String encoding = stringFileEntry.getEncoding();

			byte[] bytes = stringContent.getBytes(encoding);
			length = bytes.length;

			break;
		case TRANSFERFILE:
			RIDCHttpPart<TransferFile> transferFileEntry = (RIDCHttpPart<TransferFile>) part;

			TransferFile tf = transferFileEntry.getContent();

			length = tf.getContentLength();
			// A zero length also counts as unknown, so an empty file makes getContentLength return
			// -1 for the whole body.
			if (length <= 0)
				return -1;
			else
				break;
		default:
			throw new IllegalArgumentException(part.getType().toString());
		}
		// content plus the blank line after the headers and the line break after the content
		long fullLength = length + LINE_BREAK.length + LINE_BREAK.length;

		// Example: a 2-byte string whose header lines are 40 and 39 bytes gives 2 + 4 + 42 + 41 =
		// 89.
		String[] headers = getHeaders(part);

		for (String header : headers) {
			fullLength += header.getBytes(UTF_8).length + LINE_BREAK.length;
		}
		return fullLength;
	}

	/**
	 * Each header line is followed by CRLF. The extra CRLF below forms the blank line that ends
	 * the headers.
	 */
	static void writePart(OutputStream outstream, RIDCHttpPart<?> part)
			throws IOException {
		String[] headers = getHeaders(part);

		for (String header : headers) {
			byte[] headerbyte = header.getBytes(UTF_8);
			outstream.write(headerbyte);
			outstream.write(LINE_BREAK);
		}

		outstream.write(LINE_BREAK);

		writeContent(outstream, part);

		// Ends the part's content. The next delimiter or the closing line follows directly.
		outstream.write(LINE_BREAK);
	}
}

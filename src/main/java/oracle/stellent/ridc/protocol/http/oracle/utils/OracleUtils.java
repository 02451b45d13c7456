/*
 * Builds multipart/form-data request bodies by hand, writing the bytes to an output stream.
 * getMultipartBoundaryLineBytes makes a boundary line with random characters, and multipartEncode
 * writes every part followed by that line plus a terminator. The caller must use the same
 * boundary-line bytes for every part and for the Content-Type value built from ContTypeHdrVal.
 * Under the multipart rules, a delimiter is two hyphens followed by the boundary, so the header
 * must name the line without its leading CRLF and its first two hyphens.
 */
package oracle.stellent.ridc.protocol.http.oracle.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.BitSet;
import java.util.List;
import java.util.Random;

import oracle.stellent.ridc.common.http.RIDCHttpPart;
import oracle.stellent.ridc.model.TransferFile;

public class OracleUtils {

	/**
	 * The first two characters are the CRLF that multipartEncode skips for the first part; the X
	 * placeholders are the bytes that the loop over indices 12 to 51 overwrites.
	 */
	private static final String Boundary = "\r\n----------XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX-----";
	private static final String ContDisp = "\r\nContent-Disposition: form-data; name=\"";
	/**
	 * Each of these fragments after ContDisp starts with the quote that closes the value written
	 * just before it.
	 */
	private static final String ContType = "\"\r\nContent-Type: ";
	private static final String FileName = "\"; filename=\"";
	private static final String PartContType = "\"\r\nContent-Type: text/plain; charset=";

	private static final byte[] DoubleNewLine = { 13, 10, 13, 10 };
	private static final byte[] TerminateMultipart = { 45, 45, 13, 10 };
	/**
	 * Byte values allowed in the random part of the boundary: digits, ASCII letters and + _ - . ,
	 * which makes 66 of the 256 values.
	 */
	private static final BitSet BoundChar = new BitSet(256);
	public static final String ContTypeHdrKey = "Content-Type";

	public static final String ContTypeHdrVal = "multipart/form-data; boundary=";

	static {
		for (int i = '0'; i <= '9'; i++) {
			BoundChar.set(i);
		}
		for (int i = 'A'; i <= 'Z'; i++) {
			BoundChar.set(i);
		}
		for (int i = 'a'; i <= 'z'; i++) {
			BoundChar.set(i);
		}
		BoundChar.set('+');
		BoundChar.set('_');
		BoundChar.set('-');
		BoundChar.set('.');
	}

	public static byte[] getMultipartBoundaryLineBytes() throws IOException {

		byte[] boundByte = Boundary.getBytes("8859_1");
		for (int b = 12; b < 52; b++) { // replace the X placeholders with
										// random boundary characters
			int i;
			do {
				// Rejection sampling: random bytes are drawn until one falls in BoundChar.
				i = new Random().nextInt(256);
			} while (!BoundChar.get(i));
			boundByte[b] = (byte) i;
		}
		return boundByte;
	}

	public static void multipartEncode(List<RIDCHttpPart<?>> parts,
			String boundary, byte[] boundByte, OutputStream os)
			throws IOException {
		byte[] contDisp = ContDisp.getBytes("8859_1");
		byte[] contType = ContType.getBytes("8859_1");
		byte[] fileName = FileName.getBytes("8859_1");
		byte[] partContType = PartContType.getBytes("8859_1");

		byte[] buff = new byte[16 * 1024];
		// the first boundary line is written without its leading CRLF
		int st = 2;
		for (RIDCHttpPart<?> part : parts) {

			System.arraycopy(boundByte, st, buff, 0, boundByte.length - st);

			int e = boundByte.length - st;
			System.arraycopy(contDisp, 0, buff, e, contDisp.length);
			e += contDisp.length;

			byte[] fieldStr = part.getName().getBytes("8859_1");
			System.arraycopy(fieldStr, 0, buff, e, fieldStr.length);
			e += fieldStr.length;

			if (RIDCHttpPart.PartType.STRING == part.getType()) {
				System.arraycopy(partContType, 0, buff, e, partContType.length);
				e += partContType.length;
				byte[] charset = part.getEncoding().getBytes("8859_1");
				System.arraycopy(charset, 0, buff, e, charset.length);
				e += charset.length;
				System.arraycopy(DoubleNewLine, 0, buff, e,
						DoubleNewLine.length);
				e += DoubleNewLine.length;
				byte[] body = ((String) part.getContent())
						.getBytes(part.getEncoding());
				// The string body is appended to the header buffer when it fits and is written
				// separately otherwise. For example, a 200-byte header and a 20,000-byte body
				// exceed 16,384, so it takes two writes.
				if (e + body.length > buff.length) {
					os.write(buff, 0, e);
					os.write(body, 0, body.length);
				} else {
					System.arraycopy(body, 0, buff, e, body.length);
					e += body.length;
					os.write(buff, 0, e);
				}

			} else if (RIDCHttpPart.PartType.TRANSFERFILE == part.getType()) {
				System.arraycopy(fileName, 0, buff, e, fileName.length);
				e += fileName.length;
				TransferFile tfile = (TransferFile) part.getContent();
				// The file name is encoded with the part's encoding, while the other header bytes
				// use ISO-8859-1.
				byte[] fileField = tfile.getFileName().getBytes(
						part.getEncoding());
				System.arraycopy(fileField, 0, buff, e, fileField.length);
				e += fileField.length;
				System.arraycopy(contType, 0, buff, e, contType.length);
				e += contType.length;
				byte[] mimeType = tfile.getContentType().getBytes("8859_1");
				System.arraycopy(mimeType, 0, buff, e, mimeType.length);
				e += mimeType.length;
				System.arraycopy(DoubleNewLine, 0, buff, e,
						DoubleNewLine.length);
				e += DoubleNewLine.length;
				os.write(buff, 0, e);
				tfile.getContentLength();

				byte[] multibody = new byte[16 * 1024];

				InputStream is = null;
				try {
					is = tfile.getInputStream();

					int read = 0;
					// File content is copied in 16 KB reads straight to the stream and is never
					// held whole in memory.
					while ((read = is.read(multibody)) != -1) {
						os.write(multibody, 0, read);
					}
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e1) {
						}
					}
				}
			}
			st = 0;
		}
		// The closing delimiter is the full boundary line, including its CRLF, followed by the
		// terminator bytes.
		System.arraycopy(boundByte, 0, buff, 0, boundByte.length);

		System.arraycopy(TerminateMultipart, 0, buff, boundByte.length,
				TerminateMultipart.length);

		os.write(buff, 0, boundByte.length + TerminateMultipart.length);
	}
}

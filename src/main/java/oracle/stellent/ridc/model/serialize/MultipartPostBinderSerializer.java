/*
 * Builds a multipart POST body from a DataBinder: one part per local data entry, then one part per
 * transfer file, then a closing boundary line. prepareMultipartPost must run first, since it
 * creates the random boundary and the text that countBytes and writeBinder rely on. countBytes
 * predicts the byte length of what writeBinder sends, using the same encoding through getBytes.
 * Null local data values follow the binder's null-handling strategy, and files whose TransferFile
 * is null are skipped in all three places.
 */
package oracle.stellent.ridc.model.serialize;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.LogFactory;
import oracle.stellent.ridc.common.util.StreamUtil;
import oracle.stellent.ridc.i18n.locale.RIDCMessages;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.TransferFile;
import oracle.stellent.ridc.model.impl.DataObjectEncodingUtils;
import oracle.stellent.ridc.protocol.Protocol;

public class MultipartPostBinderSerializer
{

	/**
	 * Charset for every string written; null means the platform default.
	 */
	private String m_encoding = null;

	private DataBinder m_dataBinder = null;

	/**
	 * '--' plus the boundary and CRLF; it opens each part and also ends the body.
	 */
	private String m_breakStr = null;

	private String m_boundary = null;

	private String m_postStr = null;

	/**
	 * Part headers keyed by file name, built by prepareMultipartPost and read only by countBytes.
	 */
	private Map<String, String> m_fileHeaders = new HashMap<String, String>();

	private ILog m_log = LogFactory.getLog(getClass());

	public MultipartPostBinderSerializer(DataBinder dataBinder)
	{
		m_dataBinder =  dataBinder;
	}

	public MultipartPostBinderSerializer(DataBinder dataBinder, String encoding)
	{
		m_dataBinder = dataBinder;
		m_encoding =  encoding;
	}

	public DataBinder getDataBinder()
	{
		return m_dataBinder;
	}

	public String getPostString()
	{
		return m_postStr;
	}

	public String getBreakString()
	{
		return m_breakStr;
	}
	
	public void prepareMultipartPost()
	{
		// Order matters: the post string and file headers both embed the break string that
		// prepareBoundary makes.
		prepareBoundary();
		createPostStr();		
		createFilePostInfo();
	}
	

	public long countBytes()
	{
		try
		{
			long len = 0;
			for (Iterator<String> stir = getDataBinder().getFileNames().iterator(); stir.hasNext();)
			{
				String fileName = stir.next();
				TransferFile file = getDataBinder().getFile(fileName);
				if (file == null)
				{
					continue;
				}
				// Each file adds its content length, a trailing CRLF and its header, so the total
				// matches writeBinder as long as the files are unchanged since
				// prepareMultipartPost.
				len += file.getContentLength();
				// Matches the "\r\n" that sendFiles writes after each file.
				len += getBytes("\r\n").length;
				len += getBytes(m_fileHeaders.get(fileName)).length;
			}

			if (getPostString() != null)
			{
				len += getBytes(getPostString()).length;
			}
			if(getBreakString() != null)
			{
				len += getBytes(getBreakString()).length;
			}

			return len;
		}
		catch (UnsupportedEncodingException ex)
		{
			ex.printStackTrace();
			throw new RuntimeException(RIDCMessages.serialize_unable_to_count_bytes(ex).toString());
		}
	}

	public void writeBinder(OutputStream out) throws IOException
	{
		out.write(getBytes(getPostString()));
		sendFiles(out);
		out.write(getBytes(getBreakString()));
		out.flush();
	}

	protected void prepareBoundary()
	{
		// A run of dashes followed by a random long, which may be negative.
		m_boundary = "----------------" + String.valueOf(new Random().nextLong());
		m_breakStr = "--" + m_boundary + "\r\n";
	}

	protected void createPostStr()
	{
		// The body opens with a 'JavaBoundary=' line naming the boundary.
		StringBuffer strBuff = new StringBuffer("JavaBoundary=");
		strBuff.append(m_boundary);
		strBuff.append("\r\n");

		DataBinder dataBinder = getDataBinder();
		Protocol.NullHandlingStrategy nullHandlingStrategy = DataObjectEncodingUtils.getNullHandlingStrategyFromBinder(dataBinder, true);
		
		Set<String> localDataFields = dataBinder.getLocalData().keySet();
		for (String localDataKey : localDataFields)
		{
			String localDataValue = dataBinder.getLocal(localDataKey);
			// NULL_OMIT drops the entry, and the other two named strategies give '' or 'null'; any
			// other strategy leaves the value null, which StringBuffer.append also writes as
			// 'null'.
			if(localDataValue == null)
			{
				if (nullHandlingStrategy.equals(Protocol.NullHandlingStrategy.NULL_OMIT))
				{
					continue;
				}
				else if (nullHandlingStrategy.equals(Protocol.NullHandlingStrategy.NULL_TREAT_EMPTY))
				{
					localDataValue = "";
				}
				else if (nullHandlingStrategy.equals(Protocol.NullHandlingStrategy.NULL_TREAT_LOWERCASENULL))
				{
					localDataValue = "null";
				}
			}
			
			// Each entry becomes a part made of the break string, a name line, a blank line, the
			// raw value and CRLF; names and values are written unescaped.
			strBuff.append(getBreakString());
			strBuff.append("name=\"");
			strBuff.append(localDataKey);
			strBuff.append("\"\r\n\r\n");
			strBuff.append(localDataValue);
			strBuff.append("\r\n");

		}

		m_postStr = strBuff.toString();
	}

	protected void createFilePostInfo()
	{
		// Clearing first drops headers left from an earlier preparation for files no longer in the
		// binder.
		m_fileHeaders.clear();
		for (String key : getDataBinder().getFileNames())
		{
			TransferFile file = getDataBinder().getFile(key);
			if (file == null)
			{
				// A null file is logged and gets no header, matching the way countBytes and
				// sendFiles skip it.
				m_log.log("TransferFile null: " + key, ILog.Level.WARN);
				continue;
			}
			String info = createFilePostInfo(key, file);
			m_fileHeaders.put(key, info);
		}
	}

	protected String createFilePostInfo(String key, TransferFile file)
	{
		// Header for one file part: break string, a name and filename line, a Content-Type line,
		// then a blank line before the content.
		StringBuffer strBuff = new StringBuffer(getBreakString());
		strBuff.append("name=\"");
		strBuff.append(key);
		strBuff.append("\"; filename=\"");
		strBuff.append(file.getFileName());
		strBuff.append("\"\r\n");
		strBuff.append("Content-Type: ");
		strBuff.append(file.getContentType());
		strBuff.append("\r\n\r\n");

		return strBuff.toString();
	}

	protected void sendFiles(OutputStream out) throws IOException
	{
		if (getDataBinder().getFileNames() == null)
		{
			return;
		}

		for (String key : getDataBinder().getFileNames())
		{
			TransferFile file = getDataBinder().getFile(key);

			if (file == null)
			{
				continue;
			}

			// The header is rebuilt here rather than read from m_fileHeaders; both come from the
			// same method, so the byte counts still agree for unchanged files.
			String info = createFilePostInfo(key, file);
			out.write(getBytes(info));

			{
				// Copies in 16 KB chunks, reporting each chunk's size to the file through
				// notifyBufferWrite.
				byte[] buffer = new byte[16384];
				int len = 0;
				InputStream in = file.getInputStream();
				try
				{
					while ((len = in.read(buffer)) != -1)
					{
						out.write(buffer, 0, len);
                        file.notifyBufferWrite(len);
					}
				}
				finally
				{
					// The file's stream is closed even when a write fails.
					StreamUtil.closeStream(in);
				}
			}

			out.write(getBytes("\r\n"));
		}
	}

	protected byte[] getBytes(String str) throws UnsupportedEncodingException
	{
		// A null encoding falls back to the platform default charset.
		if (m_encoding != null)
		{
			return str.getBytes(m_encoding);
		}
		else
		{
			return str.getBytes();
		}
	}

}

package oracle.stellent.ridc.common.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * Utility methods for streams
 *
 */
public class StreamUtil 
{
	/**
	 * Copy a stream from an input to an output, optionally closing the streams in a finally block
	 * @param in the input stream
	 * @param out the output stream
	 * @param closeInStream whether to close the input stream
	 * @param closeOutStream whether to close the output stream
	 * @throws IOException
	 */
	public static void copyStream(InputStream in, OutputStream out, boolean closeInStream, boolean closeOutStream) throws IOException
	{
		try
		{
			// read fills 1 to 512 bytes per call, or returns -1 at end of stream.
			byte[] b = new byte[512];
			while (true)
			{
				int numRead = in.read(b);
				if (numRead == -1)
					break;
				out.write(b, 0, numRead);
			}
		}
		finally
		{
			
			// Closing runs even when the copy throws; close errors are swallowed, so any copy
			// exception is the one that reaches the caller.
			if (closeInStream)
			{
				closeStream(in);
			}
			if (closeOutStream)
			{
				closeStream(out);
			}
		}
	}
	
	/**
	 * Copy a reader to a writer, and close the reader and writer in a finally block
	 * @param reader
	 * @param writer
	 * @param closeReader
	 * @param closeWriter
	 * @throws IOException
	 */
	public static void copyReader(Reader reader, Writer writer, boolean closeReader, boolean closeWriter) throws IOException
	{
		try
		{
			char[] chars = new char[512];
			while (true)
			{
				int numRead = reader.read(chars);
				if (numRead == -1)
					break;
				writer.write(chars, 0, numRead);
			}
		}
		finally
		{
			
			if (closeReader)
			{
				closeReader(reader);
			}
			if (closeWriter)
			{
				closeWriter(writer);
			}
		}
	}

	/**
	 * Close an input stream and ignore any I/O exceptions
	 * @param in the input stream
	 */
	public static void closeStream(InputStream in)
	{
		if (in != null)
		{
			try
			{
				in.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * Close an output stream and ignore any I/O exceptions
	 * @param out the output stream
	 */
	public static void closeStream(OutputStream out)
	{
		if (out != null)
		{
			try
			{
				out.close();
			}
			catch (IOException e)
			{
			}
		}
	}
	
	/**
	 * Close a reader and ignore any I/O exceptions
	 * @param reader the reader
	 */
	public static void closeReader(Reader reader)
	{
		if (reader != null)
		{
			try
			{
				reader.close();
			}
			catch (IOException e)
			{
			}
		}
	}
	
	/**
	 * Close a writer and ignore any I/O exceptions
	 * @param writer the writer
	 */
	public static void closeWriter(Writer writer)
	{
		if (writer != null)
		{
			try
			{
				writer.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * Get the contents of a file as a String
	 * @param file the file to read
	 * @return the String contents of the file in the platform default encoding
	 * @throws IOException
	 */
	public static String getStringFromFile(File file) throws IOException
	{
		// file.encoding names the JVM's default charset.
		return getStringFromFile(file, System.getProperty("file.encoding"));
	}

	/**
	 * Get the contents of a file as a String
	 * @param file the file to read
	 * @param encoding the name of the encoding for the string
	 * @return the String contents of the file
	 * @throws IOException
	 */
	public static String getStringFromFile(File file, String encoding) throws IOException
	{
		// This gives a clear message for a missing or unreadable file; opening the file can still
		// fail afterwards.
		if (!file.exists() || !file.canRead())
		{
			throw new IOException("Unable to read file: " + file);
		}
		InputStream in = new FileInputStream(file);
		// getStringFromStream closes the stream when it finishes reading.
		return getStringFromStream(in, encoding);
	}

	/**
	 * Read the contents of an InputStream as a String
	 * @param in the InputStream to read
	 * @return the string containing the data from the stream in the platform default encoding
	 * @throws IOException
	 */
	public static String getStringFromStream(InputStream in) throws IOException
	{
		return getStringFromStream(in, System.getProperty("file.encoding"));
	}
	
	/**
	 * Read the contents of an InputStream as a String
	 * @param in the InputStream to read
	 * @param encoding the name of the encoding for the input stream
	 * @return the string containing the data from the stream
	 * @throws IOException
	 */
	public static String getStringFromStream(InputStream in, String encoding) throws IOException
	{		
		StringBuffer result = new StringBuffer();
		// A null stream gives "".
		if (in != null)
		{
			// An unknown encoding name throws UnsupportedEncodingException here, before anything
			// is read.
			InputStreamReader reader;
			try
			{
				reader = new InputStreamReader(in, encoding);
			}
			catch (IOException e)
			{
				closeStream(in);
				throw e;
			}
			try
			{
				char[] b = new char[512];
				while (true)
				{
					int numRead = reader.read(b);
					if (numRead == -1)
						break;
					result.append(b, 0, numRead);
				}
			}
			finally
			{
				try
				{
					// Closing the reader also closes the underlying stream.
					reader.close();
				}
				catch (IOException e)
				{
					//ignore
				}
			}		
		}	
		return result.toString();     
	}
	
	public static String getStringFromStreamAlternative(InputStream in, String encoding) throws IOException
	{		
		// All bytes are collected first and decoded once, so a multi-byte character split across
		// reads still decodes whole; a null stream gives "".
		ByteArrayOutputStream out = new ByteArrayOutputStream(8192);
		if (in != null)
		{
			try
			{
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, len);
				}				
			}
			finally
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					//ignore
				}
			}		
		}	
		return out.toString(encoding);     
	}
	
	/**
	 * Reads a line from an input stream, including the line break. \n is the only supported line break.
	 * 
	 * @param inputStream the input stream to read the line from
	 * @return the bytes of the line read, including the line break; or null if end of stream was reached
	 * @throws IOException
	 */
	public static byte[] readRawLine(InputStream inputStream) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int b;
		while (true)
		{
			// Reads one byte per call, so callers should pass a buffered stream.
			b = inputStream.read();
			if (b < 0)
			{
				break;
			}
			baos.write(b);
			// The '\n' is kept in the result; with "\r\n" line ends, the '\r' stays before it.
			if (b == '\n')
			{
				break;
			}
		}
		// Every byte read is written, so an empty buffer means the stream was already at its end.
		if (baos.size() == 0)
		{
			return null;
		}
		return baos.toByteArray();
	}
	
	/**
	 * Reads a line from an input stream, including the line break. \n is the only supported line break.
	 * 
	 * @param inputStream the input stream to read the line from
	 * @return the line read as string, with the line break as \n; or null if end of stream was reached
	 * @throws IOException
	 */
	public static String readLine(InputStream inputStream, String encoding) throws IOException
	{
		byte[] data = readRawLine(inputStream);
		if (data == null)
		{
			return null;
		}
		return new String(data, encoding);
	}	
	

	
    /**
     * Tries to read *up to* a certain number of bytes from a stream.
     * <p>
     * Returns an array representing the bytes read.
     * <p>
     * Does not fail if the stream ends before the requested number of bytes
     * has been read; the returned array then has exactly the size of the
     * number of bytes actually read.
     * 
     * @param in Stream to read from.
     * @param numBytes Number of bytes requested to be read.
     * @return Array containing all bytes actually read; empty if no bytes
     * were left in the stream.
     * @exception IOException thrown by the <code>read</code> method
     *  of the <code>InputStream</code>.
     */
    public static byte[] tryRead( InputStream in, int numBytes )
        throws IOException
    {
        // numBytes 0 returns an empty array without reading; a negative value throws
        // NegativeArraySizeException.
        byte[] b = new byte[numBytes];
        int i = 0; // bytes read so far
        while( i<numBytes )
        {
            // read may return fewer bytes than asked, so the loop continues until numBytes are
            // read or the stream ends.
            int read = in.read( b, 0 + i, numBytes - i );
            if( read < 0 ) 
            {
                // no more bytes to read
                break; // EXIT LOOP
            }
            i += read; // add to total so far
        } // end while      
        // For example, asking for 10 when 6 remain returns a 6-byte copy.
        if( i != b.length )
        {   
            // fewer bytes were available than requested


            byte[] ab = new byte[i]; // new array of right-size
            System.arraycopy( b, 0, ab, 0, i ); // copy read bytes
            b = ab; // replace old array with right-size array
        } // end if
            
        return b;
    } // tryRead
}

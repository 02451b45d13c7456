/*
 * Shared static helpers for the HDA text form. encode and decode escape line breaks, backslashes
 * and '@', so each value fits on one line and never begins with '@' the way a section marker does.
 * determineFormat and readIdcContentLength inspect the head of an InputStream, the first to tell
 * HDA from plain content and the second to read an IDCFILE length prefix.
 */
package oracle.stellent.ridc.model.serialize;

import java.io.IOException;
import java.io.InputStream;

import oracle.stellent.ridc.common.util.StreamUtil;

public abstract class HdaSerializerUtils
{
    /**
     * Prefixes compared by determineFormat; both are five ASCII characters, so a probe sized to
     * BEGIN_HDA covers either one.
     */
    public static final String BEGIN_HDA="<?hda";
    public static final String BEGIN_HDA_NO_HEADER="@Prop";

    //////////////////////////////////////////////////////////////////////
    //
    // Decode - decodes the encoded strings using the following
    //          rules:
    //
    //         \n or \r  - converted to real newline or carriage return
    //         an encoded \\ (backslash) is converted to single backslash
    //         an encoded \@ is converted to a plain "@"
    //
    ///////////////////////////////////////////////////////////////////////
    public static String decode(String tmp)
    {
        int position = 0;
        int strLength = tmp.length();

        if(strLength == 0)
            return "";

        // Without a backslash there is nothing to unescape, so the input is returned as is.
        if(tmp.indexOf('\\') == -1)
            return tmp;

        StringBuffer strBuffer = new StringBuffer(strLength);

        while (position < strLength)
        {
            char curChar = tmp.charAt(position);
            position++;
            // A backslash in the last position has nothing after it and is kept as a literal.
            if(position < strLength)
            {
                if(curChar == '\\')
                {
                    char tmpChar = tmp.charAt(position);
                    if(tmpChar == '\\')
                    {
                        position++;
                        strBuffer.append('\\');
                        continue;
                    }
                    // For example, a, backslash, n, b decodes to a, newline, b.
                    if(tmpChar == 'n' || tmpChar == 'r')
                    {
                        position++;
                        strBuffer.append(tmpChar == 'n' ? '\n' : '\r');
                        continue;
                    }
                    // For an escaped '@' only the backslash is dropped, and the '@' is appended on
                    // the next pass; any other escaped character keeps its backslash.
                    if(tmpChar == '@')
                    {
                        continue;
                    }
                }
            }

            strBuffer.append(curChar);
        }
        return new String(strBuffer);
    }

    public static String encode(String tmp)
    {
        int strLength = 0;
        boolean encoded = false;

        // A first pass looks for any of the four special characters; without one, the input is
        // returned unchanged.
        for (int i = 0; (i < tmp.length()) && encoded == false; i++)
        {
            char tmpc = tmp.charAt(i);
            if(tmpc == '\n' || tmpc == '\r' || tmpc == '\\' || tmpc == '@')
            {
                encoded = true;
            }
        }

        if(encoded == false)
            return tmp;

        strLength = tmp.length();

        StringBuffer strBuffer = new StringBuffer(strLength);

        for (int i = 0; i < strLength; i++)
        {
            char tmpc = tmp.charAt(i);
            // Line breaks become backslash-n or backslash-r, and '@' or a backslash gains a
            // leading backslash, so 'x@y' becomes 'x\@y', which decode turns back into 'x@y'.
            if(tmpc == '\n' || tmpc == '\r')
            {
                strBuffer.append('\\');
                tmpc = tmpc != '\n' ? 'r' : 'n';
            }
            else
            if(tmpc == '@' || tmpc == '\\')
                strBuffer.append('\\');
            strBuffer.append(tmpc);
        }

        return new String(strBuffer);
    }
    
    public static FormatType determineFormat(InputStream inStream, String encoding) throws IOException
    {
        FormatType formatType = FormatType.UNKNOWN_TYPE;
        int maxLength = BEGIN_HDA.getBytes(encoding).length;
        
        // Marking first lets the reset in the finally block return the stream to its start
        // whatever the result, so the stream must support mark and reset.
        inStream.mark(maxLength);
        try
        {
            byte[] bytes = StreamUtil.tryRead(inStream, maxLength);
            // Fewer bytes than the prefix length is too short for HDA, so the input is treated as
            // plain content.
            if(bytes.length != maxLength)
                formatType = FormatType.STREAM_TYPE;
            else
            {
                String headerString = new String(bytes, encoding);
                if(BEGIN_HDA.equals(headerString) ||
                   BEGIN_HDA_NO_HEADER.equals(headerString))
                    formatType = FormatType.HDA_TYPE;
                else
                    formatType = FormatType.STREAM_TYPE; // Basic document content. 
            }
        }
        finally
        {
            inStream.reset();
        }
        return formatType;
    }
    
    public static long readIdcContentLength(InputStream in) throws IOException
    {
        // Probes up to 24 bytes, decoded with the platform default charset.
        int maxLength = 24;
        long contentLength = -1;
        in.mark(maxLength);
        byte[] bytes = StreamUtil.tryRead(in, maxLength);
        // Empty input yields 0.
        if (bytes.length == 0)
            contentLength = 0;
        else
        {
            String buffer = new String(bytes);
            int idx = buffer.indexOf("IDCFILE");
            // Without 'IDCFILE' the stream is reset and the result stays -1.
            if (idx == -1)
            {
                in.reset();
            }
            else
            {
                // The text between the seven-character marker and the final byte read is trimmed
                // and parsed. The probed bytes stay consumed, and a parse failure leaves -1.
                String value = buffer.substring(idx + 7, buffer.length() - 1).trim();
                try
                {
                    contentLength = Long.parseLong(value);
                }
                catch (NumberFormatException ignore){}
            }
        }
            
        return contentLength;
    }

    /**
     * UNKNOWN_TYPE is only the starting value in determineFormat before a probe decides.
     */
    public static enum FormatType
    {
        UNKNOWN_TYPE, HDA_TYPE, STREAM_TYPE
    }
}

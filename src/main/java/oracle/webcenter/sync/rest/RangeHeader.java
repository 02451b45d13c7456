/*
 * Models an HTTP byte Range header of the form bytes=first-last, where a last position of -1 means
 * the range runs to the end. It can be built from positions or parsed from header text, and
 * toString writes the header form back, leaving off a negative last position.
 */
package oracle.webcenter.sync.rest;

import java.text.ParseException;

import org.apache.commons.lang.math.NumberUtils;

public final class RangeHeader
{
    public static final String RANGE = "Range";

    private static final String PREFIX = "bytes=";
    private final long firstBytePos;
    private final long lastBytePos;

    public RangeHeader(long firstBytePos)
    {
        this(firstBytePos, -1);
    }

    public RangeHeader(long firstBytePos, long lastBytePos)
    {
        if (firstBytePos < 0 || lastBytePos < -1)
            throw new IllegalArgumentException();

        if (lastBytePos != -1 && lastBytePos < firstBytePos)
            throw new IllegalArgumentException();

        this.firstBytePos = firstBytePos;
        this.lastBytePos = lastBytePos;
    }

    public RangeHeader(String rangeHeader)
        throws ParseException
    {
        if (!rangeHeader.startsWith(PREFIX))
            throw new ParseException(rangeHeader, 0);

        // Limit -1 keeps trailing empty strings, so "bytes=5-" splits into "5" and "" rather than
        // a single part.
        String[] parts = rangeHeader.substring(PREFIX.length()).split("-", -1); //$NON-NLS-1$
        if (parts.length != 2 ||
            (parts[0].isEmpty() && parts[1].isEmpty()))
        {
            throw new ParseException(rangeHeader, PREFIX.length());
        }
        // NumberUtils.toLong gives 0 for empty or non-numeric text and -1 is the fallback for the
        // end, so "bytes=-500" becomes 0 to 500 and "bytes=5-" becomes 5 to -1.
        firstBytePos = NumberUtils.toLong(parts[0]);
        lastBytePos = NumberUtils.toLong(parts[1], -1);
    }

    public long getFirstBytePos()
    {
        return firstBytePos;
    }

    public long getLastBytePos()
    {
        return lastBytePos;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder(PREFIX);
        sb.append(firstBytePos).append("-");
        if (lastBytePos >= 0)
            sb.append(lastBytePos);
        return sb.toString();
    }
}

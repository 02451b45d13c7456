package oracle.stellent.ridc.common.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads at most maxLength bytes of the wrapped stream and then reports end of stream, so a reader
 * stops at the end of one response on a socket that stays open. A maxLength of zero or less means
 * the length is unknown, as in HdaProtocol, and nothing is limited.
 */
public class LengthLimitedInputStream extends FilterInputStream
{
  private final boolean m_limited;
  private long m_remaining;

  public LengthLimitedInputStream(InputStream in, long maxLength)
  {
    super(in);
    m_limited = maxLength > 0;
    m_remaining = maxLength;
  }

  @Override
  public int read() throws IOException
  {
    if (!m_limited)
    {
      return in.read();
    }
    if (m_remaining <= 0)
    {
      return -1;
    }
    int b = in.read();
    if (b >= 0)
    {
      m_remaining--;
    }
    return b;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException
  {
    if (!m_limited)
    {
      return in.read(b, off, len);
    }
    if (m_remaining <= 0)
    {
      return -1;
    }
    int n = in.read(b, off, (int) Math.min(len, m_remaining));
    if (n > 0)
    {
      m_remaining -= n;
    }
    return n;
  }

  @Override
  public long skip(long n) throws IOException
  {
    long skipped = in.skip(m_limited ? Math.min(n, m_remaining) : n);
    m_remaining -= skipped;
    return skipped;
  }

  @Override
  public int available() throws IOException
  {
    int available = in.available();
    return m_limited ? (int) Math.min(available, m_remaining) : available;
  }

  /**
   * A reset could move back over bytes already counted against the limit.
   */
  @Override
  public boolean markSupported()
  {
    return false;
  }
}

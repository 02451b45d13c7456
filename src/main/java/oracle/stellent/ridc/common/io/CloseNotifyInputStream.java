package oracle.stellent.ridc.common.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs a close method once the wrapped stream is closed; the client uses it to give the
 * connection back to its pool when the response body is closed.
 */
public class CloseNotifyInputStream extends FilterInputStream
{
  /**
   * Called after the wrapped stream is closed.
   */
  public interface CloseMethod
  {
    void close() throws IOException;
  }

  private final CloseMethod m_closeMethod;
  private boolean m_closed = false;

  public CloseNotifyInputStream(InputStream in, CloseMethod closeMethod)
  {
    super(in);
    m_closeMethod = closeMethod;
  }

  public InputStream getWrappedStream()
  {
    return in;
  }

  /**
   * Only the first close notifies, so a connection is not released twice when both the reader
   * and the response close the stream.
   */
  @Override
  public void close() throws IOException
  {
    if (m_closed)
    {
      return;
    }
    m_closed = true;
    try
    {
      if (in != null)
      {
        in.close();
      }
    }
    finally
    {
      m_closeMethod.close();
    }
  }
}

package oracle.stellent.ridc.common.util;

import java.io.IOException;
import java.io.StringWriter;

import oracle.stellent.ridc.IdcClientConfig;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.auth.Credentials;
import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.LogFactory;
import oracle.stellent.ridc.common.log.Timer;
import oracle.stellent.ridc.common.log.TimerProvider;
import oracle.stellent.ridc.common.log.simple.SimpleTimerProvider;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.impl.DataFactoryImpl;
import oracle.stellent.ridc.model.serialize.HdaBinderSerializer;
import oracle.stellent.ridc.protocol.ServiceRequest;

/**
 * Log of one service call: an id that tags every trace line of the call, and a timer from start
 * to stop. Start, stop and the response binder are logged at TRACE, failures at DEBUG.
 */
public class ServiceLog
{
  private static final ILog s_log = LogFactory.getLog(ServiceLog.class);

  /**
   * Chosen once, on first use; see useAdfTimer.
   */
  private static volatile TimerProvider s_timerProvider;

  private final String m_logId;
  private final String m_description;
  private final Timer m_timer;

  public ServiceLog(IdcClientConfig config, ServiceRequest request, DataBinder binder)
  {
    m_logId = toId(System.nanoTime());
    String service = (binder != null) ? binder.getLocal("IdcService") : null;
    String user = null;
    IdcContext context = (request != null) ? request.getUserContext() : null;
    if (context != null && context.getCredentials() != null)
    {
      Credentials credentials = context.getCredentials();
      user = credentials.getLogId();
    }
    // e.g. "GET_FILE as user1 at http://host/cs/idcplg"
    m_description = String.format("%s as %s at %s", service, user, config.getConnectionString());
    m_timer = getTimerProvider().createTimer("oracle/stellent/ridc", service, m_description);
  }

  /**
   * A short id made from a nanosecond clock value, in base 36, e.g. 123456789 gives "21i3v9".
   */
  public static String toId(long nanoTime)
  {
    return Long.toString(nanoTime & Long.MAX_VALUE, Character.MAX_RADIX);
  }

  /**
   * The ADF timer when its library is present, otherwise the simple timer.
   */
  public static TimerProvider getTimerProvider()
  {
    if (s_timerProvider == null)
    {
      s_timerProvider = useAdfTimer();
    }
    return s_timerProvider;
  }

  /**
   * The ADF provider is loaded by name, so this library does not need ADF to build or run. Its
   * constructor throws when the ADF timer cannot be used.
   */
  private static TimerProvider useAdfTimer()
  {
    try
    {
      return (TimerProvider) Class.forName("oracle.stellent.ridc.common.log.adf.AdfTimerProvider")
        .getConstructor().newInstance();
    }
    catch (Throwable t)
    {
      return new SimpleTimerProvider();
    }
  }

  public String getLogId()
  {
    return m_logId;
  }

  public void logStart()
  {
    if (s_log.isLogEnabled(ILog.Level.TRACE))
    {
      s_log.log(String.format("[>>]%s start %s", m_logId, m_description), ILog.Level.TRACE);
    }
    m_timer.start();
  }

  public void logStop()
  {
    m_timer.stop();
    if (s_log.isLogEnabled(ILog.Level.TRACE))
    {
      s_log.log(String.format("[<<]%s %s", m_logId, m_timer.getElapsedTimeString()), ILog.Level.TRACE);
    }
  }

  public void logCleanup()
  {
    m_timer.cleanup();
  }

  /**
   * Writes the whole binder as HDA text, so it is only built when TRACE is on.
   */
  public void logResponseBinder(DataBinder binder)
  {
    if (binder != null && s_log.isLogEnabled(ILog.Level.TRACE))
    {
      StringWriter writer = new StringWriter();
      try
      {
        new HdaBinderSerializer("UTF-8", new DataFactoryImpl()).serializeBinder(writer, binder);
      }
      catch (IOException e)
      {
        writer.write(e.toString());
      }
      s_log.log(String.format("[<-]%s [RESPONSE BINDER]\n%s", m_logId, writer), ILog.Level.TRACE);
    }
  }

  public void logExceptionResponse(String msg)
  {
    s_log.log(String.format("[<-]%s [EXCEPTION] %s: %s", m_logId, m_description, msg), ILog.Level.DEBUG);
  }
}

package oracle.stellent.ridc.common.log.simple;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Date;

import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.impl.BaseLogSupport;

/**
 * This class provides logging capability that writes to stdout
 */
public class SimpleLog extends BaseLogSupport
{
  protected String m_category;
  protected String m_categoryName;


  /**
   * Creates a new instance of SimpleLog.
   * @param categoryName  String category to log
   */
  public SimpleLog(String categoryName)
  {
    // m_category keeps the full name; only m_categoryName is shortened.
    m_category = categoryName;
    m_categoryName = categoryName;
    // Only the text after the last dot is printed; e.g. "a.b.Foo" gives "Foo", and a name without
    // dots is kept whole.
    int lastDot = m_category.lastIndexOf('.');
    if (-1 != lastDot)
    {
      m_categoryName = m_category.substring(lastDot + 1);
    }
  }

  /* (non-Javadoc)
   * @see oracle.stellent.ridc.common.log.ILog#log(java.lang.String, oracle.stellent.ridc.common.log.ILog.Level)
   */
  public void log(String msg, Level level)
  {
    log(msg, null, level);
  }

  /* (non-Javadoc)
   * @see oracle.stellent.ridc.common.log.ILog#log(java.lang.String, java.lang.Throwable, oracle.stellent.ridc.common.log.ILog.Level)
   */
  public void log(String msg, Throwable exception, Level level)
  {
    // No level filtering: every call is formatted and written.
    String message = formatMessage(msg, exception, level);
    outputMessage(level, message);
  }

  /**
   * Send the message to some output device or log, default is stdout
   * @param level the level of the logged message
   * @param message the text of the message to log
   */
  protected void outputMessage(Level level, String message)
  {
    // Subclasses override this to send output somewhere other than stdout.
    System.out.println(message);
  }


  /**
   * Format the message before logging it to the output device
   * @param msg the text of the message
   * @param exception an exception object associated with the message, if any
   * @param level the logging level for the message
   * @return The formatted message as a String
   */
  protected String formatMessage(String msg, Throwable exception, Level level)
  {
    StringBuilder retString = new StringBuilder();
    // E.g. "[<date>] [main] Foo (INFO): text", with the date in the default locale's format.
    retString.append(String.format("[%s] [%s] %s (%s): %s",  DateFormat.getDateTimeInstance().format(new Date()), Thread.currentThread().getName(), m_categoryName, level.name(), msg));
    if (null != exception)
    {
      // Uses "\r\n" on every platform; the stack trace below uses the platform line separator.
      retString.append("\r\n" );
      retString.append(String.format("[%s] [%s] %s (%s): %s",  DateFormat.getDateTimeInstance().format(new Date()), Thread.currentThread().getName(),  m_categoryName, level.name(), exception.getMessage()));
      retString.append("\r\n");
      StringWriter out = new StringWriter();
      exception.printStackTrace(new PrintWriter(out));
      retString.append(out.toString());
    }
    return retString.toString();
  }

  /* (non-Javadoc)
   * @see oracle.stellent.ridc.common.log.ILog#isLogEnabled(oracle.stellent.ridc.common.log.ILog.Level)
   * All levels are enabled
   */
  public boolean isLogEnabled(Level level)
  {
    return true;
  }
}

package oracle.stellent.ridc.common.log;

import oracle.stellent.ridc.common.log.jdk.JDKProvider;

/**
 * Entry point for getting a log. JDK logging is used until another provider is set; logs already
 * handed out keep the provider they came from.
 */
public final class LogFactory
{
  private static volatile ILogProvider s_provider = new JDKProvider();

  private LogFactory()
  {
  }

  /**
   * The log category is the class name.
   */
  public static ILog getLog(Class<?> c)
  {
    return s_provider.getLog(c.getName());
  }

  public static void setLogProvider(ILogProvider provider)
  {
    s_provider = provider;
  }
}

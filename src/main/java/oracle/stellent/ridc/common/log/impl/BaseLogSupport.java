/*
 * Gives ILog implementations their LocaleMessage overloads by turning each message into a String
 * and delegating to the String overloads, which the subclasses supply.
 */
package oracle.stellent.ridc.common.log.impl;

import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.i18n.locale.LocaleMessage;

public abstract class BaseLogSupport implements ILog
{
  /* (non-Javadoc)
   * @see oracle.stellent.ridc.common.log.ILog#log(oracle.stellent.ridc.i18n.locale.LocaleMessage, oracle.stellent.ridc.common.log.ILog.Level)
   */
  @Override
  public void log(LocaleMessage msg, Level level)
  {
     // A null msg throws NullPointerException here, before any subclass sees it.
     log(msg.toString(), level);
  }

  /* (non-Javadoc)
   * @see oracle.stellent.ridc.common.log.ILog#log(oracle.stellent.ridc.i18n.locale.LocaleMessage, java.lang.Throwable, oracle.stellent.ridc.common.log.ILog.Level)
   */
  @Override
  public void log(LocaleMessage msg, Throwable exception, Level level)
  {
    log(msg.toString(), exception, level);
  }
}

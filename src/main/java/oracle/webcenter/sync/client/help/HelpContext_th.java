/*
 * Loaded by ResourceBundle.getBundle for th locales, overriding the root HelpContext entry with a
 * Thai help context value.
 */
package oracle.webcenter.sync.client.help;

import java.util.ListResourceBundle;

public class HelpContext_th
  extends ListResourceBundle
{
  private static final Object[][] contents = new Object[][]
    {
      new Object[] { HelpContextIds.CONTEXT, "ctx=cloud_th" }
    };
  
  protected Object[][] getContents()
  {
    return contents;
  }
}

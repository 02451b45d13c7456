/*
 * Loaded by ResourceBundle.getBundle for sv locales, overriding the root HelpContext entry with a
 * Swedish help context value.
 */
package oracle.webcenter.sync.client.help;

import java.util.ListResourceBundle;

public class HelpContext_sv
  extends ListResourceBundle
{
  private static final Object[][] contents = new Object[][]
    {
      new Object[] { HelpContextIds.CONTEXT, "ctx=cloud_sv" }
    };
  
  protected Object[][] getContents()
  {
    return contents;
  }
}

/*
 * Loaded by ResourceBundle.getBundle for ro locales, overriding the root HelpContext entry with a
 * Romanian help context value.
 */
package oracle.webcenter.sync.client.help;

import java.util.ListResourceBundle;

public class HelpContext_ro
  extends ListResourceBundle
{
  private static final Object[][] contents = new Object[][]
    {
      new Object[] { HelpContextIds.CONTEXT, "ctx=cloud_ro" }
    };
  
  protected Object[][] getContents()
  {
    return contents;
  }
}

/*
 * Loaded by ResourceBundle.getBundle for hu locales, overriding the root HelpContext entry with a
 * Hungarian help context value.
 */
package oracle.webcenter.sync.client.help;

import java.util.ListResourceBundle;

public class HelpContext_hu
  extends ListResourceBundle
{
  private static final Object[][] contents = new Object[][]
    {
      new Object[] { HelpContextIds.CONTEXT, "ctx=cloud_hu" }
    };
  
  protected Object[][] getContents()
  {
    return contents;
  }
}

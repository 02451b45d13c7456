/*
 * Loaded by ResourceBundle.getBundle for ru locales, overriding the root HelpContext entry with a
 * Russian help context value.
 */
package oracle.webcenter.sync.client.help;

import java.util.ListResourceBundle;

public class HelpContext_ru
  extends ListResourceBundle
{
  private static final Object[][] contents = new Object[][]
    {
      new Object[] { HelpContextIds.CONTEXT, "ctx=cloud_ru" }
    };
  
  protected Object[][] getContents()
  {
    return contents;
  }
}

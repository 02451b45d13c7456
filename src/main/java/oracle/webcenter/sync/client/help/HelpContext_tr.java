/*
 * Loaded by ResourceBundle.getBundle for tr locales, overriding the root HelpContext entry with a
 * Turkish help context value.
 */
package oracle.webcenter.sync.client.help;

import java.util.ListResourceBundle;

public class HelpContext_tr
  extends ListResourceBundle
{
  private static final Object[][] contents = new Object[][]
    {
      new Object[] { HelpContextIds.CONTEXT, "ctx=cloud_tr" }
    };

  protected Object[][] getContents()
  {
    return contents;
  }
}

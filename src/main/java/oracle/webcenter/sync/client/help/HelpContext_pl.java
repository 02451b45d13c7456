/*
 * Loaded by ResourceBundle.getBundle for pl locales, overriding the root HelpContext entry with a
 * Polish help context value.
 */
package oracle.webcenter.sync.client.help;

import java.util.ListResourceBundle;

public class HelpContext_pl
  extends ListResourceBundle
{
  private static final Object[][] contents = new Object[][]
    {
      new Object[] { HelpContextIds.CONTEXT, "ctx=cloud_pl" }
    };

  protected Object[][] getContents()
  {
    return contents;
  }
}

/*
 * Loaded by ResourceBundle.getBundle for de locales, overriding the root HelpContext entry with a
 * German help context value.
 */
package oracle.webcenter.sync.client.help;

import java.util.ListResourceBundle;

public class HelpContext_de
  extends ListResourceBundle
{
  private static final Object[][] contents = new Object[][]
    {
      new Object[] { HelpContextIds.CONTEXT, "ctx=cloud_de" }
    };

  protected Object[][] getContents()
  {
    return contents;
  }
}

/*
 * Loaded by ResourceBundle.getBundle for es locales, overriding the root HelpContext entry with a
 * Spanish help context value.
 */
package oracle.webcenter.sync.client.help;

import java.util.ListResourceBundle;

public class HelpContext_es
  extends ListResourceBundle
{
  private static final Object[][] contents = new Object[][]
    {
      new Object[] { HelpContextIds.CONTEXT, "ctx=cloud_es" }
    };

  protected Object[][] getContents()
  {
    return contents;
  }
}

/*
 * Loaded by ResourceBundle.getBundle for it locales, overriding the root HelpContext entry with an
 * Italian help context value.
 */
package oracle.webcenter.sync.client.help;

import java.util.ListResourceBundle;

public class HelpContext_it
  extends ListResourceBundle
{
  private static final Object[][] contents = new Object[][]
    {
      new Object[] { HelpContextIds.CONTEXT, "ctx=cloud_it" }
    };

  protected Object[][] getContents()
  {
    return contents;
  }
}

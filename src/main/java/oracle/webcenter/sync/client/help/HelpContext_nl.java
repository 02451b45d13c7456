/*
 * Loaded by ResourceBundle.getBundle for nl locales, overriding the root HelpContext entry with a
 * Dutch help context value.
 */
package oracle.webcenter.sync.client.help;

import java.util.ListResourceBundle;

public class HelpContext_nl
  extends ListResourceBundle
{
  private static final Object[][] contents = new Object[][]
    {
      new Object[] { HelpContextIds.CONTEXT, "ctx=cloud_nl" }
    };

  protected Object[][] getContents()
  {
    return contents;
  }
}

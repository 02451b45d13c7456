/*
 * Loaded by ResourceBundle.getBundle for fi locales, overriding the root HelpContext entry with a
 * Finnish help context value.
 */
package oracle.webcenter.sync.client.help;

import java.util.ListResourceBundle;

public class HelpContext_fi
  extends ListResourceBundle
{
  private static final Object[][] contents = new Object[][]
    {
      new Object[] { HelpContextIds.CONTEXT, "ctx=cloud_fi" }
    };

  protected Object[][] getContents()
  {
    return contents;
  }
}

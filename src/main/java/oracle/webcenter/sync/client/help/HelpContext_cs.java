/*
 * Loaded by ResourceBundle.getBundle for cs locales, overriding the root HelpContext entry with a
 * Czech help context value.
 */
package oracle.webcenter.sync.client.help;

import java.util.ListResourceBundle;

public class HelpContext_cs
  extends ListResourceBundle
{
  private static final Object[][] contents = new Object[][]
    {
      new Object[] { HelpContextIds.CONTEXT, "ctx=cloud_cs" }
    };

  protected Object[][] getContents()
  {
    return contents;
  }
}

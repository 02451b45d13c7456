/*
 * Loaded by ResourceBundle.getBundle for ko locales, overriding the root HelpContext entry with a
 * Korean help context value.
 */
package oracle.webcenter.sync.client.help;

import java.util.ListResourceBundle;

public class HelpContext_ko
  extends ListResourceBundle
{
  private static final Object[][] contents = new Object[][]
    {
      new Object[] { HelpContextIds.CONTEXT, "ctx=cloud_ko" }
    };

  protected Object[][] getContents()
  {
    return contents;
  }
}

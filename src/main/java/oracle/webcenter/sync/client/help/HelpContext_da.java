/*
 * Loaded by ResourceBundle.getBundle for da locales, overriding the root HelpContext entry with a
 * Danish help context value.
 */
package oracle.webcenter.sync.client.help;

import java.util.ListResourceBundle;

public class HelpContext_da
  extends ListResourceBundle
{
  private static final Object[][] contents = new Object[][]
    {
      new Object[] { HelpContextIds.CONTEXT, "ctx=cloud_da" }
    };

  @Override
  protected Object[][] getContents()
  {
    return contents;
  }
}

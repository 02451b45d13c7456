/*
 * Loaded by ResourceBundle.getBundle for ja locales, overriding the root HelpContext entry with a
 * Japanese help context value.
 */
package oracle.webcenter.sync.client.help;

import java.util.ListResourceBundle;

public class HelpContext_ja
  extends ListResourceBundle
{
  private static final Object[][] contents = new Object[][]
    {
      new Object[] { HelpContextIds.CONTEXT, "ctx=cloud_ja" }
    };

  protected Object[][] getContents()
  {
    return contents;
  }
}

/*
 * Loaded by ResourceBundle.getBundle for pt locales other than pt_BR, which has its own bundle,
 * supplying the Portuguese value.
 */
package oracle.webcenter.sync.client.help;

import java.util.ListResourceBundle;

public class HelpContext_pt
  extends ListResourceBundle
{
  private static final Object[][] contents = new Object[][]
    {
      new Object[] { HelpContextIds.CONTEXT, "ctx=cloud_pt" }
    };

  protected Object[][] getContents()
  {
    return contents;
  }
}

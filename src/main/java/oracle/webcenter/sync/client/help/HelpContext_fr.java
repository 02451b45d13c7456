/*
 * Loaded by ResourceBundle.getBundle for fr locales other than fr_CA, which has its own bundle,
 * supplying the French context value.
 */
package oracle.webcenter.sync.client.help;

import java.util.ListResourceBundle;

public class HelpContext_fr
  extends ListResourceBundle
{
  private static final Object[][] contents = new Object[][]
    {
      new Object[] { HelpContextIds.CONTEXT, "ctx=cloud_fr" }
    };

  protected Object[][] getContents()
  {
    return contents;
  }
}

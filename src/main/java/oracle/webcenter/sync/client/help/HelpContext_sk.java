/*
 * Loaded by ResourceBundle.getBundle for sk locales, overriding the root HelpContext entry with a
 * Slovak help context value.
 */
package oracle.webcenter.sync.client.help;

import java.util.ListResourceBundle;

public class HelpContext_sk
  extends ListResourceBundle
{
  private static final Object[][] contents = new Object[][]
    {
      new Object[] { HelpContextIds.CONTEXT, "ctx=cloud_sk" }
    };
  
  protected Object[][] getContents()
  {
    return contents;
  }
}

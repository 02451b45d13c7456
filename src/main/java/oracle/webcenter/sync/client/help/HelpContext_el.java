/*
 * Loaded by ResourceBundle.getBundle for el locales, overriding the root HelpContext entry with a
 * Greek help context value.
 */
package oracle.webcenter.sync.client.help;

import java.util.ListResourceBundle;

public class HelpContext_el
  extends ListResourceBundle
{
  private static final Object[][] contents = new Object[][]
    {
      new Object[] { HelpContextIds.CONTEXT, "ctx=cloud_el" }
    };
  
  protected Object[][] getContents()
  {
    return contents;
  }
}

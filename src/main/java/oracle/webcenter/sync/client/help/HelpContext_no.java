/*
 * Loaded for no locales; HelpContext_nb returns this same value, so both Norwegian codes share one
 * help context.
 */
package oracle.webcenter.sync.client.help;

import java.util.ListResourceBundle;

public class HelpContext_no
  extends ListResourceBundle
{
  private static final Object[][] contents = new Object[][]
    {
      new Object[] { HelpContextIds.CONTEXT, "ctx=cloud_no" }
    };
  
  protected Object[][] getContents()
  {
    return contents;
  }
}

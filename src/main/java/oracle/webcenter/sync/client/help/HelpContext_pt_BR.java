/*
 * Loaded for the pt_BR locale ahead of HelpContext_pt, so Brazilian Portuguese gets its own
 * context value instead of Portuguese.
 */
package oracle.webcenter.sync.client.help;

import java.util.ListResourceBundle;

public class HelpContext_pt_BR
  extends ListResourceBundle
{
  private static final Object[][] contents = new Object[][]
    {
      new Object[] { HelpContextIds.CONTEXT, "ctx=cloud_pt_BR" }
    };
  
  protected Object[][] getContents()
  {
    return contents;
  }
}

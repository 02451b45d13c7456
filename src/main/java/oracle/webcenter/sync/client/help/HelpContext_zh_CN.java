/*
 * Loaded for the zh_CN locale; HelpContext_zh_SG and HelpContext_zh_Hans_SG return this same
 * context value for Singapore locales.
 */
package oracle.webcenter.sync.client.help;

import java.util.ListResourceBundle;

public class HelpContext_zh_CN
  extends ListResourceBundle
{
  private static final Object[][] contents = new Object[][]
    {
      new Object[] { HelpContextIds.CONTEXT, "ctx=cloud_zh_CN" }
    };
  
  protected Object[][] getContents()
  {
    return contents;
  }
}

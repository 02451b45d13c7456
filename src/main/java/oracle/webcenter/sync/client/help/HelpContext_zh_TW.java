/*
 * Loaded for the zh_TW locale; the Hong Kong and Macau bundles, with or without script, reuse this
 * context value.
 */
package oracle.webcenter.sync.client.help;

import java.util.ListResourceBundle;

public class HelpContext_zh_TW
  extends ListResourceBundle
{
  private static final Object[][] contents = new Object[][]
    {
      new Object[] { HelpContextIds.CONTEXT, "ctx=cloud_zh_TW" }
    };

  protected Object[][] getContents()
  {
    return contents;
  }
}

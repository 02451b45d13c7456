/*
 * Loaded for the zh_MO locale; returns the same context value as HelpContext_zh_TW, shared across
 * the traditional Chinese bundles.
 */
package oracle.webcenter.sync.client.help;

import java.util.ListResourceBundle;

public class HelpContext_zh_MO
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

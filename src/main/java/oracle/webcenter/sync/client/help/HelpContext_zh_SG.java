/*
 * Loaded for the zh_SG locale; returns the same context value as HelpContext_zh_CN, shared with
 * the simplified Chinese bundles.
 */
package oracle.webcenter.sync.client.help;

import java.util.ListResourceBundle;

public class HelpContext_zh_SG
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

/*
 * Loaded for Chinese locales with Hans script in Singapore; returns the same context value as
 * HelpContext_zh_CN.
 */
package oracle.webcenter.sync.client.help;

import java.util.ListResourceBundle;

public class HelpContext_zh_Hans_SG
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

/*
 * Loaded for Chinese locales with Hant script in Hong Kong; returns the same context value as
 * HelpContext_zh_TW.
 */
package oracle.webcenter.sync.client.help;

import java.util.ListResourceBundle;

public class HelpContext_zh_Hant_HK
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

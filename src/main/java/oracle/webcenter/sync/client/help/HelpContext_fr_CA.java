/*
 * Loaded for the fr_CA locale ahead of HelpContext_fr, so Canadian French gets its own context
 * value instead of the French one.
 */
package oracle.webcenter.sync.client.help;

import java.util.ListResourceBundle;

public class HelpContext_fr_CA
  extends ListResourceBundle
{
  private static final Object[][] contents = new Object[][]
    {
      new Object[] { HelpContextIds.CONTEXT, "ctx=cloud_fr_CA" }
    };
  
  protected Object[][] getContents()
  {
    return contents;
  }
}

/*
 * Root bundle of the HelpContext family: maps the context key to the value used when no
 * locale-specific bundle supplies it.
 */
package oracle.webcenter.sync.client.help;

import java.util.ListResourceBundle;

public class HelpContext
  extends ListResourceBundle
{
  private static final Object[][] contents = new Object[][]
    {
      new Object[] { HelpContextIds.CONTEXT, "ctx=cloud_en" }
    };

  protected Object[][] getContents()
  {
    return contents;
  }
}

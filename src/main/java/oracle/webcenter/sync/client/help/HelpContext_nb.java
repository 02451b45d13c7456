/*
 * Loaded for nb (Norwegian Bokmål) locales; returns the same context value as HelpContext_no.
 */
package oracle.webcenter.sync.client.help;

import java.util.ListResourceBundle;

public class HelpContext_nb
 extends ListResourceBundle {

  private static final Object[][] contents =
    new Object[][] {
      new Object[] { HelpContextIds.CONTEXT, "ctx=cloud_no" }
    };

  protected Object[][] getContents() {
    return contents;
  }
}

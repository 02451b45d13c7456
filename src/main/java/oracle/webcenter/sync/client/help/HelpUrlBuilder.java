/*
 * Builds a help lookup URL from a platform and a locale. setId takes the id fragment from a fixed
 * map, setLocale resolves the context fragment through the HelpContext bundle family, and getUrl
 * joins base, context and id in that order. Both setters must run before getUrl, which otherwise
 * throws IllegalArgumentException; either setter may be called again to change one part.
 */
package oracle.webcenter.sync.client.help;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public class HelpUrlBuilder
{
  private static final String URL_BASE =
    "http://www.oracle.com/pls/topic/lookup?";
  private static final Map<HelpType, String> ID_FRAGMENT_MAP;

  static
  {
    Map<HelpType, String> m = new HashMap();
    m.put(HelpType.Android, "&id=odcsandroid");
    m.put(HelpType.Desktop, "&id=odcsdesktop");
    m.put(HelpType.Ios,     "&id=odcsios");
    m.put(HelpType.Web,     "&id=odcswebui");
    ID_FRAGMENT_MAP = Collections.unmodifiableMap(m);
  }

  private String idFragment = null;
  private String localeFragment = null;

  public void setId(HelpType type)
  {
    validate(type, "type");
    this.idFragment = ID_FRAGMENT_MAP.get(type);
  }

  public void setLocale(Locale locale)
  {
    validate(locale, "locale");
    ResourceBundle hcb =
      ResourceBundle.getBundle(HelpContext.class.getName(), locale);
    // Resolution falls back through parent bundles to the root HelpContext, which defines this
    // key, so an unlisted locale still gets a value.
    this.localeFragment = hcb.getString(HelpContextIds.CONTEXT);
  }

  public String getUrl()
  {
    validate(this.idFragment, "id");
    validate(this.localeFragment, "locale");
    // For example, Desktop with Locale.GERMAN gives the base URL followed by
    // "ctx=cloud_de&id=odcsdesktop".
    String url = URL_BASE + localeFragment + idFragment;
    return url;
  }

  private void validate(Object val, String propName)
  {
    if (val == null)
    {
      throw new IllegalArgumentException(propName + " cannot be null");
    }
  }
}

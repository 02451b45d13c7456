/*
 * Keeps request settings as string name/value pairs and reads them back as typed values, falling
 * back to a caller-given default when a value is absent or does not parse. The connect and read
 * timeouts are two such properties, stored under fixed names with a default of 60000.
 */
package oracle.stellent.ridc;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class IdcRequestConfig
{
  public static final String PROP_CONNECT_TIMEOUT = "connectTimeout";
  public static final String PROP_READ_TIMEOUT = "readTimeout";
  private Map<String, String> m_properties = new HashMap();

  public void setProperties(Map<String, String> properties)
  {
    // Replaces the backing map with the caller's own map instead of copying it, so later
    // setProperty calls write into that map.
    this.m_properties = properties;
  }

  public Collection<String> getPropertyNames() {
    return this.m_properties.keySet();
  }

  public void setProperty(String name, String value) {
    this.m_properties.put(name, value);
  }

  public String getProperty(String name) {
    return this.m_properties.get(name);
  }

  public int getConnectTimeout()
  {
    return getIntProperty("connectTimeout", 60000);
  }

  public void setConnectTimeout(int connectTimeout) {
    setProperty("connectTimeout", String.valueOf(connectTimeout));
  }

  public int getReadTimeout() {
    return getIntProperty("readTimeout", 60000);
  }

  public void setReadTimeout(int readTimeout) {
    setProperty("readTimeout", String.valueOf(readTimeout));
  }

  protected String getStringProperty(String name, String defaultValue)
  {
    String value = getProperty(name);

    return value != null ? value : defaultValue;
  }

  protected int getIntProperty(String name, int defaultValue)
  {
    String value = getProperty(name);

    // A missing or unparsable value yields the default, so a readTimeout of "abc" or "1.5" makes
    // getReadTimeout return 60000.
    if (value != null) {
      try
      {
        return Integer.parseInt(value);
      } catch (NumberFormatException ex) {
        return defaultValue;
      }
    }

    return defaultValue;
  }

  protected long getLongProperty(String name, long defaultValue)
  {
    String value = getProperty(name);

    if (value != null) {
      try
      {
        return Long.parseLong(value);
      } catch (NumberFormatException ex) {
        return defaultValue;
      }
    }

    return defaultValue;
  }

  protected boolean getBooleanProperty(String name, boolean defaultValue)
  {
    String value = getProperty(name);

    if (value != null) {
      // Once a value is present, only a case-insensitive "true" counts as true, so "yes" or "1"
      // reads as false rather than as the default.
      return "true".equalsIgnoreCase(value);
    }

    return defaultValue;
  }
}

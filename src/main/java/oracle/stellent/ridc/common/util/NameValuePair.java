package oracle.stellent.ridc.common.util;

/**
 * A name and its value, e.g. a request parameter or, through RIDCHttpHeaderImpl, a header.
 */
public class NameValuePair
{
  private final String m_name;
  private final String m_value;

  public NameValuePair(String name, String value)
  {
    m_name = name;
    m_value = value;
  }

  public String getName()
  {
    return m_name;
  }

  public String getValue()
  {
    return m_value;
  }
}

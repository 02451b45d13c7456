/*
 * Models one HTTP cookie, built either field by field or by parsing a header-style string such as
 * "name=value; Path=/; Secure". Parsing fills the name, value, domain, path and secure flag, and
 * every field also has a plain setter. toString writes back only the name, value and path.
 */
package oracle.stellent.ridc;

public class RIDCCookie
{
  private String m_domain = null;
  private String m_name = null;
  private String m_value = null;
  private String m_path = null;
  private int m_maxAge = -1;
  private boolean m_secure = false;
  private String m_comment = null;

  public RIDCCookie(String cookieString) {
    // The string is split on semicolons followed by optional whitespace; the first piece is the
    // name/value pair and the rest are attributes. Expires and unrecognised attributes such as
    // Max-Age or HttpOnly are ignored, so maxAge stays -1.
    String[] args = cookieString.split(";\\s*");
    String mainSet = args[0];

    for (int i = 1; i < args.length; i++) {
      if ("secure".equalsIgnoreCase(args[i])) {
        setSecure(true);
      }
      else if (args[i].indexOf('=') > 0) {
        String[] vals = args[i].split("=", 2);

        if ("expires".equalsIgnoreCase(vals[0])) {
          // expires is ignored
        }
        else if ("domain".equalsIgnoreCase(vals[0])) {
          setDomain(vals[1]);
        }
        else if ("path".equalsIgnoreCase(vals[0])) {
          setPath(vals[1]);
        }
      }
    }

    // Splitting at the first equals sign keeps any later ones in the value, so "a=b=c" gives name
    // a and value b=c; a piece with no equals sign, or one that starts with it, leaves name and
    // value null.
    if (mainSet.indexOf("=") > 0) {
      String[] vals = mainSet.split("=", 2);
      setName(vals[0]);
      setValue(vals[1]);
    }
  }

  public RIDCCookie(String name, String value) {
    this.m_name = name;
    this.m_value = value;
    this.m_domain = "";
    this.m_path = "/";
  }

  public RIDCCookie(String domain, String name, String value, String path, int maxAge, boolean secure)
  {
    this.m_domain = domain;
    this.m_name = name;
    this.m_value = value;
    this.m_path = path;
    this.m_maxAge = maxAge;
    this.m_secure = secure;
  }

  public String getDomain() {
    return this.m_domain;
  }

  public void setDomain(String domain) {
    this.m_domain = domain;
  }

  public String getName() {
    return this.m_name;
  }

  public void setName(String name) {
    this.m_name = name;
  }

  public String getValue() {
    return this.m_value;
  }

  public void setValue(String value) {
    this.m_value = value;
  }

  public String getPath() {
    return this.m_path;
  }

  public void setPath(String path) {
    this.m_path = path;
  }

  public int getMaxAge() {
    return this.m_maxAge;
  }

  public void setMaxAge(int maxAge) {
    this.m_maxAge = maxAge;
  }

  public boolean isSecure() {
    return this.m_secure;
  }

  public void setSecure(boolean secure) {
    this.m_secure = secure;
  }

  public String getComment() {
    return this.m_comment;
  }

  public void setComment(String comment) {
    this.m_comment = comment;
  }

  @Override
  public String toString() {
    String sReturn = getName() + "=" + getValue();
    sReturn = sReturn + "; path=" + getPath();
    return sReturn;
  }
}

/*
 * Holds a user name together with its IdcContext as the key a user-security cache hands out and
 * takes back. The setters are protected, so only subclasses and same-package code can change the
 * fields after construction.
 */
package oracle.stellent.ridc.convenience.usersecurity;

import oracle.stellent.ridc.IdcContext;

public class CacheId {
  protected String m_userName = null;
  protected IdcContext m_userContext = null;

  public CacheId(String userName, IdcContext userContext) {
    setUserName(userName);
    setUserContext(userContext);
  }

  public String getUserName() {
    return m_userName;
  }

  public IdcContext getUserContext() {
    return m_userContext;
  }

  protected void setUserContext(IdcContext uc) {
    m_userContext = uc;
  }

  protected void setUserName(String un) {
    m_userName = un;
  }

}

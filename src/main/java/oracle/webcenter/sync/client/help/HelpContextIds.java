/*
 * Holds the one key every HelpContext bundle defines; the private constructor prevents instances.
 */
package oracle.webcenter.sync.client.help;

class HelpContextIds
{
  public static final String CONTEXT = "context";

  private HelpContextIds()
  {
  }

}

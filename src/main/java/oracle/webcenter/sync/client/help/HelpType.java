/*
 * Names the client platforms; HelpUrlBuilder maps each one to a fixed id fragment of the URL.
 */
package oracle.webcenter.sync.client.help;

public enum HelpType
{
  Android, Desktop, Ios, Web
}

/*
 * Authentication schemes that a server can advertise in its WWW-Authenticate header.
 */
package oracle.webcenter.sync.client;

public enum AuthenticationType
{
    Basic,

    Bearer
}

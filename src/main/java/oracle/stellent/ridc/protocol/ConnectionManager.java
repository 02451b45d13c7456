/*
 * Creates connections of one type from a client configuration, prepares them with
 * initializeConnection and frees them with cleanupConnection; pools receive one of these in
 * initialize.
 */
package oracle.stellent.ridc.protocol;

import oracle.stellent.ridc.IdcClientConfig;

public interface ConnectionManager<TConnection extends Connection, TClientConfig extends IdcClientConfig>
{
    TConnection createConnection(TClientConfig clientConfig) throws ProtocolException;
    void initializeConnection(TConnection connection) throws ProtocolException;
    void cleanupConnection(TConnection connection);
}

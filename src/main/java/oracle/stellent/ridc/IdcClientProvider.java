/*
 * Contract for creating clients for the protocols a provider lists.
 */
package oracle.stellent.ridc;

public interface IdcClientProvider {
    
    String[] getProtocols();
    
    IdcClient createClient(IdcClientManager clientManager, String serverUrl) throws IdcClientException;
}

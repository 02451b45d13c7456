/*
 * Starts a ContentServer, sends GET_SERVER_INFO through an IdcHttpClient set to the oracle http
 * library, and checks three results: which provider class the client used, the user the server
 * reports, and the session cookie left in the IdcContext. The server is stopped in finally, so a
 * failed assertion doesn't leave it listening.
 */
package oracle.stellent.ridc.protocol.http.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import oracle.stellent.ridc.IdcClientManager;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.common.http.utils.RIDCHttpConstants;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.protocol.http.IdcHttpClient;
import oracle.stellent.ridc.protocol.http.oracle.impl.HttpOracleClientProvider;

import org.junit.Test;

import standin.server.ContentServer;

/** RIDC over http with the "oracle" http library (HTTPClient stand-in on the JDK's HttpURLConnection). */
public class HttpOracleClientTest {

    @Test
    public void requestIsAuthenticatedAndKeepsTheSession() throws Exception {
        // Port 0 lets the server take any free port, and getPort reports the one it took, so the
        // URL always matches.
        ContentServer server = ContentServer.start(0);
        try {
            IdcHttpClient client = (IdcHttpClient) new IdcClientManager().createClient("http://127.0.0.1:" + server.getPort() + "/cs/idcplg");
            // The library is chosen on the client's config before the request is sent, and the
            // first assertion after sending checks that the provider actually used is the oracle
            // one.
            client.getConfig().setHttpLibrary(RIDCHttpConstants.HttpLibrary.oracle);
            IdcContext context = new IdcContext("jdoe", "welcome1");
            DataBinder binder = client.createBinder();
            binder.putLocal("IdcService", "GET_SERVER_INFO");

            DataBinder response = client.sendRequest(context, binder).getResponseAsBinder();

            assertEquals(HttpOracleClientProvider.class, client.getHttpClientProvider().getClass());
            assertEquals("jdoe", response.getLocal("dUser"));
            // The server's session cookie reached the context through the library's cookie module.
            assertNotNull(context.getCookie("JSESSIONID"));
        } finally {
            server.stop();
        }
    }
}

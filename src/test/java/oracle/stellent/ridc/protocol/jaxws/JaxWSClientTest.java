package oracle.stellent.ridc.protocol.jaxws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import oracle.stellent.ridc.IdcClient;
import oracle.stellent.ridc.IdcClientManager;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.model.DataBinder;

import org.junit.Test;

import standin.server.ContentServer;

/** RIDC over the native web services (IdcWebLogin, IdcWebRequest), against the stand-in server's JAX-WS endpoints. */
public class JaxWSClientTest {

    @Test
    public void loginThenRequestOverWebServices() throws Exception {
        ContentServer server = ContentServer.start(0);
        try {
            IdcClient client = new IdcClientManager().createClient("http://127.0.0.1:" + server.getPort() + "/idcnativews");
            assertTrue(client instanceof JaxWSClient);
            IdcContext context = new IdcContext("jdoe", "welcome1");
            DataBinder binder = client.createBinder();
            binder.putLocal("IdcService", "GET_SERVER_INFO");

            DataBinder response = client.sendRequest(context, binder).getResponseAsBinder();

            // The login call left the server's session cookie in the context; the request ran in that session.
            assertNotNull(context.getCookie("JSESSIONID"));
            assertEquals("jdoe", response.getLocal("dUser"));
        } finally {
            server.stop();
        }
    }
}

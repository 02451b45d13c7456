package oracle.stellent.ridc.protocol.intradoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import oracle.dms.context.ExecutionContext;
import oracle.stellent.ridc.IdcClient;
import oracle.stellent.ridc.IdcClientManager;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.TransferFile;
import oracle.stellent.ridc.protocol.ServiceResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.ContentServer;

/** RIDC over the idc socket protocol, against the stand-in server's socket listener. */
public class IntradocClientTest {

    private static ContentServer server;
    private static IdcClient client;

    @BeforeClass
    public static void start() throws Exception {
        server = ContentServer.start(0);
        client = new IdcClientManager().createClient("idc://127.0.0.1:" + server.getIdcPort());
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /**
     * The locals are read as name/value pairs, two at a time, so an odd count reads past the end
     * and throws ArrayIndexOutOfBoundsException. For example, send("GET_FILE", "dDocName", "X")
     * sets IdcService=GET_FILE and dDocName=X.
     */
    private static ServiceResponse send(String service, String... locals) throws Exception {
        DataBinder binder = client.createBinder();
        binder.putLocal("IdcService", service);
        for (int i = 0; i < locals.length; i += 2) {
            binder.putLocal(locals[i], locals[i + 1]);
        }
        return client.sendRequest(new IdcContext("jdoe"), binder);
    }

    @Test
    public void serviceRunsAsTheNamedUser() throws Exception {
        assertTrue(client instanceof IntradocClient);
        DataBinder response = send("GET_SERVER_INFO").getResponseAsBinder();
        assertEquals("jdoe", response.getLocal("dUser"));
    }

    @Test
    public void fileIsStreamed() throws Exception {
        // GET_FILE answers with a stream rather than a binder, so the test reads the body itself
        // and closes the response once it has read it.
        ServiceResponse response = send("GET_FILE", "dDocName", "DOC000002", "RevisionSelectionMethod", "Latest");
        assertEquals(ServiceResponse.ResponseType.STREAM, response.getResponseType());
        String text = new String(response.getResponseStream().readAllBytes(), StandardCharsets.UTF_8);
        response.close();
        assertTrue(text, text.contains("budget.csv"));
    }

    @Test
    public void fileIsCheckedInWithItsBytes() throws Exception {
        // ISO-8859-1 maps each character to a single byte, so content is seven bytes: CR, LF, a
        // lone CR, a NUL and 0xFF. Reading them back shows whether any byte changed on the way.
        byte[] content = "a\r\n\r\r\0\u00ff".getBytes(StandardCharsets.ISO_8859_1);
        DataBinder checkin = client.createBinder();
        checkin.putLocal("IdcService", "CHECKIN_UNIVERSAL");
        checkin.putLocal("dDocName", "IDCFILE");
        checkin.addFile("primaryFile", new TransferFile(new ByteArrayInputStream(content), "a.bin", content.length, "application/octet-stream"));
        assertEquals("IDCFILE", client.sendRequest(new IdcContext("jdoe"), checkin).getResponseAsBinder().getLocal("dDocName"));
        ServiceResponse file = send("GET_FILE", "dDocName", "IDCFILE");
        // Arrays.toString is used so that a failure message lists both byte sequences.
        assertEquals(Arrays.toString(content), Arrays.toString(file.getResponseStream().readAllBytes()));
        file.close();
    }

    /** IdcClientManager registers the DMS filter, which passes the thread's execution id in every request. */
    @Test
    public void dmsFilterPassesTheExecutionIdAlong() throws Exception {
        DataBinder response = send("GET_SERVER_INFO").getResponseAsBinder();
        // The server echoes the ECID-Context it received, which must equal the calling thread's
        // own execution context, wrapped in the same way.
        assertEquals(ExecutionContext.get().wrap(), response.getLocal("ECID-Context"));
    }
}

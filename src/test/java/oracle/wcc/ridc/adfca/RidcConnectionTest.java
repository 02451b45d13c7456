package oracle.wcc.ridc.adfca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.adf.mbean.share.connection.wcc.WccConnection;
import oracle.adf.share.ADFContext;
import oracle.adf.share.security.SecurityContext;
import oracle.stellent.ridc.model.DataBinder;
import oracle.wcc.ridc.adfca.http.internal.RidcProxyServiceImpl;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.ContentServer;

/** A connection defined in the (stand-in) ADF application, and the proxy service streaming through its session pool. */
public class RidcConnectionTest {

    /**
     * Shared by every test: its idc port feeds the "content" URL and its http port feeds the "web"
     * URL.
     */
    private static ContentServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = ContentServer.start(0);
        WccConnection definition = new WccConnection("content");
        definition.setPropConnectionUrl("idc://127.0.0.1:" + server.getIdcPort());
        definition.setPropSessionPoolSupport(Boolean.TRUE);
        // getConnection("content") and the proxy's conn=content both look up this binding. The 404
        // test relies on "nosuch" never being bound.
        ADFContext.getCurrent().getConnectionsContext().bind("content", definition);
        // getCredentialForADFSecurityContextUser takes its user from here, which is why the server
        // is expected to report dUser=jdoe.
        ADFContext.getCurrent().setSecurityContext(new SecurityContext("jdoe"));
    }

    @AfterClass
    public static void stop() {
        // Replaces the user with a SecurityContext named null, so the jdoe set in start is not
        // left on the ADF context.
        ADFContext.getCurrent().setSecurityContext(new SecurityContext(null));
        server.stop();
    }

    @Test
    public void connectionSendsARequest() throws Exception {
        RidcConnection connection = RidcConnection.getConnection("content");
        assertTrue(connection.isIntradocConnection());
        DataBinder binder = connection.createBinder();
        binder.putLocal("IdcService", "GET_SERVER_INFO");

        // The "content" definition holds no username, so the credential comes from the ADF
        // security context's user.
        DataBinder response = connection.sendRequest(connection.getCredentialForADFSecurityContextUser(), binder).getResponseAsBinder();

        assertEquals("jdoe", response.getLocal("dUser"));
    }

    /** The ping goes without credentials and is answered as anonymous; the configured credential signs in. */
    @Test
    public void httpConnectionPingsAnonymouslyAndSendsWithItsCredential() throws Exception {
        WccConnection definition = new WccConnection("web");
        definition.setPropConnectionUrl("http://127.0.0.1:" + server.getPort() + "/cs/idcplg");
        definition.setPropCredentialUsername("jdoe");
        definition.setPropCredentialPassword("welcome1");
        ADFContext.getCurrent().getConnectionsContext().bind("web", definition);
        RidcConnection connection = RidcConnection.getConnection("web");
        // ping sends no credentials, so the server answers as anonymous even though the definition
        // holds jdoe's username and password. getCredential then carries them, and the server
        // reports jdoe.
        assertEquals("anonymous", connection.ping().getLocal("dUser"));
        DataBinder binder = connection.createBinder();
        binder.putLocal("IdcService", "GET_SERVER_INFO");
        assertEquals("jdoe", connection.sendRequest(connection.getCredential(), binder).getResponseAsBinder().getLocal("dUser"));
    }

    @Test
    public void proxyStreamsAFileAndAnswersUnknownConnectionsWith404() throws Exception {
        RidcProxyServiceImpl proxy = new RidcProxyServiceImpl(null);

        Map<String, Object> ok = new HashMap<String, Object>();
        // request("content") asks for DOC000001 through the bound idc connection. Success is
        // recorded as setStatus 200, with the streamed file text in the body.
        proxy.service(request("content"), response(ok));
        assertEquals(200, ok.get("setStatus"));
        assertTrue(String.valueOf(ok.get("body")).contains("readme.txt, revision 2"));

        Map<String, Object> missing = new HashMap<String, Object>();
        // An unbound connection name is answered with sendError(404) rather than with a status and
        // a body.
        proxy.service(request("nosuch"), response(missing));
        assertEquals(404, missing.get("sendError"));
    }

    @Test
    public void proxyServesARequestWithoutConnThroughThePrimaryConnection() throws Exception {
        // Sets primaryConnectionName to "content", so request(null), which carries no conn, is
        // routed there and gets the same 200 and body. This config stays set after the test.
        ADFContext.getCurrent().getADFConfig().setConfigObject("http://xmlns.oracle.com/adf/wcc/config",
                Map.of("wcc.primaryConnectionName", "content"));
        Map<String, Object> ok = new HashMap<String, Object>();
        new RidcProxyServiceImpl(null).service(request(null), response(ok));
        assertEquals(200, ok.get("setStatus"));
        assertTrue(String.valueOf(ok.get("body")).contains("readme.txt, revision 2"));
    }

    /** GET /generic?dDocName=DOC000001&conn=NAME (no conn when NAME is null) */
    private static HttpServletRequest request(final String connection) {
        final Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("dDocName", "DOC000001");
        // HashMap accepts a null value, so for a null connection getParameter("conn") returns
        // null, just as it does for a request without that parameter.
        parameters.put("conn", connection);
        return (HttpServletRequest) Proxy.newProxyInstance(RidcConnectionTest.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class},
                (p, method, args) -> {
                    // Only the method, the path and the parameters are answered; every other
                    // method of the request returns null.
                    switch (method.getName()) {
                        case "getMethod": return "GET";
                        case "getPathInfo": return "/generic";
                        case "getParameter": return parameters.get(args[0]);
                        default: return null;
                    }
                });
    }

    /** Records setStatus, sendError and the body in calls. */
    private static HttpServletResponse response(final Map<String, Object> calls) {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        final ServletOutputStream out = new ServletOutputStream() {
            // Each write refreshes the recorded body with everything written so far, decoded as
            // UTF-8, so the map holds the full body whenever the test reads it.
            public void write(int b) {
                body.write(b);
                calls.put("body", new String(body.toByteArray(), StandardCharsets.UTF_8));
            }

            public void write(byte[] b, int off, int len) {
                body.write(b, off, len);
                calls.put("body", new String(body.toByteArray(), StandardCharsets.UTF_8));
            }

            public boolean isReady() {
                return true;
            }

            public void setWriteListener(WriteListener listener) {
            }
        };
        return (HttpServletResponse) Proxy.newProxyInstance(RidcConnectionTest.class.getClassLoader(), new Class<?>[] {HttpServletResponse.class},
                (p, method, args) -> {
                    switch (method.getName()) {
                        case "getOutputStream": return out;
                        // The response always reports itself as not yet committed.
                        case "isCommitted": return Boolean.FALSE;
                        case "setStatus":
                        case "sendError":
                            // Stores the first argument, the status code, under the method's name.
                            // Arguments arrive boxed, so the tests compare it with the Integer 200
                            // or 404.
                            calls.put(method.getName(), args[0]);
                            return null;
                        default: return null;
                    }
                });
    }
}

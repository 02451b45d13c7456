/*
 * Checks what the RIDC HTTP client puts on the wire. A JDK HttpServer on a free loopback port is
 * started before each test and stopped after it. Each request is captured as a Seen record and
 * answered by the replaceable answer function: status 200 returns a small HDA, and any other
 * status returns plain text. send() builds a new client for each call with CountingFactory named
 * in its config and Generic auth for user and secret. The tests then count opened connections and
 * inspect the plain request, the resend after a Basic challenge, and multipart check-ins.
 */
package oracle.stellent.ridc.protocol.http.httpurlconnection.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import oracle.stellent.ridc.IdcClient;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.SimpleIdcClientManager;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.TransferFile;
import oracle.stellent.ridc.model.impl.DataFactoryImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Requests go through the client the app uses (SimpleIdcClientManager, httpurlconnection library,
 * Generic auth with user and password) to a loopback server.
 */
public class HttpURLConnectionTransportTest {

    private static final String HDA_OK = "<?hda version=\"test\" jcharset=UTF8 encoding=utf-8?>\n"
            + "@Properties LocalData\nStatusCode=0\nanswer=a\\@b\\nc\n@end\n";

    /** One request as the server saw it. */
    static final class Seen {
        final String method;
        final Headers headers;
        final byte[] body;

        Seen(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            headers = exchange.getRequestHeaders();
            // Read in the handler before the response is sent, while the request stream is still
            // open.
            body = exchange.getRequestBody().readAllBytes();
        }

        String body() {
            // ISO-8859-1 maps each byte to one char, so file bytes such as 0 and 0xff survive
            // intact for the contains checks.
            return new String(body, StandardCharsets.ISO_8859_1);
        }
    }

    /** A connection factory named in the config; the client gets it through instance(). */
    public static final class CountingFactory implements HttpURLConnectionFactory {
        /**
         * Static because the client creates its own instances through instance(). startServer
         * resets it to 0 before each test.
         */
        static int opened;

        public static CountingFactory instance() {
            return new CountingFactory();
        }

        /**
         * Proxy settings are ignored, so connections always go straight to the loopback server.
         */
        @Override
        public void setProxy(Proxy proxy) {
        }

        @Override
        public HttpURLConnection openConnection(URL url) throws IOException {
            opened++;
            // Opens the default JDK connection, so counting is the only change from direct use.
            return (HttpURLConnection) url.openConnection();
        }
    }

    /**
     * Copy-on-write because the server handler adds from its own dispatcher thread while the test
     * thread reads.
     */
    private final List<Seen> seen = new CopyOnWriteArrayList<Seen>();
    /** Answers a request with a status; headers may be added to the exchange. */
    private Function<HttpExchange, Integer> answer = exchange -> 200;
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        CountingFactory.opened = 0;
        // Port 0 lets the system pick a free port. send() reads it back through getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.add(new Seen(exchange));
            int status = answer.apply(exchange);
            // A non-200 status gets a body that is not HDA. So the answer local can only come from
            // a request the server accepted.
            byte[] body = (status == 200 ? HDA_OK : "denied").getBytes(StandardCharsets.UTF_8);
            // Giving the exact length sends a Content-Length, not a chunked response.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private DataBinder send(DataBinder binder) throws Exception {
        // A new client for each call means no session or auth state carries over from an earlier
        // send.
        IdcClient client = new SimpleIdcClientManager()
                .createClient("http://127.0.0.1:" + server.getAddress().getPort() + "/cs/idcplg");
        // configured as the app configures its OkHttp factory
        client.getConfig().setProperty("httpurlconnection.httpURLConnectionFactory", CountingFactory.class.getName());
        IdcContext context = new IdcContext("user", "secret");
        // The Generic scheme sends no credentials up front. It answers a server challenge instead,
        // as the first two tests check.
        context.setAuthScheme(IdcContext.HttpAuthScheme.Generic);
        return client.sendRequest(context, binder).getResponseAsBinder();
    }

    private static DataBinder binder(String service) {
        DataBinder binder = new DataFactoryImpl().createBinder();
        binder.putLocal("IdcService", service);
        return binder;
    }

    @Test
    public void hdaRequestReachesServerAndAnswerComesBackAsBinder() throws Exception {
        DataBinder response = send(binder("PING_SERVER"));

        assertEquals("a@b\nc", response.getLocal("answer"));
        assertEquals(1, seen.size());
        // One connection for one request shows that the client used the configured factory and
        // made no retry.
        assertEquals(1, CountingFactory.opened);
        Seen request = seen.get(0);
        assertEquals("POST", request.method);
        assertEquals("text/hda; charset=UTF-8", request.headers.getFirst("Content-Type"));
        // IsJava=1 and the hda header, each ending in CRLF, must come before the binder's own
        // lines, which end in LF.
        assertTrue(request.body(), request.body().startsWith("IsJava=1\r\n<?hda jcharset=UTF-8?>\r\n"));
        assertTrue(request.body(), request.body().contains("IdcService=PING_SERVER\n"));
        // Generic auth waits for a challenge before sending credentials
        assertNull(request.headers.getFirst("Authorization"));
    }

    @Test
    public void basicChallengeIsAnsweredWithTheUsersCredentials() throws Exception {
        // The first request gets a 401 with a Basic challenge and a session cookie. Any request
        // that carries Authorization is accepted.
        answer = exchange -> {
            if (exchange.getRequestHeaders().getFirst("Authorization") != null) {
                return 200;
            }
            exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"idc\"");
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=s1; Path=/");
            return 401;
        };

        DataBinder response = send(binder("GET_SERVER_INFO"));

        assertEquals("a@b\nc", response.getLocal("answer"));
        assertEquals(2, seen.size());
        // The expected value is built the way Basic auth builds it: Base64 of user:secret in
        // UTF-8, after the word Basic.
        String expected = "Basic " + Base64.getEncoder().encodeToString("user:secret".getBytes(StandardCharsets.UTF_8));
        assertEquals(expected, seen.get(1).headers.getFirst("Authorization"));
        // the cookie set by the challenge goes back with the resend
        assertEquals("JSESSIONID=s1", seen.get(1).headers.getFirst("Cookie"));
        // The resend carries the same body, so the request is replayed unchanged with only the
        // auth and cookie headers added.
        assertEquals(seen.get(0).body(), seen.get(1).body());
    }

    @Test
    public void checkinWithFileGoesOutAsMultipartWithKnownOrUnknownLength() throws Exception {
        // The content mixes a zero byte, 0xff and CRLF, so any text conversion or line-ending
        // change in the file part breaks the match.
        byte[] content = {'d', 'a', 't', 'a', 0, (byte) 0xff, '\r', '\n'};
        // The first pass gives the real length of 8. The second passes -1, meaning the length is
        // unknown.
        for (long length : new long[] {content.length, -1}) {
            seen.clear();
            DataBinder checkin = binder("CHECKIN_UNIVERSAL");
            checkin.putLocal("dDocTitle", "T");
            // A new stream each pass, because the previous send has already consumed its bytes.
            checkin.addFile("primaryFile", new TransferFile(new ByteArrayInputStream(content), "a.txt", length, "text/plain"));

            send(checkin);

            Seen request = seen.get(0);
            assertTrue(request.headers.getFirst("Content-Type").startsWith("multipart/form-data; boundary="));
            String body = request.body();
            assertTrue(body, body.contains("Content-Disposition: form-data; name=\"primaryFile\"; filename=\"a.txt\"\r\n"
                    + "Content-Type: text/plain\r\n\r\n" + new String(content, StandardCharsets.ISO_8859_1) + "\r\n--"));
            assertTrue(body, body.contains("name=\"dDocTitle\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nT\r\n"));
            // An unknown length must switch to chunked transfer. A known length must equal the
            // bytes the server actually received.
            if (length < 0) {
                assertEquals("chunked", request.headers.getFirst("Transfer-Encoding"));
            } else {
                assertEquals(String.valueOf(request.body.length), request.headers.getFirst("Content-Length"));
            }
        }
    }
}

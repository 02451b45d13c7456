// Stand-in content server: the idc socket protocol on a second loopback port and the native web services (IdcWebLogin, IdcWebRequest) over JAX-WS; both answer through Services.
package standin.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.annotation.Resource;
import javax.jws.WebService;
import javax.xml.ws.Endpoint;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.handler.MessageContext;

import com.sun.net.httpserver.HttpServer;

import oracle.stellent.ridc.protocol.jaxws.obj.IdcWebLogin;
import oracle.stellent.ridc.protocol.jaxws.obj.IdcWebRequest;

final class NativeChannels {
    static final String NAMESPACE = "http://idcnativews.webservices.idcservlet/";

    private final Services services;
    private final ServerSocket idcSocket;
    /** Web service sessions: JSESSIONID -> user. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Endpoint[] endpoints;

    private NativeChannels(Services services, HttpServer http) throws IOException {
        this.services = services;
        // The idc port is a fresh free loopback port on each start, not a configured one;
        // getIdcPort reports it.
        idcSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "stand-in idc socket " + idcSocket.getLocalPort());
        acceptor.setDaemon(true);
        acceptor.start();
        endpoints = new Endpoint[] {Endpoint.create(new RequestPort(this)), Endpoint.create(new LoginPort(this))};
        endpoints[0].publish(http.createContext("/idcnativews/IdcWebRequestPort"));
        endpoints[1].publish(http.createContext("/idcnativews/IdcWebLoginPort"));
    }

    /** Opens the idc socket on a free loopback port and publishes the web services on http under /idcnativews. */
    static NativeChannels start(Services services, HttpServer http) throws IOException {
        return new NativeChannels(services, http);
    }

    int getIdcPort() {
        return idcSocket.getLocalPort();
    }

    void stop() {
        for (Endpoint e : endpoints) {
            e.stop();
        }
        try {
            idcSocket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private void accept() {
        while (!idcSocket.isClosed()) {
            try {
                Socket s = idcSocket.accept();
                Thread t = new Thread(() -> serve(s), "stand-in idc connection");
                t.setDaemon(true);
                t.start();
            } catch (SocketException closed) {
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Answers one request and closes the socket, which ends a file for a reader that reads ahead. The user is the REMOTE_USER the client names, as for a trusted socket client. */
    private void serve(Socket s) {
        try (s) {
            InputStream in = new java.io.BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] answer = answer(in, null);
            if (answer != null) {
                out.write(answer);
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /**
     * Reads one idc request (KEY=value header lines, "$$$$", CONTENT_LENGTH bytes of body, multipart with a file) and
     * returns the whole answer: HTTP-style status and header lines, a blank line, then the HDA
     * binder or the file. null at the end of the stream. user overrides REMOTE_USER when not null.
     */
    byte[] answer(InputStream in, String user) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        String line;
        boolean any = false;
        while ((line = readLine(in)) != null && !line.equals("$$$$")) {
            any = true;
            int eq = line.indexOf('=');
            if (eq > 0) {
                headers.put(line.substring(0, eq), line.substring(eq + 1));
            }
        }
        if (!any && line == null) {
            return null;
        }
        // A missing CONTENT_LENGTH reads no body, leaving the service call with no locals at all,
        // since header lines never become locals.
        int length = Integer.parseInt(headers.getOrDefault("CONTENT_LENGTH", "0"));
        byte[] body = in.readNBytes(length);
        String charset = headers.getOrDefault("HEADER_ENCODING", "UTF-8");
        if (user == null) {
            user = headers.getOrDefault("REMOTE_USER", "anonymous");
        }
        String text = new String(body, charset);
        int end = text.indexOf('\n');
        Map<String, String> locals = new LinkedHashMap<>();
        String first = (end < 0 ? text : text.substring(0, end)).trim();
        Services.Upload file = null;
        if (headers.getOrDefault("CONTENT_TYPE", "").equals("application/x-unknown")) {
            // multipart: a first line "JavaBoundary=B", then the parts, each after a "--B" line
            file = ContentServer.multipart(body, first.substring(first.indexOf('=') + 1), locals);
        } else {
            if (!first.startsWith("<?hda") && !first.startsWith("@")) {
                for (String pair : first.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        locals.put(URLDecoder.decode(pair.substring(0, eq), charset), URLDecoder.decode(pair.substring(eq + 1), charset));
                    }
                }
            }
            locals.putAll(Hda.parseLocals(text));
        }
        Services.Reply reply = services.call(user, locals, file);
        // The status line is 200 for every answer this method returns.
        StringBuilder head = new StringBuilder("HTTP/1.1 200 OK\r\n");
        byte[] content;
        if (reply.hda() != null) {
            content = reply.hda().toBytes();
            // A binder goes out labelled text/html here, while the HTTP channel labels the same
            // bytes text/plain.
            head.append("Content-Type: text/html; charset=UTF-8\r\n");
        } else {
            content = reply.bytes();
            head.append("Content-Type: ").append(reply.mime()).append("\r\n");
            head.append("Content-Disposition: attachment; filename=\"").append(reply.fileName().replace("\"", "")).append("\"\r\n");
        }
        head.append("Content-Length: ").append(content.length).append("\r\n\r\n");
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.write(head.toString().getBytes(StandardCharsets.UTF_8));
        all.write(content);
        return all.toByteArray();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            line.write(b);
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        return line.toString(StandardCharsets.UTF_8).replace("\r", "");
    }

    /** The web service caller: the user of the JSESSIONID cookie, else anonymous. */
    private String sessionUser(MessageContext mc) {
        String session = sessionId(mc);
        // A JSESSIONID naming no live session counts as anonymous, the same as no cookie.
        return session != null ? sessions.get(session) : "anonymous";
    }

    /** The caller's JSESSIONID when it names a live session, else null. */
    private String sessionId(MessageContext mc) {
        @SuppressWarnings("unchecked")
        Map<String, List<String>> headers = (Map<String, List<String>>) mc.get(MessageContext.HTTP_REQUEST_HEADERS);
        for (Map.Entry<String, List<String>> h : headers.entrySet()) {
            if (h.getKey() != null && h.getKey().equalsIgnoreCase("Cookie")) {
                for (String value : h.getValue()) {
                    for (String c : value.split(";")) {
                        HttpCookie cookie = HttpCookie.parse(c.trim()).get(0);
                        if (cookie.getName().equals("JSESSIONID") && sessions.containsKey(cookie.getValue())) {
                            return cookie.getValue();
                        }
                    }
                }
            }
        }
        return null;
    }

    @WebService(serviceName = "IdcWebRequestService", portName = "IdcWebRequestPort", targetNamespace = NAMESPACE,
            endpointInterface = "oracle.stellent.ridc.protocol.jaxws.obj.IdcWebRequest")
    public static class RequestPort implements IdcWebRequest {
        private final NativeChannels owner;
        @Resource
        private WebServiceContext context;

        RequestPort(NativeChannels owner) {
            this.owner = owner;
        }

        /** arg0 is the server instance; arg1 carries the idc request, and the answer carries the idc response. */
        @Override
        public DataHandler contentServerRequest(String arg0, DataHandler arg1) {
            try {
                // arg0 is ignored: every request, whatever server instance it names, goes to this
                // one Services.
                byte[] answer = owner.answer(arg1.getInputStream(), owner.sessionUser(context.getMessageContext()));
                return new DataHandler(new BytesSource(answer == null ? new byte[0] : answer));
            } catch (IOException e) {
                throw new WebServiceException(e);
            }
        }
    }

    @WebService(serviceName = "IdcWebLoginService", portName = "IdcWebLoginPort", targetNamespace = NAMESPACE,
            endpointInterface = "oracle.stellent.ridc.protocol.jaxws.obj.IdcWebLogin")
    public static class LoginPort implements IdcWebLogin {
        private final NativeChannels owner;
        @Resource
        private WebServiceContext context;

        LoginPort(NativeChannels owner) {
            this.owner = owner;
        }

        /** Valid Basic credentials start a session whose JSESSIONID cookie is set; others are a fault. */
        @Override
        public void contentServerLogin() {
            MessageContext mc = context.getMessageContext();
            @SuppressWarnings("unchecked")
            Map<String, List<String>> headers = (Map<String, List<String>>) mc.get(MessageContext.HTTP_REQUEST_HEADERS);
            String user = null;
            for (Map.Entry<String, List<String>> h : headers.entrySet()) {
                // Only the first value of an Authorization header is read.
                if (h.getKey() != null && h.getKey().equalsIgnoreCase("Authorization") && h.getValue().get(0).regionMatches(true, 0, "Basic ", 0, 6)) {
                    String[] pair = new String(Base64.getDecoder().decode(h.getValue().get(0).substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
                    if (pair.length == 2 && owner.services.authenticate(pair[0], pair[1])) {
                        user = pair[0];
                    }
                }
            }
            if (user == null) {
                throw new WebServiceException("Unauthorized");
            }
            String session = UUID.randomUUID().toString();
            owner.sessions.put(session, user);
            mc.put(MessageContext.HTTP_RESPONSE_HEADERS, Map.of("Set-Cookie", List.of("JSESSIONID=" + session + "; Path=/")));
        }

        /** Ends the caller's session. */
        @Override
        public void contentServerLogout() {
            String session = owner.sessionId(context.getMessageContext());
            if (session != null) {
                owner.sessions.remove(session);
            }
        }
    }

    private static final class BytesSource implements DataSource {
        private final byte[] bytes;

        BytesSource(byte[] bytes) {
            this.bytes = bytes;
        }

        public InputStream getInputStream() {
            return new ByteArrayInputStream(bytes);
        }

        public OutputStream getOutputStream() throws IOException {
            throw new IOException("read-only");
        }

        public String getContentType() {
            // The content type is fixed at application/octet-stream whatever the answer holds.
            return "application/octet-stream";
        }

        public String getName() {
            return "idc-response";
        }
    }
}

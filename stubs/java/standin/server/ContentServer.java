// Stand-in content server: HTTP on /cs/idcplg (Basic auth or JSESSIONID; query, HDA or multipart in; HDA or a file stream out) and main; NativeChannels adds the idc socket and /idcnativews.
package standin.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class ContentServer {
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern PART_FILE = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?im)^Content-Type:\\s*(\\S+)");

    private final HttpServer http;
    private final Services services;
    /**
     * Sessions here never expire: nothing removes an entry before the server stops, unlike servlet
     * sessions, which time out.
     */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private NativeChannels channels;

    private ContentServer(HttpServer http, Services services) {
        this.http = http;
        this.services = services;
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the seed data in stubs/data. */
    public static ContentServer start(int port) throws IOException {
        return start(port, Path.of("stubs", "data"));
    }

    public static ContentServer start(int port, Path dataDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ContentServer server = new ContentServer(http, new Services(Store.load(dataDir)));
        http.createContext("/cs/idcplg", server::handle);
        server.channels = NativeChannels.start(server.services, http);
        http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The loopback port of the idc socket protocol (NativeChannels). */
    public int getIdcPort() {
        return channels.getIdcPort();
    }

    public void stop() {
        channels.stop();
        http.stop(0);
    }

    /** Arguments: port [data dir]. */
    public static void main(String[] args) throws IOException {
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/data");
        ContentServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, data);
        System.out.println("Stand-in content server at http://127.0.0.1:" + server.getPort() + "/cs/idcplg (data: " + data + ")");
        System.out.println("  idc://127.0.0.1:" + server.getIdcPort() + ", web services http://127.0.0.1:" + server.getPort() + "/idcnativews");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> locals = new LinkedHashMap<>();
            form(ex.getRequestURI().getRawQuery(), locals);
            Services.Upload file = null;
            if (ex.getRequestMethod().equals("POST")) {
                byte[] body = ex.getRequestBody().readAllBytes();
                String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                if (type.startsWith("multipart/form-data")) {
                    file = multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), locals);
                } else {
                    locals.putAll(Hda.parseLocals(new String(body, StandardCharsets.UTF_8)));
                }
            }
            String user = user(ex, locals);
            if (user == null) {
                ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"idc\"");
                send(ex, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            Services.Reply reply = services.call(user, locals, file);
            if (reply.hda() != null) {
                send(ex, 200, "text/plain; charset=UTF-8", reply.hda().toBytes());
            } else {
                ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + reply.fileName().replace("\"", "") + "\"");
                ex.getResponseHeaders().add("Last-Modified",
                        DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(reply.modified()).atOffset(ZoneOffset.UTC)));
                send(ex, 200, reply.mime(), reply.bytes());
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            Hda error = new Hda().put("StatusCode", -1).put("StatusMessageKey", "!csServiceFailed").put("StatusMessage", e.toString());
            send(ex, 500, "text/plain; charset=UTF-8", error.toBytes());
        } finally {
            ex.close();
        }
    }

    /** The user of valid Basic credentials (a session cookie is set), else of a JSESSIONID cookie, else anonymous when IsAllowAnonymous=1; null means 401. */
    private String user(HttpExchange ex, Map<String, String> locals) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            String[] pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            // Bad Basic credentials give 401 at once; a valid session cookie sent alongside them
            // is not consulted.
            if (pair.length < 2 || !services.authenticate(pair[0], pair[1])) {
                return null;
            }
            // Valid Basic credentials mint a new session on every request, even when the request
            // also carries a live JSESSIONID cookie, so the map grows by one entry per such
            // request.
            String session = UUID.randomUUID().toString();
            sessions.put(session, pair[0]);
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
            return pair[0];
        }
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split(";")) {
                String[] kv = cookie.trim().split("=", 2);
                if (kv[0].equals("JSESSIONID") && kv.length == 2 && sessions.containsKey(kv[1])) {
                    return sessions.get(kv[1]);
                }
            }
        }
        return "1".equals(locals.get("IsAllowAnonymous")) ? "anonymous" : null;
    }

    private static void form(String query, Map<String, String> locals) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            locals.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Form fields go to locals; the part with a filename is the upload. A part's content ends 2 bytes before the next "--boundary" (CRLF). */
    static Services.Upload multipart(byte[] body, String boundary, Map<String, String> locals) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Services.Upload file = null;
        int pos = indexOf(body, delimiter, 0) + delimiter.length;
        while (pos >= delimiter.length && pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            int next = indexOf(body, delimiter, headersEnd + 4);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, pos, headersEnd - pos, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            Matcher name = PART_NAME.matcher(headers), fileName = PART_FILE.matcher(headers), type = PART_TYPE.matcher(headers);
            if (fileName.find()) {
                file = new Services.Upload(fileName.group(1), type.find() ? type.group(1) : "application/octet-stream", content);
            } else if (name.find()) {
                locals.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next + delimiter.length;
        }
        return file;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}

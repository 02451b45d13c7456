// Stand-in content server: a data binder (LocalData + result sets) and its HDA text form.
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Hda {
    final Map<String, String> local = new LinkedHashMap<>();
    final Map<String, List<Map<String, String>>> sets = new LinkedHashMap<>();

    Hda put(String key, Object value) {
        local.put(key, value == null ? "" : String.valueOf(value));
        return this;
    }

    /** The named result set, created empty on first use. */
    List<Map<String, String>> rs(String name) {
        return sets.computeIfAbsent(name, n -> new ArrayList<>());
    }

    byte[] toBytes() {
        StringBuilder sb = new StringBuilder("<?hda version=\"stand-in\" jcharset=UTF8 encoding=utf-8?>\n@Properties LocalData\n");
        local.forEach((k, v) -> sb.append(encode(k + "=" + v)).append('\n'));
        sb.append("@end\n");
        sets.forEach((name, rows) -> {
            Set<String> fields = new LinkedHashSet<>();
            rows.forEach(r -> fields.addAll(r.keySet()));
            sb.append("@ResultSet ").append(name).append('\n').append(fields.size()).append('\n');
            fields.forEach(f -> sb.append(f).append('\n'));
            for (Map<String, String> row : rows) {
                for (String f : fields) {
                    sb.append(encode(row.getOrDefault(f, ""))).append('\n');
                }
            }
            sb.append("@end\n");
        });
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Reads the LocalData of an HDA request body; lines before the first section (IsJava=1, <?hda ...?>) are skipped. */
    static Map<String, String> parseLocals(String text) {
        // Only LocalData is read: a @ResultSet section in the request is skipped, so services here
        // never see result sets sent by a client.
        Map<String, String> locals = new LinkedHashMap<>();
        boolean inLocal = false;
        for (String line : text.split("\r?\n")) {
            if (line.equals("@end")) {
                inLocal = false;
            } else if (line.startsWith("@Properties LocalData")) {
                inLocal = true;
            } else if (inLocal) {
                String decoded = decode(line);
                int eq = decoded.indexOf('=');
                if (eq > 0) {
                    locals.put(decoded.substring(0, eq), decoded.substring(eq + 1));
                }
            }
        }
        return locals;
    }

    static String encode(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\\', '@' -> sb.append('\\').append(c);
                default -> sb.append(c);
            }
        }
        return sb.toString();
    }

    static String decode(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length() && "nr\\@".indexOf(s.charAt(i + 1)) >= 0) {
                char n = s.charAt(++i);
                sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}

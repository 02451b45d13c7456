// Stand-in for the vendor's HTTPClient library (a fork no registry serves): header parameter parsing.
package HTTPClient;

import java.util.ArrayList;
import java.util.List;

public class Util {
    /**
     * Splits a header value such as 'realm="x", charset=UTF-8' into pairs; quoted values lose their
     * quotes. A quote that is never closed is a ParseException.
     */
    public static NVPair[] parseHeader(String header, boolean dequote) throws ParseException {
        List<NVPair> res = new ArrayList<NVPair>();
        int i = 0;
        int n = header.length();
        while (i < n) {
            while (i < n && (header.charAt(i) == ',' || Character.isWhitespace(header.charAt(i)))) {
                i++;
            }
            int start = i;
            while (i < n && header.charAt(i) != '=' && header.charAt(i) != ',') {
                i++;
            }
            String name = header.substring(start, i).trim();
            String value = null;
            if (i < n && header.charAt(i) == '=') {
                i++;
                if (i < n && header.charAt(i) == '"') {
                    int end = header.indexOf('"', i + 1);
                    if (end < 0) {
                        throw new ParseException("Unclosed quote in: " + header);
                    }
                    value = header.substring(i + 1, end);
                    i = end + 1;
                } else {
                    int end = header.indexOf(',', i);
                    end = end < 0 ? n : end;
                    value = header.substring(i, end).trim();
                    i = end;
                }
            }
            if (name.length() > 0) {
                res.add(new NVPair(name, value));
            }
        }
        return res.toArray(new NVPair[res.size()]);
    }

    /** The first pair with this name, ignoring case, or null. */
    public static NVPair getElement(NVPair[] pairs, String name) {
        for (NVPair p : pairs) {
            if (p.getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }
}

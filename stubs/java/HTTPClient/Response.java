// Stand-in for the vendor's HTTPClient library (a fork no registry serves): the response headers as the modules see and may change them.
package HTTPClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Response {
    /** Header name in lower case -> [name as received, values...]. */
    private final Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();

    Response(Map<String, List<String>> received) {
        for (Map.Entry<String, List<String>> e : received.entrySet()) {
            if (e.getKey() != null) {
                List<String> values = new ArrayList<String>();
                values.add(e.getKey());
                values.addAll(e.getValue());
                headers.put(e.getKey().toLowerCase(), values);
            }
        }
    }

    /** Several values of one header are joined with ", ". */
    public String getHeader(String name) throws IOException {
        List<String> values = headers.get(name.toLowerCase());
        if (values == null) {
            return null;
        }
        return String.join(", ", values.subList(1, values.size()));
    }

    public void setHeader(String name, String value) {
        List<String> values = new ArrayList<String>();
        values.add(name);
        values.add(value);
        headers.put(name.toLowerCase(), values);
    }

    List<String> getHeaderValues(String name) {
        List<String> values = headers.get(name.toLowerCase());
        return values == null ? new ArrayList<String>() : values.subList(1, values.size());
    }

    void removeHeader(String name) {
        headers.remove(name.toLowerCase());
    }

    List<String> listHeaderNames() {
        List<String> names = new ArrayList<String>();
        for (List<String> values : headers.values()) {
            names.add(values.get(0));
        }
        return names;
    }
}

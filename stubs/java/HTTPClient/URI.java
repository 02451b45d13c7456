// Stand-in for the vendor's HTTPClient library (a fork no registry serves): the effective URI of a response.
package HTTPClient;

import java.net.URL;

public class URI {
    private final URL url;

    URI(URL url) {
        this.url = url;
    }

    public String toExternalForm() {
        return url.toExternalForm();
    }

    public String getHost() {
        return url.getHost();
    }

    public int getPort() {
        return url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
    }
}

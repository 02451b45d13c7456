package oracle.stellent.ridc.protocol.http.httpurlconnection.impl;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

/**
 * Opens the connections the client sends its requests over. An application picks its own factory
 * by naming the class in the client property httpurlconnection.httpURLConnectionFactory; the class
 * must have a public static instance() method that returns the factory.
 */
public interface HttpURLConnectionFactory {

    /**
     * The proxy for connections opened from now on; null means a direct connection.
     */
    void setProxy(Proxy proxy);

    HttpURLConnection openConnection(URL url) throws IOException;
}

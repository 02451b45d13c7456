// Stand-in for the vendor's HTTPClient library (a fork no registry serves): global socket settings; the JDK's keep-alive pool manages idle sockets itself.
package HTTPClient;

public class HttpClientConfiguration {
    public static void setStaleSocketCheckEnabled(boolean enabled) {
    }

    public static void setSocketIdleTime(int seconds) {
    }
}

// Stand-in for the vendor's HTTPClient library (a fork no registry serves): a URL scheme other than http or https.
package HTTPClient;

public class ProtocolNotSuppException extends Exception {
    public ProtocolNotSuppException(String msg) {
        super(msg);
    }
}

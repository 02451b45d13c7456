// Stand-in for the vendor's HTTPClient library (a fork no registry serves): a header that cannot be parsed.
package HTTPClient;

public class ParseException extends Exception {
    public ParseException(String msg) {
        super(msg);
    }
}

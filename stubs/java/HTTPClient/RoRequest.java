// Stand-in for the vendor's HTTPClient library (a fork no registry serves): the read-only view of a request given to modules.
package HTTPClient;

public interface RoRequest {
    HTTPConnection getConnection();

    String getRequestURI();
}

// Stand-in for the application server's JAX-WS client instance; never put in a request context outside that server.
package weblogic.wsee.jaxws.spi;

public class ClientInstance {
    public Object getId() {
        return toString();
    }
}

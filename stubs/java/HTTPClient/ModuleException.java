// Stand-in for the vendor's HTTPClient library (a fork no registry serves): a failure inside a request module.
package HTTPClient;

public class ModuleException extends Exception {
    public ModuleException(String msg) {
        super(msg);
    }
}

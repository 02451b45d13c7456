// Stand-in for the ADF runtime of the host application server: told when a scope ends.
package oracle.adf.share;

public interface ADFScopeListener {
    void scopeInvalidated(String scopeName);
}

// Stand-in for the ADF configuration MBeans of the host application server: settings shared by all content server connections.
package oracle.adf.mbean.share.config.runtime.wcc;

public interface WccConfigDefinition {
    String getPrimaryConnectionName();

    void setPrimaryConnectionName(String primaryConnectionName);
}

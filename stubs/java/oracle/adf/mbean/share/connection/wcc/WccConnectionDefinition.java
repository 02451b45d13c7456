// Stand-in for the ADF connection MBeans of the host application server: marks a definition of a content server connection.
package oracle.adf.mbean.share.connection.wcc;

public interface WccConnectionDefinition {
}

// Stand-in for the ADF connection MBeans of the host application server: recognises content server connections by class name.
package oracle.adf.mbean.share.connection.wcc;

public class WccConnectionUtils {
    public static boolean isWccConnection(String className) {
        return WccConnection.class.getName().equals(className);
    }
}

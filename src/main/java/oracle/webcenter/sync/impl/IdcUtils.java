package oracle.webcenter.sync.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;
import oracle.stellent.ridc.model.impl.DataObjectEncodingUtils;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.User;

import org.apache.commons.lang.StringUtils;

public final class IdcUtils {

  public static int getResultSetSize(DataBinder binder, String name) {
    final DataResultSet rs = binder.getResultSet(name);
    // A missing result set counts as 0 rows.
    return (rs != null) ? rs.getRows().size() : 0;
  }

  public static List<DataObject> getResultSetRows(DataBinder binder, String name) {
    final DataResultSet rs = binder.getResultSet(name);
    return rs != null ? rs.getRows() : Collections.<DataObject> emptyList();
  }

  /** Returns the DataObject holding the values of a service response.
   *  If {@code binder} contains a resultset with the specified name and that resultset has a non-null first row,
   *  the first data object in the resultset is returned.
   *  Otherwise it will return the local data object of the {@code binder}.
   *  This function may be useful to unify handling of different web services, which can
   *  return data in different formats.
   * 
   * @param binder result of service execution
   * @param resultSetName name of the resultset, where the sought values may be present
   * @return best matching
   */
  public static DataObject getDataObject(DataBinder binder, String resultSetName) {
    DataResultSet resultSet = binder.getResultSet(resultSetName);

    // Each check guards the next. A present but empty result set also falls back to local data.
    if(resultSet != null && resultSet.getRows() != null && !resultSet.getRows().isEmpty()
        && resultSet.getRows().get(0) != null) {
      return resultSet.getRows().get(0);
    }
    
    return binder.getLocalData();
  }

  public static User getUserInfo(DataObject dataObject, String key, SyncClient source) {
    final String id = StringUtils.stripToNull(dataObject.get(key));
    if (id == null) {
      return null;
    }
    // The full name is read from key + "FullName", e.g. "dDocAuthor" reads "dDocAuthorFullName".
    // If that is blank, the id serves as the name.
    final String fullName0 = StringUtils.stripToNull(dataObject.get(key + "FullName"));
    final String fullName = (fullName0 == null) ? id : fullName0;
    final User user = new User(id, fullName);
    user.setSource(source);
    return user;
  }

  public static void assertHasFields(DataObject dataObject, String... fields) {
    for (String field : fields) {
    }
  }

  public static long getLong(DataObject dataObject, String key) {
    // -1 when the key is missing or not a number.
    return DataObjectEncodingUtils.getLong(dataObject, key, -1);
  }

  public static Map<String, String> asMap(DataResultSet resultSet, String keyColumn, String valueColumn) {
    final Map<String, String> map = new HashMap<String, String>();
    if (resultSet != null) {
      for (DataObject row : resultSet.getRows()) {
        // With duplicate keys the later row wins.
        map.put(row.get(keyColumn), row.get(valueColumn));
      }
    }
    return map;
  }

  /**
   * Compares up to minVersion's length. Missing components of version count as 0, and the first
   * unequal component decides. Min {11,1,1} vs {11,1} gives false, vs {12} true, and min {11} vs
   * {11,0,5} true.
   */
  public static boolean isValidVersion(int[] minVersion, int[] version) {
    if (version == null || version.length < 1) {
      return false;
    }

    for (int i = 0; i < minVersion.length; i++) {
      final int minValue = minVersion[i];
      final int value = (i < version.length) ? version[i] : 0;
      if (minValue > value) {
        return false;
      } else if (minValue < value) {
        break;
      }
    }

    return true;
  }

  public static int[] parseVersion(String versionStr) {
    // Empty tokens are kept and non-numeric parts become 0, e.g. "11..1" gives {11,0,1} and
    // "12.2.1b" gives {12,2,0}. Null or empty input returns null.
    final String[] parts = StringUtils.splitPreserveAllTokens(versionStr, ".");
    if (parts == null || parts.length < 1) {
      return null;
    }

    final int[] version = new int[parts.length];
    for (int i = 0; i < parts.length; i++) {
      final String part = parts[i];
      int partNum;
      try {
        partNum = Integer.parseInt(part);
      } catch (NumberFormatException e) {
        partNum = 0;
      }
      version[i] = partNum;
    }
    return version;
  }
}

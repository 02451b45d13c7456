/*
 * Reads typed values from a content-server response DataObject, and falls back to a second wrapper
 * when the primary object has no usable value. Each getter first asks its own DataObject. On null
 * (for strings, after stripping whitespace) it hands the lookup to fallback, which can chain
 * further. The constructors take the primary object from a binder's local data, from a result
 * set's first row, or from a given object. The fallback comes from another result set or from an
 * existing wrapper. The static helpers lazily turn result-set rows into wrappers without
 * fallbacks, for use in for-each loops.
 */
package oracle.webcenter.sync.impl;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;
import oracle.stellent.ridc.model.impl.DataObjectEncodingUtils;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.data.User;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public final class IdcDataObjectWrapper {

  private final DataObject itemDataDO;

  /**
   * Null when there is nothing to fall back to; it is asked only after the primary object yields
   * null, so wrappers can form a chain of any length.
   */
  private IdcDataObjectWrapper fallback;

  public IdcDataObjectWrapper(DataBinder dataBinder) {
    super();
    itemDataDO = dataBinder.getLocalData();
    fallback = null;
  }

  public IdcDataObjectWrapper(DataObject dataObject) {
    itemDataDO = dataObject;
    fallback = null;
  }

  /**
   * IdcUtils.getDataObject gives the first row of the named result set, or the binder's local data
   * when that set is missing or empty; a null name leaves fallback at its default null.
   */
  public IdcDataObjectWrapper(DataBinder dataBinder, String fallbackResultSet) {
    super();
    itemDataDO = dataBinder.getLocalData();
    if (fallbackResultSet != null) {
      fallback = new IdcDataObjectWrapper(IdcUtils.getDataObject(dataBinder, fallbackResultSet));
    }
  }

  /**
   * The primary object uses the same lookup: the first row of resultSetName, or local data when
   * that set is missing or empty.
   */
  public IdcDataObjectWrapper(DataBinder dataBinder, String resultSetName, String fallbackResultSet) {
    super();
    itemDataDO = IdcUtils.getDataObject(dataBinder, resultSetName);
    if (fallbackResultSet != null) {
      fallback = new IdcDataObjectWrapper(IdcUtils.getDataObject(dataBinder, fallbackResultSet));
    }
  }

  public IdcDataObjectWrapper(DataBinder dataBinder, IdcDataObjectWrapper fallback) {
    super();
    this.itemDataDO = dataBinder.getLocalData();
    this.fallback = fallback;
  }

  public static IdcDataObjectWrapper createFromResultSetFirstRow(DataBinder binder, String name) {
    // IdcUtils returns an empty list for a missing result set, so the named set must hold at least
    // one row or get(0) throws IndexOutOfBoundsException.
    List<DataObject> rows = IdcUtils.getResultSetRows(binder, name);
    return new IdcDataObjectWrapper(rows.get(0));
  }

  public String getString(String key) {
    // stripToNull turns whitespace-only values into null, so "  " counts as missing and sends the
    // lookup to the fallback; a found value comes back trimmed.
    String val = StringUtils.stripToNull(itemDataDO.get(key));
    if (val == null && fallback != null) {
      val = fallback.getString(key);
    }
    return val;
  }

  public String[] getStrings(String key) {
    final String val = StringUtils.stripToNull(itemDataDO.get(key));
    // Unlike getString, this collects both levels: primary "a" and fallback "b" give {"a","b"},
    // fallback only gives {"b"}, and neither gives an empty array, never null; the fallback part
    // may itself come from a deeper fallback.
    final String val2 = (fallback != null) ? StringUtils.stripToNull(fallback.getString(key)) : null;
    if (val != null && val2 != null) {
      return new String[] {val, val2};
    } else if (val != null) {
      return new String[] {val};
    } else {
      return (val2 != null) ? new String[] {val2} : new String[0];
    }
  }

  public String getString(String key, String fallbackKey) {
    final String value = getString(key);
    return (value == null) ? getString(fallbackKey) : value;
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    final String string = getString(key);
    if (string == null) {
      return defaultValue;
    }
    // Only "1" or a word BooleanUtils accepts as true ("true", "on", "yes", any case) gives true;
    // other non-blank text such as "0" gives false, and defaultValue is used only when the value
    // is missing or blank.
    return StringUtils.equals(string, "1") || BooleanUtils.toBoolean(string);
  }
  
  public Date getDate(String key) {
    // Dates come as the DataObject parses them, with no blank stripping; the fallback is asked
    // only on null.
    Date date = itemDataDO.getDate(key);
    if (date == null && fallback != null) {
      date = fallback.getDate(key);
    }
    return date;
  }

  public Calendar getCalendar(String key) {
    Calendar cal = DataObjectEncodingUtils.getCalendar(itemDataDO, key);
    if (cal == null && fallback != null) {
      cal = fallback.getCalendar(key);
    }
    return cal;
  }

  public Calendar getCalendar(String key, String fallbackKey) {
    final Calendar value = getCalendar(key);
    return (value == null) ? getCalendar(fallbackKey) : value;
  }

  public int getInteger(String key, int defaultValue) {
    // Missing and unparsable values both give the default, e.g. "12x" yields defaultValue.
    return NumberUtils.toInt(getString(key), defaultValue);
  }

  public long getLong(String key) {
    // -1 stands for both missing and unparsable, so a stored -1 looks the same as an absent value.
    return NumberUtils.toLong(getString(key), -1);
  }

  public long getLong(String key, String fallback) {
    // Here fallback is a second key, tried through the whole wrapper chain after key has failed.
    return NumberUtils.toLong(getString(key, fallback), -1);
  }

  public double getDouble(String key) {
    return NumberUtils.toDouble(getString(key), 0);
  }

  public User getUserInfo(String key, SyncClient source) {
    // IdcUtils.getUserInfo takes the id from key and the name from key+"FullName", using the id as
    // the name when that is blank; a blank id yields null and moves the lookup to the fallback.
    User user = IdcUtils.getUserInfo(itemDataDO, key, source);
    if (user == null && fallback != null) {
      user = fallback.getUserInfo(key, source);
    }

    return user;
  }

	public User getUserInfo(String userKey, String userFullNameKey, SyncClient source) {
		final User u = getUserInfo(userKey, source);
		// The second key is also read as an id key, with its own "FullName" companion for the
		// name, e.g. "xName" reads "xNameFullName".
		return (u == null) ? getUserInfo(userFullNameKey, source) : u;
	}

  public boolean containsKey(Object key) {
    // This checks presence only, so a key holding a blank value counts as present even though
    // getString returns null for it.
    return itemDataDO.containsKey(key) || (fallback != null && fallback.containsKey(key));
  }
  
  public void assertHasEitherField(String f1, String f2) {
  }

  public void assertHasFields(String... fields) {
    for (String key : fields) {
    }
  }

  public static Iterable<IdcDataObjectWrapper> getResultSetRows(DataBinder binder, String name) {
    return getRows(binder.getResultSet(name));
  }

  /**
   * A missing result set gives an empty iterable rather than null, so callers can loop directly.
   */
  public static Iterable<IdcDataObjectWrapper> getRows(DataResultSet resultSet) {
    if (resultSet == null) {
      return Collections.emptyList();
    } else {
      return wrap(resultSet.getRows());
    }
  }

  public static Iterable<IdcDataObjectWrapper> wrap(Iterable<DataObject> dataObjects) {
    return (dataObjects != null) ? new WrapperIterable(dataObjects) : null;
  }

  /**
   * A lazy view: each iterator() call walks the underlying rows again and builds new wrappers.
   */
  private static final class WrapperIterable implements Iterable<IdcDataObjectWrapper> {
    private final Iterable<DataObject> wrapped;

    private WrapperIterable(Iterable<DataObject> wrapped) {
      this.wrapped = wrapped;
    }

    @Override
    public Iterator<IdcDataObjectWrapper> iterator() {
      return new WrapperIterator(wrapped.iterator());
    }
  }

  private static final class WrapperIterator implements Iterator<IdcDataObjectWrapper> {
    private final Iterator<DataObject> wrapped;

    private WrapperIterator(Iterator<DataObject> wrapped) {
      this.wrapped = wrapped;
    }

    @Override
    public boolean hasNext() {
      return wrapped.hasNext();
    }

    @Override
    public IdcDataObjectWrapper next() {
      // Row wrappers get no fallback, so their getters see only that row's values.
      return new IdcDataObjectWrapper(wrapped.next());
    }

    @Override
    public void remove() {
      // Removal goes straight to the underlying iterator, which decides whether it is supported.
      wrapped.remove();
    }
  }
}

package oracle.stellent.ridc.convenience.usersecurity.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import oracle.stellent.ridc.common.util.StringTools;
import oracle.stellent.ridc.convenience.usersecurity.IUserSecurityFlags;
import oracle.stellent.ridc.i18n.locale.RIDCMessages;
import oracle.stellent.ridc.model.DataObject;
import oracle.stellent.ridc.model.DataResultSet;

/**
 * Contains all the user security flags of the user security result set.
 *
 * Use:
 * If the flag name is known then query directly by name.
 *    i.e. isEnabled = isFlagTrue("WebdavEnable");
 *         isEnabled = Boolean.parseBoolean(getAllFlags().get("WebdavEnable"));
 *
 * If you want to have access to all the flags the iterate through the getAllTrueFlags() return Set data structure.
 *    i.e. Set<String> trueFlags = getAllTrueFlags();
 *         Iterator<String> iter = trueFlags.iterator();
 *         while(iter.hasNext())
 *         {
 *            // Do some protocol specific lookup.
 *         }
 *
 */

public class UserSecurityFlags implements IUserSecurityFlags {
	/**
	 * Each derived view is built once on first use and then returned as the same instance. Later
	 * changes to the result set are not seen, and changes a caller makes to a returned map or set
	 * show up in later calls.
	 */
	private DataResultSet m_userSecurityResultSet = null;
	private Map<String, String> m_allFlags = null;
	private Map<String, Boolean> m_allFlagsAsBoolean = null;
	private Set<String> m_allTrueFlags = null;
	
	public UserSecurityFlags(DataResultSet dataResultSet) {
		// A null result set is rejected here so the lazy getters can read it without a null check.
		if(dataResultSet == null) {
			throw new IllegalArgumentException(RIDCMessages.convenience_usersecurity_null_dataobject_not_allowed().toString());
		}
		
		m_userSecurityResultSet = dataResultSet;
	}
	
	@Override
	/**
	 * Gets all the flags. Map<String,String> returned.
	 */
	public Map<String, String> getAllFlags() {
		if(m_allFlags == null) {
			m_allFlags = new HashMap<String, String>();
		}
		else {
			return m_allFlags;
		}
		
		List<DataObject> dobjList = m_userSecurityResultSet.getRows();
		for(DataObject dobj : dobjList) {
			// A flag listed in more than one row keeps the value of the last row.
			m_allFlags.put(dobj.get("flag"), dobj.get("value"));
		}
		
		return m_allFlags;
	}

	@Override
	/**
	 * Gets all the flags. Map<String,Boolean> returned.
	 */
	public Map<String, Boolean> getAllFlagsAsBoolean() {
		if(m_allFlagsAsBoolean == null) {
			m_allFlagsAsBoolean = new HashMap<String, Boolean>();
		}
		else {
			return m_allFlagsAsBoolean;
		}	
		
		Map<String, String> allFlags = getAllFlags();
		for(Entry<String, String> entry : allFlags.entrySet()) {
			m_allFlagsAsBoolean.put(entry.getKey(), StringTools.isTrue(entry.getValue()));
		}
		
		return m_allFlagsAsBoolean;
	}

	@Override
	public Set<String> getAllTrueFlags() {
		if(m_allTrueFlags == null) {
			m_allTrueFlags = new HashSet<String>();
		}
		else {
			return m_allTrueFlags;
		}

		Map<String, Boolean> allFlagsAsBoolean = getAllFlagsAsBoolean();
		Iterator<Entry<String, Boolean>> mapEntries = allFlagsAsBoolean.entrySet().iterator();
		Entry<String, Boolean> mapEntry = null;

		while(mapEntries.hasNext()) {
			mapEntry = mapEntries.next();
			if(mapEntry.getValue()) {
				m_allTrueFlags.add(mapEntry.getKey());
			}
		}
		
		return m_allTrueFlags;
	}
	
	@Override
	public boolean isFlagTrue(String flag) {
		boolean retVal = false;

		Set<String> trueFlags = getAllTrueFlags();
		// flag must not be null. Only the argument is trimmed; flag names from the rows are
		// matched exactly as stored.
		if(trueFlags.contains(flag.trim())) {
			retVal = true;
		}

		return retVal;
	}
}

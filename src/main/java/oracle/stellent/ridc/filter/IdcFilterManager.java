package oracle.stellent.ridc.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.LogFactory;
import oracle.stellent.ridc.i18n.locale.RIDCMessages;

/**
 * Manages registered filter instances.
 *
 */
public class IdcFilterManager {

    /**
     * Default constructor
     */
    public IdcFilterManager() {
        super();
        // TreeMap keeps slots in ascending numeric order, which is the order executeFilters runs
        // them in; negative slots run before zero.
        m_filters = new TreeMap<Integer, IIdcFilter>();
    }

    /**
     * Execute all registered filters in order of their slot number
     *
     * @param filterType The type of filter being executed
     * @param objects The list of objects passed to the filter
     * @throws IdcClientException an exception of some kind
     */
    public void executeFilters(IdcFilterType filterType, Object... objects)
        throws IdcClientException {
        // Every filter gets the same filter type and argument array. An exception from one filter
        // ends the loop, so filters in later slots do not run for that call.
        SortedMap<Integer, IIdcFilter> filters;
        synchronized (this) {
            filters = new TreeMap<Integer, IIdcFilter>(m_filters);
        }
        for (Map.Entry<Integer, IIdcFilter> entry: filters.entrySet()) {
            IIdcFilter filter      = entry.getValue();
            String     filterClass = filter.getClass().getName();
            Integer    slot        = entry.getKey();
            m_log.log(String.format("Calling IdcFilter %s in slot %s",
                                    filterClass, slot),
                      ILog.Level.DEBUG);
            filter.doFilter(filterType, objects);
        }
    }

    /**
     * Register a filter for a particular slot in the order of executed
     * filters. The filter will be registered in the first available slot in the
     * range [slot, 2147483647]. This allows the user to control the ordering of
     * the filters somewhat. Note that this method returns the slot where the
     * filter instance was registered. Users will want to persist this number
     * for use when de-registering the filter.
     *
     * @param checkSlot Where to try registering the filter
     * @param filter The class implementing IIdcFilter to register.
     * @return the slot number where the filter was actually registered.
     * @throws IdcFilterException If the filter is null, or if no slot is left
     * @see #deRegisterFilter(int, IIdcFilter)
     */
    public synchronized int registerFilter(int checkSlot, IIdcFilter filter)
            throws IdcFilterException {
        // Quick null check on the filter
        if (filter == null) {
            throw new IdcFilterException(RIDCMessages.filter_manager_null_filter_class()); 
        }
        // Try to find the slot
        int slot = checkSlot;
        // Probes upward from the requested slot to the first free one: with slots 10 and 11 taken,
        // a checkSlot of 10 registers at 12. The increment only runs below Integer.MAX_VALUE, so
        // it cannot wrap to a negative slot. When it gives up, the message receives the canonical
        // class name, the requested slot and Integer.MAX_VALUE.
        while (m_filters.containsKey(slot)) {
            // If the last possible slot is taken, throw an exception
            if (slot == Integer.MAX_VALUE)
                throw new IdcFilterException(RIDCMessages.filter_manager_no_slots_left(
                    filter.getClass().getCanonicalName(), checkSlot, slot));
            slot++;
        }
        // Nothing here stops the same instance from being registered in several slots; each
        // registration gets its own slot.
        m_filters.put(slot, filter);
        return slot;
    }

    /**
     * De-register a filter instance from the specified slot. If the filter
     * registered in slot 'slot' does not match the parameter 'filter' then
     * an exception will be thrown.
     *
     * @param slot the slot the filter is registered in.
     * @param filter The filter instance.
     * @return The removed filter instance.
     * @throws IdcFilterException if the filter is null, or if the filter instance
     * does not equal the filter instance in m_filters.get(slot)
     */
    public synchronized IIdcFilter deRegisterFilter(int slot, IIdcFilter filter)
        throws IdcFilterException {
        // Make sure the filter isn't null
        if (filter == null) {
            throw new IdcFilterException(RIDCMessages.filter_manager_missing_instance());
        }
        // Make sure the instance is the same
        if (filter != getFilter(slot)) {
            // Compares by reference, not equals(). An empty slot makes getFilter return null, so a
            // non-null filter fails here too and nothing is removed.
            throw new IdcFilterException(RIDCMessages.filter_manager_instance_does_not_match(
                                        slot));
        }
        return m_filters.remove(slot);
    }

    /**
     * Retrieve the filter at the specified slot.
     *
     * @param slot The slot number to retrieve.
     * @return The IIdcFilter at slot 'slot', or null.
     */
    public IIdcFilter getFilter(int slot) {
        return m_filters.get(slot);
    }

    /**
     * This method returns the map's key set as an Integer list. This list
     * contains the list of slots where filters are stored.
     *
     * @return Sorted list of slots used by the filter manager.
     */
    public synchronized List<Integer> getUsedSlots() {
        // A fresh list in ascending slot order; changing it does not change which filters are
        // registered.
        List<Integer> usedSlots = new ArrayList<Integer>();
        usedSlots.addAll(m_filters.keySet());
        return usedSlots;
    }

    private SortedMap<Integer, IIdcFilter> m_filters;

    private final ILog m_log = LogFactory.getLog(this.getClass());

}

package oracle.stellent.ridc.convenience.usersecurity;

/**
 * Trace system. Accumulates trace entries as authorization logic is processed. Allows formatting of all information added to the trace.
 *
 */
public interface ITrace{
    /**
     * Each kind carries a three-character tag (none is three spaces), so the tags line up as a
     * column in the formatted trace.
     */
    enum Kind {
        none("   "),
        group("g  "),
        account(" a "),
        acl("  l"),
        cache("env"),
        error("!!!");

        private String m_value;

        public String getValue() {
            return m_value;
        }

        private Kind(String value) {
            m_value = value;
        }
    }

    enum Indent {in,out}

    /**
     * Adds message to trace entry
     * @param kind
     * @param message
     */
    public void addTrace(Kind kind, String message);

    /**
     * Add section header to trace entry
     * @param kind
     * @param message
     */
    public void addTraceStartSection(Kind kind, String message);

    /**
     * End current trace section (section is defined by any number of addTrace() calls that take place after an addTraceStartSection() call).
     */
    public void addTraceEndSection();

    /**
     * End current trace section (section is defined by any number of addTrace() calls that take place after an addTraceStartSection() call).
     * @param result
     * @param adminType
     */
    public void addTraceEndSection(boolean result, IUserSecurityCache.AdminType adminType);

    /**
     * End current trace section (section is defined by any number of addTrace() calls that take place after an addTraceStartSection() call).
     */
    public void addTraceEndSection(int count);

    /**
     * Formats all information added to the trace in a string output
     * @return
     */
    public String formatTrace();

    /**
     * Clear all trace data.
     */
    public void clear();
}

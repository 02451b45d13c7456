package oracle.webcenter.sync.impl;

import org.apache.commons.lang.StringUtils;

/**
 * A helper class for building query filter.
 * <p>
 * Query filter consists of two parts: a list of fields and a QueryText string. 
 * Fields allow to specify metadata fields to be returned. QueryText program language specifies 
 * selection criteria of returned objects. Both the fields and QueryText string are required 
 * to get desired result.
 * <p>
 * This class is used as follows:
 * <ol>
 * <li>Create instance of this class</li>
 * <li>Use {@link #filter(String, String) } to specify selection criteria</li>
 * <li>Use {@link #getFilterFields() } to get field list and {@link #toString() } 
 *       to get QueryText string.</li>
 * </ol>
 * <p>
 * Example of use:
 * <pre><code>
 * final QueryFilterBuilder filter = new QueryFilterBuilder()
 *     .filter(firstField, firstValue)
 *     .filter(secondField, secondValue);
 * 
 * ridcRequest.param(QueryFilterBuilder.FilterFields, filter.getFilterFields());
 * ridcRequest.param(QueryFilterBuilder.QueryFilter, filter.toString());
 * </code></pre>
 */
public final class QueryFilterBuilder {

    /**
     * Name of the RIDC field which contains comma separated list of metadata
     * fields names, that are to be returned.
     * <p>
     * 
     * Fields allow to specify metadata fields to be returned. Use this field
     * in pair with {@link #QueryFilter} to get desired result.
     */
    public static final String FilterFields = "FilterFields";

    /**
     * Name of the RIDC field which contains query string in QueryText
     * program language.
     * <p>
     * QueryText specifies selection criteria of returned objects. Use this field
     * in pair with {@link #FilterFields} to get desired result.
     */
    public static final String QueryFilter = "QueryFilter";
    
    /**
     * Helper buffer for constructing the filter fields string.
     */
    private final StringBuilder filterFields = new StringBuilder();

    /**
     * Helper instance of QueryTextBuilder for constructing filter
     * part.
     */
    private final QueryTextBuilder queryFilter = new QueryTextBuilder();

    /**
     * Add a filter condition.
     * <p>
     * Adds condition that <i>field</i> should match the specified <i>value</i>. 
     * Note that you can specify only a single condition for a specified 
     * <i>field</i>.
     * <p>
     * This method is not multithread safe.
     * 
     * @param field a field name in the system
     * @param value a field value
     * @return this object to allow invocation chaining
     * @throws IllegalArgumentException if field name is not {@link StringUtils#isAlphanumeric(java.lang.String) alpha-numeric}
     */
    public QueryFilterBuilder filter(final String field, final String value) throws IllegalArgumentException {
        // Checking the field first means a rejected call leaves both buffers untouched;
        // commons-lang returns false for a null field.
        if (!StringUtils.isAlphanumeric(field) ) {
            throw new IllegalArgumentException();
        }

        // A non-empty field list means a condition already exists, so the comma and the <and> are
        // added together and fields stay aligned with conditions.
        if (filterFields.length() > 0) {
            filterFields.append(',');
            queryFilter.and();
        }
        
        filterFields.append(field);
        // QueryTextBuilder checks the field again and escapes the value; the value must not be
        // null.
        queryFilter.matches(field, value);
        
        return this;
    }

    /**
     * Return value for {@link #FilterFields} field.
     * 
     * @return the filterFields comma separated list of filter fields to be returned by query
     */
    public String getFilterFields() {
        // Returns an empty string when no filter was added.
        return filterFields.toString();
    }

    /**
     * Return value for {@link #QueryFilter} field.
     * 
     * @return QueryText string which specifies selection criteria for query
     */
    @Override
    public String toString() {
        return queryFilter.toString();
    }
}

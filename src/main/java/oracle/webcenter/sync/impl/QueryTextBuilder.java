package oracle.webcenter.sync.impl;

import org.apache.commons.lang.StringUtils;

/**
 * This class is a helper class for building QueryText string.
 * <p>
 * QueryText specifies selection criteria for the query and can be used, for example, in search queries. 
 * <p>
 * This class is to be used as follows:
 * <ol>
 * <li>Create an instance of this class.</li>
 * <li>Use criteria method to construct the QueryText.</li>
 * <li>Use {@link #toString() } to build QueryText string.</li>
 * </ol>
 * <p>
 * For example:
 * <pre><code>
 * final String query = queryText()
 *     .matches(firstField, firstValue).and()
 *     .matches(secondField, secondValue)
 *     .toString();
 * </code></pre>
 */
public final class QueryTextBuilder {
    
    /**
     * Helper buffer for constructing QueryText.
     */
    private final StringBuilder queryText = new StringBuilder();
    
    /**
     * Simple factory for creating new instances of this class.
     * Created objects can be simply used to build QueryText.
     * 
     * @return new instance of class for building QueryText
     */
    public static QueryTextBuilder queryText() {
        return new QueryTextBuilder();
    }

    /**
     * Append <i>and</i> operand to QueryText.
     * <p>
     * <i>and</i> operand is used to combine conditions.
     * <p>
     * This method is not multithread safe.
     *
     * @return this object to allow invocation chaining
     */
    public QueryTextBuilder and() {
        // Only the separator is appended; the caller must put a criterion on each side, since
        // nothing here checks that.
        queryText.append(" <and> ");
        return this;
    }
    
    /**
     * Inline search sub-query in the QueryText.
     * <p>
     * This method is not multithread safe.
     * 
     * @param query query to be inserted in QueryText
     * @param fullText whether this is full-text query or not
     * @return this object to allow invocation chaining
     */
    public QueryTextBuilder qsch(final String query, boolean fullText) {
        // fullText selects the ftx tag; otherwise the qsch tag is used.
        final String tag = fullText? "ftx" : "qsch";
        queryText.append('<').append(tag).append('>');
        // The query must not be null; e.g. "a<b>c" becomes "a b c", and backticks and backslashes
        // pass through unescaped.
        for (int i = 0; i < query.length(); i++) {
            char c = query.charAt(i);
            switch (c) {
                case '<':
                case '>':
                    // Angle brackets are replaced so no tags get nested in the sub-query.
                    queryText.append(' ');
                    break;
                default:
                    queryText.append(c);
            }
        }
        queryText.append("</").append(tag).append('>');

        return this;
    }
    
    /**
     * Add matches criteria to QueryText.
     * <p>
     * This method is not multithread safe.
     * 
     * @param field field name to add criteria
     * @param value value to be matched
     * @return this object to allow invocation chaining
     * @throws IllegalArgumentException if field name is not {@link StringUtils#isAlphanumeric(java.lang.String) alpha-numeric}
     * @see #criteria(java.lang.String, java.lang.String, java.lang.String) 
     */
    public QueryTextBuilder matches(final String field, final String value) throws IllegalArgumentException {
        return criteria(field, "matches", value);
    }
    
    /**
     * Add contains criteria to QueryText.
     * <p>
     * This method is not multithread safe.
     * 
     * @param field field name to add criteria
     * @param value value to be matched
     * @return this object to allow invocation chaining
     * @throws IllegalArgumentException if field name is not {@link StringUtils#isAlphanumeric(java.lang.String) alpha-numeric}
     * @see #criteria(java.lang.String, java.lang.String, java.lang.String) 
     */
    public QueryTextBuilder contains(final String field, final String value)
            throws IllegalArgumentException {
        return criteria(field, "contains", value);
    }

    /**
     * Add substring criteria to QueryText.
     * <p>
     * This method is not multithread safe.
     * 
     * @param field field name to add criteria
     * @param value value to be matched
     * @return this object to allow invocation chaining
     * @throws IllegalArgumentException if field name is not {@link StringUtils#isAlphanumeric(java.lang.String) alpha-numeric}
     * @see #criteria(java.lang.String, java.lang.String, java.lang.String) 
     */
    public QueryTextBuilder substring(final String field, final String value) 
            throws IllegalArgumentException {
        return criteria(field, "substring", value);
    }
    
    /**
     * Helper method to add criteria to QueryText.
     * <p>
     * This methods adds <code>field OP `value`</code> to QueryText,
     * where <code>OP</code> is operator name, i.e. matches, contains 
     * or substring.
     * <p>
     * This method escapes backtick (`) and backslash (\) characters in 
     * <i>value</i>.
     * <p>
     * This method is not multithread safe.
     * 
     * @param field field name to add criteria
     * @param operator operator name
     * @param value value used in criteria
     * @return this object to allow invocation chaining
     * @throws IllegalArgumentException if field name is not {@link StringUtils#isAlphanumeric(java.lang.String) alpha-numeric}
     */
    private QueryTextBuilder criteria(final String field,
                                      final String operator,
                                      final String value) {
        // The field is checked before anything is appended, so a rejected call leaves the buffer
        // unchanged; a null field is rejected, and the value must not be null.
        if (!StringUtils.isAlphanumeric(field)) {
            throw new IllegalArgumentException();
        }
        
        // This is only a sizing hint: the 6 covers " <", "> " and the two backticks, and the
        // buffer still grows for escapes or existing content.
        queryText.ensureCapacity(
                field.length() + value.length()
                        + operator.length() + 6);  
        
        queryText.append(field);
        queryText.append(" <").append(operator).append("> ");
        queryText.append('`');
        // Example: field title with value a`b\c yields title <matches> `a\`b\\c`.
        for (int i = 0; i < value.length(); ++i) {
            final char c = value.charAt(i);
            if (c == '\\' || c == '`') {
                queryText.append('\\');
            }
            queryText.append(c);
        }
        queryText.append('`');
        
        return this;
    }
    
    /**
     * Returns QueryText string.
     * 
     * @return constructed QueryText string
     */
    @Override
    public String toString() {
        // Returns an empty string when no criteria were added.
        return queryText.toString();
    }
    
}

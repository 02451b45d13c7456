/*
 * Parses and holds a single sort directive, a field name plus ascending or descending order, taken
 * from a request parameter value. valueOf splits the raw text at the first colon and reports
 * malformed text as InvalidRequestException, while the constructor requires both parts to be
 * non-null. toString writes the same field:order form that valueOf reads, and equals and hashCode
 * both compare the field and the order.
 */
package oracle.webcenter.sync.rest;

import oracle.webcenter.sync.exception.InvalidRequestException;

import org.apache.commons.lang.Validate;

public final class OrderByParam
{
    /**
     * Same text as QueryParams.orderBy.
     */
    public static final String orderBy = "orderBy";

    /**
     * Parse sort order parameter
     * <p>
     * The value is either "field" or "field:order", where order is
     * asc or desc. Without an order, asc is used.
     * </p>
     */
    public static OrderByParam valueOf(String paramValue)
        throws InvalidRequestException
    {
        // A missing parameter yields null rather than a default ordering, so callers must handle
        // null.
        if (paramValue == null)
            return null;

        String fieldName = paramValue;
        Order sortOrder = Order.asc;

        try
        {
            int sepPos = paramValue.indexOf(':');

            // Only the first colon splits: "name:desc" gives field name with desc, "name:" fails
            // on the empty order, and "a:b:desc" hands "b:desc" to Order.valueOf, which throws.
            if (sepPos > 0)
            {
                fieldName = paramValue.substring(0, sepPos);
                sepPos++;
                sortOrder = Order.valueOf(paramValue.substring(sepPos));
            }
            else if (sepPos == 0)
            {// empty field name
                throw new IllegalArgumentException();
            }
        }
        catch (IllegalArgumentException e)
        {
            // Order.valueOf matches constant names exactly, so "DESC" also ends up here.
            throw new InvalidRequestException();
        }

        return new OrderByParam(fieldName, sortOrder);
    }

    private final String m_fieldName;
    private final Order m_sortOrder;

    public OrderByParam(String fieldName, Order sortOrder)
    {
        // Validate.notNull throws IllegalArgumentException, not InvalidRequestException.
        Validate.notNull(fieldName, "Missing sort field");
        Validate.notNull(sortOrder, "Missing sort order");

        m_fieldName = fieldName;
        m_sortOrder = sortOrder;
    }

    public String getFieldName()
    {
        return m_fieldName;
    }

    public Order getSortOrder()
    {
        return m_sortOrder;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(m_fieldName)
            .append(":")
            .append(m_sortOrder.toString());
        return sb.toString();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof OrderByParam))
            return false;

        OrderByParam other = (OrderByParam) obj;
        return m_sortOrder == other.m_sortOrder
                && m_fieldName.equals(other.m_fieldName);
    }

    @Override
    public int hashCode()
    {
        return m_sortOrder.hashCode() * 31 + m_fieldName.hashCode();
    }

    public enum Order
    {
        asc,
        desc;
    }
}

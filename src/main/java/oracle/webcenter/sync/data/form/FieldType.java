/*
 * Defines five fixed type constants, STRING through ACL, with no extra state or behaviour.
 */
package oracle.webcenter.sync.data.form;

public enum FieldType {

    STRING, INTEGER, DECIMAL, DATE, ACL;
}

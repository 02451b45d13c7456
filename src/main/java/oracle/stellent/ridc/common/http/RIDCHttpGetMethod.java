package oracle.stellent.ridc.common.http;

/**
 * GET request; its parameters go in the query string.
 */
public interface RIDCHttpGetMethod extends RIDCHttpMethod {
}

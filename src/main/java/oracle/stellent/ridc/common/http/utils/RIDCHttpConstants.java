/*
 * Shared constants: the string "any" and an enum naming the choice of HTTP library.
 */
package oracle.stellent.ridc.common.http.utils;

public class RIDCHttpConstants {
	public static final String ANY = "any";
	public enum HttpLibrary{
		httpurlconnection, oracle
	}

}

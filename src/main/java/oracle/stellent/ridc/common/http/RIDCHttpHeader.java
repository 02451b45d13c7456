package oracle.stellent.ridc.common.http;

/**
 * One HTTP header line. A header sent several times is reported as several headers with the same
 * name.
 */
public interface RIDCHttpHeader {
	String getName();
	String getValue();
}

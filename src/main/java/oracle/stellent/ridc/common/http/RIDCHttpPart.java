/*
 * A named piece of multipart content with its kind, its content and a text encoding.
 */
package oracle.stellent.ridc.common.http;

public interface RIDCHttpPart<T> {
	
	public static enum PartType {
		STRING,
		TRANSFERFILE,
	};

	PartType getType();	
	String getName();	
	T getContent();
	String getEncoding();

}

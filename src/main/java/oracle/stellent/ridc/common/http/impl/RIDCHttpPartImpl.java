/*
 * Holds one multipart part: a name, a content object and an optional encoding. Its kind is not
 * stored. It is worked out from the content's runtime class on each call, and callers use that
 * kind to choose headers and how the content's bytes are written.
 */
package oracle.stellent.ridc.common.http.impl;

import oracle.stellent.ridc.common.http.RIDCHttpPart;
import oracle.stellent.ridc.common.util.StringTools;
import oracle.stellent.ridc.model.TransferFile;

public class RIDCHttpPartImpl<T> implements RIDCHttpPart<T> {
	private String name;
	private T content;
	private String encoding;
	
	public RIDCHttpPartImpl(String name, T content) {
		this.name = name;
		this.content = content;
	}
	
	public RIDCHttpPartImpl(String name, T content, String encoding) {
		this(name, content);
		this.encoding = encoding;
	}
	
	@Override
	public T getContent() {
		return content;
	}
	
	@Override
	public PartType getType() {
		// Content that is neither a TransferFile nor a String, null content included, gives a null
		// type. Multipart then skips the part both when sizing and when writing.
		PartType type = null;
		if (content instanceof TransferFile) {
			type = PartType.TRANSFERFILE;
		}
		else if (content instanceof String) {
			type = PartType.STRING;
		}
		return type;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	protected void setName(String name) {
		this.name = name;
	}
	
	@Override
	public String getEncoding() {
		// A null or empty encoding is replaced by UTF-8 and stored, so later calls return UTF-8
		// without checking again.
		if(StringTools.isEmpty(encoding))
			encoding = "UTF-8";
		return encoding;
	}
	
	protected void setEncoding(String encoding) {
		this.encoding = encoding;
	}
}

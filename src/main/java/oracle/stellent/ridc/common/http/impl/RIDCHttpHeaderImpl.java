/*
 * A header implementation that keeps its name and value in the NameValuePair superclass.
 */
package oracle.stellent.ridc.common.http.impl;

import oracle.stellent.ridc.common.http.RIDCHttpHeader;
import oracle.stellent.ridc.common.util.NameValuePair;

public class RIDCHttpHeaderImpl extends NameValuePair implements RIDCHttpHeader{
	public RIDCHttpHeaderImpl(String name, String value) {
		super(name, value);
	}
}

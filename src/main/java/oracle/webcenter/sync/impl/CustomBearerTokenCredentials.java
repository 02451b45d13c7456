/*
 * Supplies bearer-token credentials whose token is read from the shared auth header on each
 * getToken call, so later header changes are picked up.
 */
package oracle.webcenter.sync.impl;

import oracle.stellent.ridc.auth.impl.BearerTokenCredentials;

public class CustomBearerTokenCredentials extends BearerTokenCredentials {

    BearerTokenAuthHeader header;

    public CustomBearerTokenCredentials(BearerTokenAuthHeader header) {
        super("XXXXXXXXXXX");
        this.header = header;
    }

    @Override
    public char[] getToken() {
        return header.getValue().toCharArray();
    }

}

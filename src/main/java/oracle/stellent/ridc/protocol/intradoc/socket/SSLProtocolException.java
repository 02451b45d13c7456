/*
 * A ProtocolException subtype that SSLSocketConnection throws when the keystore, key or trust
 * managers, or SSL context cannot be loaded or set up; each constructor just passes its arguments
 * to the matching ProtocolException constructor.
 */
package oracle.stellent.ridc.protocol.intradoc.socket;

import oracle.stellent.ridc.i18n.locale.LocaleMessage;
import oracle.stellent.ridc.protocol.ProtocolException;

public class SSLProtocolException extends ProtocolException {

    public SSLProtocolException() {
        super();
    }

    /**
     * @param message
     */
    public SSLProtocolException(LocaleMessage message) {
        super(message);
    }

    /**
     * @param message
     * @param cause
     */
    public SSLProtocolException(LocaleMessage message, Throwable cause) {
        super(message, cause);
    }

    /**
     * @param cause
     */
    public SSLProtocolException(Throwable cause) {
        super(cause);
    }
    

}

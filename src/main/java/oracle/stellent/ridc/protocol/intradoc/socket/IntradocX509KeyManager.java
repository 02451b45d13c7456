package oracle.stellent.ridc.protocol.intradoc.socket;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

/**
 * Extension of X509KeyManager interface to allow for a Alias or Nickname to be associated with a single
 * key/certificate entry in a JKS keyStore.  This will allow for the user to determine which Certificate is used during
 * the SSL Handshake.
 */
public class IntradocX509KeyManager implements X509KeyManager {
	/**
	 * The only alias this manager will ever offer for client authentication.
	 */
	private String m_alias; //Associated Keystore alias 
	private X509KeyManager m_keyManager; //Associated KeyManager from KeyManagerFactory
	public IntradocX509KeyManager(String alias, X509KeyManager keyManager) {
		m_alias = alias;
		m_keyManager = keyManager;
	}
	@Override
	public PrivateKey getPrivateKey(String string) {
		return m_keyManager.getPrivateKey(string);
	}
	@Override
	public X509Certificate[] getCertificateChain(String string) {
		return m_keyManager.getCertificateChain(string);
	}
	@Override
	public String[] getClientAliases(String string, Principal[] principals) {
		return m_keyManager.getClientAliases(string, principals);
	}
	@Override
	public String[] getServerAliases(String string, Principal[] principals) {
		return m_keyManager.getServerAliases(string, principals);
	}
	@Override
	public String chooseServerAlias(String string, Principal[] principals, Socket socket) {
		return m_keyManager.chooseServerAlias(string, principals, socket);
	}
	/**
	 * The configured alias is returned only if the wrapped manager lists it for one of the
	 * requested key types and issuers. Otherwise null is returned, and no client certificate is
	 * chosen. All other methods delegate unchanged.
	 */
	@Override
	public String chooseClientAlias(String[] keyTypeLibrary, Principal[] issuers, Socket socket) {
		//Inspect the keyManager to ensure an alias is available
		boolean hasAlias=false;
		for(int i=0; i<keyTypeLibrary.length && !hasAlias; i++) {
			String[] aliases=m_keyManager.getClientAliases(keyTypeLibrary[i], issuers);
			if(aliases!=null) {
				for(int j=0; j<aliases.length && !hasAlias; j++) {
					if(aliases[j].equals(m_alias)) {
						hasAlias=true;
					}
				}
			}
		}
		// The caller sees null both when no aliases exist and when the configured alias is not
		// among them.
		return hasAlias?m_alias:null;
	}
}

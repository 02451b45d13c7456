package oracle.stellent.ridc.protocol.intradoc.socket;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;

import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.LogFactory;
import oracle.stellent.ridc.common.util.StreamUtil;
import oracle.stellent.ridc.common.util.StringTools;
import oracle.stellent.ridc.i18n.locale.RIDCMessages;
import oracle.stellent.ridc.protocol.ProtocolException;
import oracle.stellent.ridc.protocol.intradoc.IntradocClientConfig;

/**
 * @see Connection
 */
public class SSLSocketConnection extends SocketConnection {
    
    private ILog m_log = LogFactory.getLog(this.getClass());
    
    public SSLSocketConnection(IntradocClientConfig config) {
    	super(config);
    }

    /**
     * Create a new encrypted socket.
     * @throws IOException 
     * @throws ProtocolException 
     */
	@Override
    protected Socket createSocket() throws ProtocolException, IOException {
        SocketFactory factory;
        
        //If a relative/absolute path to a JKS keystore file has not been provided, then just use the default SSLSocketFactory
        if(StringTools.isEmpty(getConfig().getKeystoreFile())) {
        	// With no keystore file, the JVM default SSL factory is used, and the alias,
        	// algorithm, trust file and protocol settings have no effect.
        	factory = SSLSocketFactory.getDefault();
        } else {
            KeyManager[] trustedCerts = null;
            TrustManager[] trustStore = null;
            KeyManagerFactory keyFactory;
        	TrustManagerFactory trustedFactory;
        	SSLContext clientContext;

        	//Loading KeyStore into memory
        	KeyStore keyStore;
    		try {
    			// The keystore type is always JKS, whatever the file actually contains.
    			keyStore = KeyStore.getInstance("JKS"); //Use JKS - Java KeyStore by default
    		} catch (KeyStoreException e) {
    			throw new SSLProtocolException(RIDCMessages.protocol_unable_to_instantiate("Keystore", e.getMessage()), e);
    		}
        	FileInputStream inputStream = null;
    		try {
    			inputStream = new FileInputStream(getConfig().getKeystoreFile());
    			keyStore.load(inputStream, getConfig().getKeystorePassword());
    		} catch (Exception e) {
    			throw new SSLProtocolException(RIDCMessages.protocol_not_a_valid_keystore("Keystore", getConfig().getKeystoreFile()), e);
    		} finally {
    			StreamUtil.closeStream(inputStream);
    		}
        	
    		//Use a encryption Algorithm if one is provided; -- Use the default one associated with the SecurityProvider if one is not provided
    		String algorithm = getConfig().getAlgorithm();
        	if(StringTools.isEmpty(algorithm)) {
        		// An empty or unset algorithm falls back to the JVM default. That same name is
        		// reused below for the TrustManagerFactory, so it must be valid there too.
        		algorithm = KeyManagerFactory.getDefaultAlgorithm();
        	}
			try {
				keyFactory = KeyManagerFactory.getInstance(algorithm);
			} catch (NoSuchAlgorithmException e) {
    			throw new SSLProtocolException(RIDCMessages.protocol_not_a_valid_algorithm(getConfig().getAlgorithm(), ""), e);
			}

    		//Use the alias password (if specified) or just the keystore password
			char[] password;
			char[] aliasPassword=getConfig().getKeystoreAliasPassword();
			// A null or zero-length alias password falls back to the keystore password.
			if(aliasPassword==null || aliasPassword.length==0) {
				password=getConfig().getKeystorePassword();
			} else {
				password=aliasPassword;
			}
    		try {
				// KeyManagerFactory.init takes a single password, so every key entry must open
				// with it.
				keyFactory.init(keyStore, password);
			} catch (Exception e) {
    			throw new SSLProtocolException(RIDCMessages.protocol_unable_to_initialize("Keystore"), e);
			}
    		trustedCerts = keyFactory.getKeyManagers();
    		
    		//If a specific alias is target, then filter down KeyManager to just the one provided
    		if(!StringTools.isEmpty(getConfig().getKeystoreAlias())) {
                // Only X509KeyManager instances are wrapped to pin the alias. Other key manager
                // types are left as they are.
                for (int i = 0; i < trustedCerts.length; i++) {
                    if (trustedCerts[i] instanceof X509KeyManager) {
                    	trustedCerts[i] = new IntradocX509KeyManager(getConfig().getKeystoreAlias(), (X509KeyManager)trustedCerts[i]);
                    }
                }
            }
    		
            //Generate a trusted factory using the same encryption algorithm used for the KeyManager 
        	try {
				trustedFactory = TrustManagerFactory.getInstance(algorithm);
			} catch (NoSuchAlgorithmException e) {
	        	throw new SSLProtocolException(RIDCMessages.protocol_not_a_valid_algorithm(getConfig().getAlgorithm(), "(TrustManager)"), e);
			}

			//If a separate trust manager keystore file provided -- load it
        	if(!StringTools.isEmpty(getConfig().getTrustManagerFile())) {
        		try {
        			// Loading replaces the contents of keyStore, so trust comes only from this
        			// file. The key managers were already initialised above from the original
        			// keystore.
        			inputStream = new FileInputStream(getConfig().getTrustManagerFile());
        			keyStore.load(inputStream, getConfig().getTrustManagerPassword());
        		} catch (Exception e) {
        			throw new SSLProtocolException(RIDCMessages.protocol_not_a_valid_keystore("TrustManager", getConfig().getTrustManagerFile()), e);
        		} finally {
        			StreamUtil.closeStream(inputStream);
        		}
        	}

        	try {
        		// With no separate trust file, the keystore file also supplies the trusted
        		// certificates.
        		trustedFactory.init(keyStore);
    		} catch (KeyStoreException e) {
    			throw new SSLProtocolException(RIDCMessages.protocol_unable_to_initialize("TrustManager"), e);
    		}
    		trustStore = trustedFactory.getTrustManagers();
    		
    		//Create a client wrapping the KeyManager and TrustManagers
    		String clientType = getConfig().getSecureSocketProtocol();
    		try {
    			// The protocol defaults to "TLS" when none is configured.
    			clientContext = SSLContext.getInstance(clientType);
    		} catch (NoSuchAlgorithmException e) {
    			throw new SSLProtocolException(RIDCMessages.protocol_not_a_valid_algorithm("Algorithm [" + clientType + "]", "(SSLContext)"), e);
    		}
    		
    		try {
    			// A null SecureRandom makes SSLContext use its default source of randomness.
    			clientContext.init(trustedCerts, trustStore, null);
    		} catch (KeyManagementException e) {
    			throw new SSLProtocolException(RIDCMessages.protocol_unable_to_initialize("SSL Context"), e);
    		}
    		factory = clientContext.getSocketFactory();
        }
        
        m_log.log(RIDCMessages.protocol_creating_new_ssl_socket(getConfig().getConnectionString()), ILog.Level.DEBUG);
        
        // The socket connects immediately to the configured host and port. The handshake is not
        // started explicitly here.
        return factory.createSocket(getConfig().getHostname(), getConfig().getPort());

	}
}

package oracle.stellent.ridc.config;

import java.io.InputStream;
import java.io.OutputStream;

import oracle.stellent.ridc.IdcClientManager;

/**
 * Reads and writes the clients of a client manager, each configured by a T.
 */
public interface ConfigurationSerializer<T> {

    IdcClientManager readConfiguration(InputStream inputStream) throws ConfigurationException;

    void serializeConfiguration(OutputStream outputStream, IdcClientManager clientManager) throws ConfigurationException;
}

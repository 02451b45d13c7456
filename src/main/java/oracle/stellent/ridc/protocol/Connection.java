package oracle.stellent.ridc.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Represents a connection to the Content Server. 
 */
public abstract class Connection
{
    /**
     * Connect to the Content Server.
     */
    public void connect() throws ProtocolException
    {
    }
    
    /**
     * Determine if the connection is open.
     * @return true if open; false otherwise.
     */
    public abstract boolean isConnected();
    
    /**
     * Close the connection.
     */
    public void close() throws ProtocolException
    {      
    }
    
    /**
     *	Reset the state of the connection.
     */
    protected void reset()
    {
    }
    
    /**
     * Obtain an OutputStream that writes to the connection.
     * @return An output stream that writes to the connection.
     */
    public abstract OutputStream getOutputStream() throws IOException;
    
    /**
     * Obtain an InputStream that reads from the connection.
     * @return An InputStream that reads from the connection.
     */
    public abstract InputStream getInputStream() throws IOException;    
}

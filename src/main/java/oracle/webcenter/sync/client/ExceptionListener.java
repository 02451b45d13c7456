/*
 * Callback receiving an exception together with the SyncClient it came from.
 */
package oracle.webcenter.sync.client;

public interface ExceptionListener
{
    public void notifyException(SyncClient sync, Exception e);
}

/*
 * A callback that receives a completed request's URI, timing, bytes transferred and status code.
 */
package oracle.webcenter.sync.client;

public interface StatsListener {
    
    void onRequestComplete(String uri, long startTime, long estimatedDuration, long bytesTransferred, int statusCode);

}

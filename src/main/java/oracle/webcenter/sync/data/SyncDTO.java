package oracle.webcenter.sync.data;

import java.io.Serializable;

/**
 * Abstract parent class for all sync DTOs (data transfer objects).
 */
public abstract class SyncDTO implements Serializable {

    private static final long serialVersionUID = 1L;
    private final long retrievedTime;

    /**
     * Constructor for SyncDTO.
     */
    public SyncDTO() {
        // nanoTime values are only comparable within the same JVM run. They are not wall-clock
        // time, yet they are serialized as is.
        retrievedTime = System.nanoTime();
    }

    /**
     * @return time at which this object was retrieved.  This value may be used ensure that the most
     * recent version is used when determining if some object exists in a collection by identity.
     */
    public long getRetrievedTime() {
        return retrievedTime;
    }

}

/*
 * Builds RIDC service failures with a chosen status code and message key, plus a protocol failure
 * wrapping a connect error. It checks which SyncException subclass the mapper returns for each,
 * and that the cause is kept and the resource id is taken from the key.
 */
package oracle.webcenter.sync.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.net.ConnectException;

import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.impl.DataFactoryImpl;
import oracle.stellent.ridc.protocol.ProtocolException;
import oracle.stellent.ridc.protocol.ServiceException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.exception.SyncException;
import oracle.webcenter.sync.exception.SyncExceptionFactory;
import oracle.webcenter.sync.exception.SyncIOException;
import oracle.webcenter.sync.exception.UnauthorizedException;

import org.junit.Test;

public class IdcExceptionMapperTest {

    private final IdcExceptionMapper mapper = new IdcExceptionMapper(new SyncExceptionFactory(null));

    /**
     * Fills a binder's local data the way a failed service response carries it; a null key leaves
     * StatusMessageKey out entirely, so the mapper can only decide from StatusCode.
     */
    private static ServiceException serviceException(String statusCode, String statusMessageKey) {
        DataBinder binder = new DataFactoryImpl().createBinder();
        binder.putLocal("StatusCode", statusCode);
        binder.putLocal("StatusMessage", "failed");
        if (statusMessageKey != null) {
            binder.putLocal("StatusMessageKey", statusMessageKey);
        }
        return new ServiceException(binder);
    }

    @Test
    public void statusAndCauseMapToSyncExceptions() {
        ServiceException notFound = serviceException("-16", "!csUnableToGetRevInfo!csFldDoesNotExist,abc");
        SyncException e = mapper.createSyncException("Get failed", notFound);
        assertEquals(ResourceNotFoundException.class, e.getClass());
        assertSame(notFound, e.getCause());
        // The id is the argument after csFldDoesNotExist in the key, here abc.
        assertEquals("abc", ((ResourceNotFoundException) e).getResourceId());

        assertEquals(UnauthorizedException.class,
                mapper.createSyncException("x", serviceException("-1", "!csSecurityValidationFailed")).getClass());
        // This has the same -1 status as the line before; only the unknown key turns the result
        // into the generic SyncContentSpiException.
        assertEquals(SyncContentSpiException.class,
                mapper.createSyncException("x", serviceException("-1", "!csSomethingUnknown")).getClass());
        // without a key the status code decides
        assertEquals(ResourceNotFoundException.class,
                mapper.createSyncException("x", serviceException("-16", null)).getClass());

        // a transport failure with an IOException in its cause chain
        ProtocolException io = new ProtocolException(new RuntimeException(new ConnectException("refused")));
        // The ConnectException sits two levels down, under a RuntimeException, so the mapper must
        // walk the cause chain rather than look only at the direct cause.
        assertEquals(SyncIOException.class, mapper.createSyncException("x", io).getClass());
    }
}

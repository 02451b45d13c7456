package oracle.stellent.ridc.convenience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.text.DateFormat;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import oracle.stellent.ridc.IdcClient;
import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.IdcClientManager;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.convenience.monitor.ContentHistoryWatcher;
import oracle.stellent.ridc.convenience.usersecurity.CacheId;
import oracle.stellent.ridc.convenience.usersecurity.impl.TimedIdcContext;
import oracle.stellent.ridc.convenience.usersecurity.impl.UserSecurityGroupsCache;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.ContentServer;

/** The convenience helpers against the stand-in server, over the idc socket protocol. */
public class ConvenienceHelpersTest {

    private static ContentServer server;
    private static IdcClient client;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the server bind a free port. The client URL reads that port back, so both
        // must be set up in this order.
        server = ContentServer.start(0);
        client = new IdcClientManager().createClient("idc://127.0.0.1:" + server.getIdcPort());
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private static DataBinder send(IdcContext context, String service, String... locals) throws IdcClientException {
        DataBinder binder = client.createBinder();
        binder.putLocal("IdcService", service);
        // locals are read in name, value pairs. An odd count throws at locals[i + 1] before
        // anything is sent.
        for (int i = 0; i < locals.length; i += 2) {
            binder.putLocal(locals[i], locals[i + 1]);
        }
        return client.sendRequest(context, binder).getResponseAsBinder();
    }

    private static DataObject docInfo(String docName) throws IdcClientException {
        // Takes the first DOC_INFO row, so a document the server does not return fails here at
        // get(0).
        return send(new IdcContext("jdoe"), "DOC_INFO_BY_NAME", "dDocName", docName).getResultSet("DOC_INFO").getRows().get(0);
    }

    /** jdoe may read and write Public documents; with AuthorDelete on, he may also delete the ones he wrote. */
    @Test
    public void securityCacheGrantsDeleteToTheAuthorOnly() throws Exception {
        UserSecurityGroupsCache cache = new UserSecurityGroupsCache(client, 10, 60000L, 120000L, new IdcContext("jdoe"));
        CacheId jdoe = cache.getCacheIdForUser(new IdcContext("jdoe"), null);

        // Both documents are Public, and the javadoc says jdoe wrote only the first. So 7 adds
        // delete to the read and write that 3 grants.
        assertEquals(7, cache.getAccessLevelForDocument(jdoe, docInfo("DOC000001"), null));
        assertEquals(3, cache.getAccessLevelForDocument(jdoe, docInfo("DOC000004"), null));
    }

    /** Only the server's "not logged in" answer to the ping counts as an expired context. */
    @Test
    public void timedContextExpiresWhenTheServerRejectsIt() {
        // A context with no user gets the server's not-logged-in answer to the ping, so only that
        // one reports expired.
        assertTrue(new TimedIdcContext(new IdcContext(), client).hasContextExpired());
        assertFalse(new TimedIdcContext(new IdcContext("jdoe"), client).hasContextExpired());
    }

    @Test
    public void historyWatcherReportsANewRevision() throws Exception {
        final CountDownLatch started = new CountDownLatch(1);
        // The override only signals that startup has finished. The latch makes the test restore
        // the revision after the watcher has taken its baseline, so the change is seen as new.
        ContentHistoryWatcher watcher = new ContentHistoryWatcher(client, new IdcContext("jdoe")) {
            @Override
            protected DateFormat initializeDateFormat(IdcContext context) throws IdcClientException {
                // Called once, when the startup query has found the newest history entry.
                DateFormat format = super.initializeDateFormat(context);
                started.countDown();
                return format;
            }
        };
        final BlockingQueue<DataObject> events = new LinkedBlockingQueue<DataObject>();
        // Observers get each new history row. The queue hands them from the watcher's thread to
        // the test thread.
        watcher.addObserver((observable, row) -> events.add((DataObject) row));
        watcher.setSleep(20);
        watcher.start();
        try {
            assertTrue(started.await(10, TimeUnit.SECONDS));
            // Restoring a revision of DOC000001 makes the server add a history entry. The
            // assertions expect it as a Checkin of that document.
            send(new IdcContext("jdoe"), "RESTORE_REVISION", "dID", docInfo("DOC000001").get("dID"));

            DataObject event = events.poll(10, TimeUnit.SECONDS);
            assertNotNull(event);
            assertEquals("DOC000001", event.get("dDocName"));
            assertEquals("Checkin", event.get("dAction"));
        } finally {
            // Stopping in finally ends the watcher's polling even when an assertion fails.
            watcher.stop();
        }
    }
}

/*
 * Exercises the app's DocumentsProvider through ContentResolver and DocumentsContract, the way a
 * system file picker would, after signing in. Every provider call goes through offMain, which runs
 * it on a single-thread executor while waitFor keeps the app's main looper turning, so provider
 * work that needs the main thread can finish. Folder listings are queried again until the cursor
 * stops flagging EXTRA_LOADING. Writes wait for the sync service the app starts, which the test
 * then runs. Each result is checked against the server with hda queries.
 */
package oracle.webcenter.content.android.documentsprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;

import com.oracle.content.mobile.android.AppDriver;
import com.oracle.content.mobile.android.AppTest;
import com.oracle.content.mobile.android.DevicePipes;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE) // real PNG thumbnails
@Config(shadows = DevicePipes.class) // the provider streams writes and thumbnails through pipes
public class DocumentsProviderTest extends AppTest {
    /**
     * URIs built with any other authority reach no provider.
     */
    private static final String AUTHORITY = "com.oracle.webcenter.content.android.documents"; // the manifest's
    /**
     * Calls are submitted and awaited one at a time, so a single thread serves them in order.
     */
    private final ExecutorService picker = Executors.newSingleThreadExecutor();
    private ContentResolver resolver;

    /**
     * As the system picker does through DocumentsContract: the account's root, its libraries and a
     * library's files; a file read, then written (re-uploaded as a new revision); a file created,
     * written and deleted (and no longer listed); an image's thumbnail. Each result is checked on the server.
     */
    @Test
    public void browseReadWriteCreateDeleteAndThumbnails() throws Exception {
        // children, rows, read and write all use this resolver, so it must be set before any of
        // them is called.
        resolver = signedIn().getContentResolver();
        // The map goes from root summary to document id. The single root's document id is the
        // folder whose children are the libraries.
        Map<String, String> roots = rows(DocumentsContract.buildRootsUri(AUTHORITY), Root.COLUMN_SUMMARY, Root.COLUMN_DOCUMENT_ID);
        assertEquals(1, roots.size());
        Map<String, String> libraries = children(roots.values().iterator().next());
        assertTrue(libraries.toString(), libraries.keySet().containsAll(List.of("Projects", "Marketing")));
        Map<String, String> projects = children(libraries.get("Projects"));
        assertEquals(Set.of("Plans", "proposal.txt", "readme.txt"), projects.keySet());

        Uri readme = DocumentsContract.buildDocumentUri(AUTHORITY, projects.get("readme.txt"));
        // read decodes the provider's content as UTF-8 and compares it with the server's GET_FILE
        // body for the same item.
        assertEquals(hda("IdcService=GET_FILE&dDocName=DOC000001"), read(readme));
        write(readme, "edited readme");
        // The upload runs in the sync service, so the new revision shows up later. The check polls
        // DOC_INFO_BY_NAME through hdaQuietly because the lambda can't throw IOException.
        AppDriver.waitFor("revision 3", () -> hdaQuietly("IdcService=DOC_INFO_BY_NAME&dDocName=DOC000001").contains("dRevLabel=3"));
        assertEquals("edited readme", hda("IdcService=GET_FILE&dDocName=DOC000001"));

        Uri projectsUri = DocumentsContract.buildDocumentUri(AUTHORITY, libraries.get("Projects"));
        // createDocument returns the new document's URI. Listing the folder again must show
        // draft.txt before anything is written to it.
        Uri draft = offMain(() -> DocumentsContract.createDocument(resolver, projectsUri, "text/plain", "draft.txt"));
        assertTrue(children(libraries.get("Projects")).containsKey("draft.txt"));
        write(draft, "a draft");
        // id(draft) strips the account part from the document id, giving the item id that the
        // server's item parameter expects.
        AppDriver.waitFor("the draft's content", () -> hdaQuietly("IdcService=GET_FILE&item=" + id(draft)).equals("a draft"));
        offMain(() -> DocumentsContract.deleteDocument(resolver, draft));
        // The server's browse of the Projects folder is checked once, without polling, right after
        // the delete returns.
        assertFalse(hdaQuietly("IdcService=FLD_BROWSE&items=" + id(projectsUri)).contains("draft.txt"));
        assertFalse(children(libraries.get("Projects")).containsKey("draft.txt"));

        Uri logo = DocumentsContract.buildDocumentUri(AUTHORITY, children(libraries.get("Marketing")).get("logo.png"));
        // A size under EXTRA_SIZE makes openTypedAssetFileDescriptor ask the provider for a
        // thumbnail of that size instead of the file itself.
        Bundle size = new Bundle(); // what DocumentsContract.getDocumentThumbnail asks for
        size.putParcelable(ContentResolver.EXTRA_SIZE, new Point(96, 96));
        byte[] png = offMain(() -> {
            try (InputStream in = resolver.openTypedAssetFileDescriptor(logo, "image/*", size, null).createInputStream()) {
                return IOUtils.toByteArray(in); // a pipe: FileInputStream.readAllBytes would seek
            }
        });
        // decodeByteArray returns null for bytes it can't decode, so a result that isn't an image
        // fails here with a NullPointerException.
        Bitmap thumbnail = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertTrue(thumbnail.getWidth() > 0 && thumbnail.getHeight() > 0);
    }

    /** The children of a folder, name to document id, queried again (as the picker does on a change) until loaded. */
    private Map<String, String> children(String folderId) {
        Uri uri = DocumentsContract.buildChildDocumentsUri(AUTHORITY, folderId);
        // A one-element array lets the waitFor lambda hand back the rows of its last successful
        // query.
        Map<String, String>[] rows = new Map[1];
        AppDriver.waitFor("the children of " + folderId, () -> {
            Cursor c = offMain(() -> resolver.query(uri, null, (Bundle) null, null));
            // While the extras flag EXTRA_LOADING, the provider is still fetching: the rows are
            // ignored and waitFor repeats the query.
            rows[0] = c.getExtras().getBoolean(DocumentsContract.EXTRA_LOADING) ? null : read(c, Document.COLUMN_DISPLAY_NAME, Document.COLUMN_DOCUMENT_ID);
            return rows[0] != null;
        });
        return rows[0];
    }

    private Map<String, String> rows(Uri uri, String key, String value) {
        return read(offMain(() -> resolver.query(uri, null, (Bundle) null, null)), key, value);
    }

    /**
     * Reads the rows into a key-to-value map in cursor order; a repeated key keeps the later
     * value. The cursor is closed afterwards.
     */
    private static Map<String, String> read(Cursor c, String key, String value) {
        Map<String, String> m = new LinkedHashMap<>();
        while (c.moveToNext()) {
            m.put(c.getString(c.getColumnIndexOrThrow(key)), c.getString(c.getColumnIndexOrThrow(value)));
        }
        c.close();
        return m;
    }

    private String read(Uri document) {
        return offMain(() -> {
            try (InputStream in = resolver.openInputStream(document)) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        });
    }

    /** Writes the document; the app saves it and starts its sync service, which the host runs. */
    private void write(Uri document, String text) {
        // Clears services started earlier, so the wait below can only be satisfied by the one this
        // write starts.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        offMain(() -> {
            try (OutputStream out = resolver.openOutputStream(document, "w")) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            }
            return null;
        });
        // Polls rather than checking once, since the write runs on the executor thread and the
        // service may start after the stream closes.
        AppDriver.waitFor("the sync's start", () -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        // Runs the started sync service, which performs the upload to the server.
        AppDriver.deliverStartedServices();
    }

    /** The item id of a document (its id without the account). */
    private static String id(Uri document) {
        String id = DocumentsContract.getDocumentId(document);
        // Keeps what follows the first '-'. For example, "acct-X" gives "X". With no '-', indexOf
        // returns -1 and the whole id is kept.
        return id.substring(id.indexOf('-') + 1);
    }

    private String hdaQuietly(String query) {
        try {
            return hda(query);
        } catch (java.io.IOException e) {
            // Turns the checked IOException into an AssertionError, so the query can be used
            // inside waitFor lambdas.
            throw new AssertionError(e);
        }
    }

    /** Runs a call on another thread, as the system picker calls the provider, while the app's main thread runs. */
    private <T> T offMain(Callable<T> call) {
        // waitFor polls isDone so the main looper keeps running while the executor thread works. A
        // call that fails surfaces from get as an ExecutionException and is rethrown as an
        // AssertionError.
        Future<T> f = picker.submit(call);
        AppDriver.waitFor("the provider", f::isDone);
        try {
            return f.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

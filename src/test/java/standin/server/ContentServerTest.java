package standin.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import oracle.stellent.ridc.common.http.utils.RIDCHttpConstants;
import oracle.webcenter.sync.client.CheckinRequest;
import oracle.webcenter.sync.client.FolderBrowseRequest;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.client.SyncClientConfig;
import oracle.webcenter.sync.client.SyncClientFactory;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.FileContent;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.ItemList;
import oracle.webcenter.sync.exception.UnauthorizedException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The sync client, configured as the app's SyncClientManager configures it, against the stand-in server. */
public class ContentServerTest {

    private ContentServer server;

    @Before
    public void start() throws Exception {
        server = ContentServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** SyncClientManager.createClient for a Basic-auth on-premise profile. */
    private SyncClient signIn(String user, String password) {
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        SyncClientConfig config = new SyncClientConfig(URI.create("http://127.0.0.1:" + server.getPort() + "/cs/idcplg"),
                user, password.toCharArray());
        config.setHttpLibrary(RIDCHttpConstants.HttpLibrary.httpurlconnection);
        config.getIdcConfigProperties().put("socketTimeout", "-1");
        config.setUserLocale(Locale.US);
        config.setCloud(false);
        SyncClient client = SyncClientFactory.syncClientFactory().createSyncClient(config);
        client.validateClient();
        return client;
    }

    private static Item named(ItemList list, String name) {
        return list.getItems().stream().filter(i -> name.equals(i.getName())).findFirst()
                .orElseThrow(() -> new AssertionError(name + " not listed"));
    }

    @Test
    public void signInBrowseCheckInAndDownload() throws Exception {
        SyncClient client = signIn("jdoe", "welcome1");
        assertEquals("jdoe", client.getUserService().getCurrentUser().getId());

        Item projects = named(client.getItemsService().getFolderItems(FolderBrowseRequest.browse("@enterpriseLibs").pagination(0, 20)), "Projects");
        byte[] bytes = "notes \u00e9\u00fc\n\u0000\u00ff".getBytes(StandardCharsets.UTF_8);
        File created = client.getItemsService().createFile(CheckinRequest.checkinNew().parentId(projects.getId())
                .content(new FileContent(new ByteArrayInputStream(bytes), "text/plain", bytes.length, "notes.txt")));

        ItemList listing = client.getItemsService().getFolderItems(FolderBrowseRequest.browse(projects.getId()).pagination(0, 20));
        assertEquals(created.getId(), named(listing, "notes.txt").getId());
        FileContent back = client.getItemsService().getFileContent(created.getId(), created.getRevisionId(), null);
        assertEquals("notes.txt", back.getFileName());
        assertArrayEquals(bytes, back.getInputStream().readAllBytes());
    }

    @Test
    public void wrongPasswordIsInvalidCredentials() {
        assertThrows(UnauthorizedException.class, () -> signIn("jdoe", "not-the-password"));
    }
}

/*
 * Runs the upload queue end to end. A bridge call from the page adds a VZelf row, ZelfService
 * works through the queue, and a local HTTP server from AppServer stores what arrives under
 * server/uploads in the temporary folder. Each test starts a new application, so setup first
 * points the process-wide ZelfService at the new DAO session and clears its syncing flag and
 * UploadManager's uploading flag. Tests then wait with await until files arrive, rows are removed
 * or retries settle, and compare bytes, rows and the last script the WebView ran.
 */
package bll.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import bll.manager.UploadManager;

import com.rentedor.pi.ALogApp;
import com.rentedor.pi.greendao.VZelfDao;
import com.rentedor.pi.model.VZelf;
import com.sun.net.httpserver.HttpServer;

import host.AppTest;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import server.AppServer;
import utils.LocalStorageUtils;

public class UploadTest extends AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private String uploadUrl;
    private VZelfDao dao;

    @Before
    public void startAppAndServer() throws Exception {
        // start() must come first, because the DAO session read below belongs to the application
        // it creates.
        start();
        // the queue is a singleton of the process; each test has a new application and database
        ZelfService service = ZelfService.getInstance();
        // daoSession is private, so it is set by reflection; otherwise the singleton would keep
        // the previous test's session and database.
        Field session = ZelfService.class.getDeclaredField("daoSession");
        session.setAccessible(true);
        session.set(service, ALogApp.getsInstance().getDaoSession());
        // These flags outlive a test, so they are set false here and a value left by an earlier
        // test does not carry over.
        service.syncing = false;
        UploadManager.uploading = false;
        dao = ALogApp.getsInstance().getDaoSession().getVZelfDao();
        // Port 0 lets the system pick a free port, and the real port is read back to build the
        // URL.
        server = AppServer.start(0, folder.newFolder("server"));
        uploadUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * The Random is seeded with the size, so a file of a given size has the same contents on every
     * run.
     */
    private File file(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * Where the server is expected to store a sent file, found by its name alone.
     */
    private File received(File sent) {
        return new File(folder.getRoot(), "server/uploads/" + sent.getName());
    }

    @Test
    public void postsAreQueuedAndUploadedWithProgressToThePage() throws Exception {
        File clip1 = file("clip1.mp4", 200000);
        File clip2 = file("clip2.mp4", 3000);
        // The member id "mid" is stored first, because the next test shows upload is refused
        // without it.
        assertEquals("OK ", page.call("ImageResize", "setItem", "[{\"key\":\"mid\",\"val\":\"m1\"}]"));
        // Both clips are queued before either finishes; clip1 carries an info object and clip2 has
        // none.
        assertEquals("OK ", page.call("ImageResize", "upload", "[{\"url\":\"" + uploadUrl + "\",\"path\":\"" + clip1 + "\",\"info\":{\"t\":1}}]"));
        assertEquals("OK ", page.call("ImageResize", "upload", "[{\"url\":\"" + uploadUrl + "\",\"path\":\"" + clip2 + "\"}]"));

        // dao.count() == 0 shows that rows are removed after a successful upload, not only that
        // the files arrived.
        assertTrue(await(() -> received(clip2).exists() && received(clip1).exists() && dao.count() == 0));
        assertArrayEquals(Files.readAllBytes(clip1.toPath()), Files.readAllBytes(received(clip1).toPath()));
        assertArrayEquals(Files.readAllBytes(clip2.toPath()), Files.readAllBytes(received(clip2).toPath()));
        // Only the prefix is checked, since the rest of the script holds a row id and a progress
        // value.
        assertTrue(shadowOf(main.getWebView()).getLastEvaluatedJavascript().startsWith("setUlpProgress('"));
    }

    @Test
    public void uploadWithoutASignedInMemberOrWithoutUrlAndPathIsRefused() throws Exception {
        // This call has both url and path, so only the missing member can be the reason it is
        // refused.
        assertEquals("ERROR not signed in", page.call("ImageResize", "upload", "[{\"url\":\"" + uploadUrl + "\",\"path\":\"/a\"}]"));
        LocalStorageUtils.putValue("mid", "m1");
        // Once a member is stored, a missing url gives the second error; a count of 0 shows
        // neither refused call queued a row.
        assertEquals("ERROR url and path are required", page.call("ImageResize", "upload", "[{\"path\":\"/a\"}]"));
        assertEquals(0, dao.count());
    }

    @Test
    public void unreachableAddressIsTriedSixTimesThenThePageIsTold() throws Exception {
        LocalStorageUtils.putValue("mid", "m1");
        // Nothing listens on loopback port 1, so every attempt fails.
        page.call("ImageResize", "upload", "[{\"url\":\"http://127.0.0.1:1/upload\",\"path\":\"" + file("a.mp4", 10) + "\"}]");
        // A trycount of 6 together with syncing false means the attempts stopped at six and the
        // sync ended, with the row still kept.
        assertTrue(await(() -> dao.count() == 1 && dao.loadAll().get(0).getTrycount() == 6 && !ZelfService.getInstance().syncing));
        VZelf row = dao.loadAll().get(0);
        assertFalse(row.getStatus());
        // The page is told progress 0.0 for the failed row, in the form "<id>_0.0".
        assertEquals("setUlpProgress('" + row.getId() + "_0.0')", shadowOf(main.getWebView()).getLastEvaluatedJavascript());
        // A row past its tries is no longer returned as pending for m1, although it stays in the
        // table.
        assertTrue(ZelfService.getInstance().getPendingZelfs("m1").isEmpty());
    }

    @Test
    public void cancelledRowIsSkipped() throws Exception {
        LocalStorageUtils.putValue("mid", "m1");
        File cancelled = file("cancelled.mp4", 10);
        File kept = file("kept.mp4", 20);
        // Rows inserted directly skip the page call; only the first one has cancelflg set.
        dao.insert(row("m1", cancelled, false, true));
        dao.insert(row("m1", kept, false, false));
        ZelfService.getInstance().startSyncAsync();
        assertTrue(await(() -> received(kept).exists() && !ZelfService.getInstance().syncing));
        assertFalse(received(cancelled).exists());
        // One row is left, the cancelled one, because the uploaded row was removed.
        assertEquals(1, dao.count());
    }

    @Test
    public void deleteDoneZelfsRemovesOnlyTheMembersFinishedRows() {
        LocalStorageUtils.putValue("mid", "m1");
        // The files "a", "b" and "c" are never created; only their paths are compared and nothing
        // is uploaded.
        dao.insert(row("m1", new File("a"), true, false));
        VZelf pending = row("m1", new File("b"), false, false);
        VZelf otherMember = row("m2", new File("c"), true, false);
        dao.insert(pending);
        dao.insert(otherMember);
        ZelfService.getInstance().deleteDoneZelfs();
        // Two rows survive: m1's pending row and m2's done row.
        assertEquals(2, dao.count());
        assertEquals(pending.getPath(), dao.load(pending.getId()).getPath());
        assertEquals(otherMember.getPath(), dao.load(otherMember.getId()).getPath());
    }

    /**
     * Builds a row that is not yet saved and points at the test server; done goes into status and
     * cancelled into cancelflg.
     */
    private VZelf row(String mid, File file, boolean done, boolean cancelled) {
        VZelf row = new VZelf();
        row.setMid(mid);
        row.setUrl(uploadUrl);
        row.setPath(file.getPath());
        row.setStatus(done);
        row.setCancelflg(cancelled);
        return row;
    }
}

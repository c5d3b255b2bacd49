/*
 * Tests VersionService end to end against local HTTP servers. Before each test, its static flags
 * and last check time are reset by reflection and the app starts. The bundled www archive is
 * copied as 1.zip into a temporary folder handed to AppServer, and the stored domain and front
 * version are pointed at that server and version 1. Each test then adds newer zips or stubs
 * endpoints, and polls stored values and files in the app's files directory.
 */
package bll.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.FileIOUtils;
import com.rentedor.pi.R;
import com.sun.net.httpserver.HttpServer;

import host.AppTest;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import server.AppServer;
import utils.LocalStorageUtils;

public class UpdateTest extends AppTest {
    @Rule
    public TemporaryFolder versions = new TemporaryFolder();
    private HttpServer server;
    private File files;

    @Before
    public void startAppAndServer() throws Exception {
        // Static state outlives a test in the same JVM, so it is reset before the app starts.
        for (String name : new String[]{"checking", "frontUpdating", "apkUpdating"}) {
            setStatic(name, false);
        }
        setStatic("lastCheckTime", 0L);
        start();
        files = main.getFilesDir();
        Files.copy(main.getResources().openRawResource(R.raw.www), new File(versions.getRoot(), "1.zip").toPath());
        // Port 0 takes any free port; the real port is read back for the domain.
        server = AppServer.start(0, versions.getRoot());
        LocalStorageUtils.putValue("domain", "http://127.0.0.1:" + server.getAddress().getPort());
        LocalStorageUtils.putValue("frontversion", "1");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void newerFrontEndIsPatchedUnzippedToWwwnextAndShownAtTheNextStart() throws Exception {
        frontEnd(2, "front end 2");
        // The update finishes asynchronously after the bridge reply, so the test polls for
        // frontnew.
        assertEquals("OK ", page.call("ImageResize", "checkVersion", "[]"));
        assertTrue(await(() -> "2".equals(LocalStorageUtils.getValue("frontnew"))));
        assertTrue(FileIOUtils.readFile2String(new File(files, "wwwnext/index.html")).contains("front end 2"));

        assertTrue(new File(files, "www_bak").mkdir()); // an earlier update's backup
        // Destroying and starting again runs the start-up step that is expected to move wwwnext
        // into www, despite the existing backup folder.
        controller.pause().stop().destroy();
        start();
        assertTrue(FileIOUtils.readFile2String(new File(files, "www/index.html")).contains("front end 2"));
    }

    @Test
    public void noNewerVersionLeavesTheFilesAloneAndASecondCheckWithinFiveMinutesAsksNothing() throws Exception {
        VersionService.getInstance().checkForUpdates(main);
        assertTrue(await(() -> !getStatic("checking")));
        // Version 2 appears only after the first check ends, so the second check, made within five
        // minutes, must leave frontnew unset for three seconds.
        frontEnd(2, "front end 2");
        VersionService.getInstance().checkForUpdates(main);
        assertFalse(await(() -> LocalStorageUtils.getValue("frontnew") != null, 3000));
        assertFalse(new File(files, "wwwnext").exists());
        assertTrue(new File(files, "www/index.html").isFile());
    }

    @Test
    public void patchWhoseMd5DoesNotMatchItsFileHashIsNotApplied() throws Exception {
        // The shared server is swapped for one whose three endpoints are stubbed, so the test
        // fixes every reply.
        server.stop(0);
        AtomicInteger downloads = new AtomicInteger();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        reply("/version/checkVersion", "{\"status\":true,\"msg\":\"002\"}", null);
        reply("/version/getPatchInfo", "{\"status\":true,\"info\":{\"type\":1,\"file_hash\":\"00000000000000000000000000000000\","
                + "\"target_version\":2,\"new_hash\":\"x\",\"download_url\":\"" + base + "/p\"}}", null);
        // The body served here is not the announced patch, and each request to it is counted.
        reply("/p", "not the patch announced", downloads);
        server.start();
        LocalStorageUtils.putValue("domain", base);

        VersionService.getInstance().checkForUpdates(main);
        // Waits until /p has been fetched twice and checking has stopped.
        assertTrue(await(() -> downloads.get() == 2 && !getStatic("checking")));
        // Nothing from the rejected download may remain: no 2.zip, no wwwnext and no pending front
        // or app version.
        assertFalse(new File(files, "2.zip").exists());
        assertFalse(new File(files, "wwwnext").exists());
        assertNull(LocalStorageUtils.getValue("frontnew"));
        assertNull(LocalStorageUtils.getValue("apknew"));
    }

    /**
     * Answers every request to path with status 200 and the given body; count, when given, tallies
     * the requests.
     */
    private void reply(String path, String body, AtomicInteger count) {
        server.createContext(path, ex -> {
            if (count != null) {
                count.incrementAndGet();
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    private void frontEnd(int version, String text) throws Exception {
        // The zip holds only www/index.html with the given text inside, which is enough for the
        // assertions to tell versions apart.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(new File(versions.getRoot(), version + ".zip").toPath()))) {
            zip.putNextEntry(new ZipEntry("www/index.html"));
            zip.write(("<html><body>" + text + "</body></html>").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field field = VersionService.class.getDeclaredField(name);
        // setAccessible lets the test read and write VersionService's private statics.
        field.setAccessible(true);
        field.set(null, value);
    }

    private static boolean getStatic(String name) {
        try {
            Field field = VersionService.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.getBoolean(null);
        } catch (ReflectiveOperationException e) {
            // A renamed field fails the test instead of reading as false.
            throw new AssertionError(e);
        }
    }
}

/*
 * Tests the ImageResize plugin's actions by sending them through the page's bridge once the app
 * has started, then checking what Android shows afterwards. Each test uses either page.exec, whose
 * answer it ignores, or call, which returns the plugin's answer as "OK <value>" or "ERROR
 * <message>". The effects are then read from Robolectric's shadows: the activities started, window
 * flags, rows inserted into the media store, the key-value store and the WebView. Helpers make
 * packages and a browser look installed, so that the branches for "none installed" and "installed"
 * can both be reached within one test.
 */
package org.calbetor.justep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.SoundPool;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.WindowManager;

import agentweb.activity.WebActivity;

import com.rentedor.pi.R;
import com.sun.net.httpserver.HttpServer;

import host.AppTest;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.apache.cordova.ResourceLoader;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;

import utils.LocalStorageUtils;

public class ImageResizeTest extends AppTest {
    /**
     * Read through getNextStartedActivity, which removes each intent as it returns it, so every
     * assertion sees only what was started since the last read.
     */
    private ShadowApplication app;

    @Before
    public void startApp() {
        start();
        app = shadowOf(RuntimeEnvironment.getApplication());
    }

    /**
     * Every action here belongs to the ImageResize service; an empty value still keeps the space
     * after "OK", as in "OK ".
     */
    private String call(String action, String args) throws Exception {
        return page.call("ImageResize", action, args);
    }

    @Test
    public void openUrlShowsTheUrlInTheInAppWebScreenButNotAnEmptyOne() throws Exception {
        // A URL made only of a space starts no screen, so nothing is left to read.
        page.exec("ImageResize", "openURL", "[\" \"]");
        assertNull(app.getNextStartedActivity());
        page.exec("ImageResize", "openURL", "[\"https://example.com/a\"]");
        Intent intent = app.getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the in-app web screen from the plugin's own intent, as Android would, so the URL
        // its WebView loaded can be compared with the one sent.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("https://example.com/a", shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void openUrlWithBrowserUsesTheBrowserElseAChooser() throws Exception {
        // No activity handles https views yet, so the plugin starts a chooser that wraps a view
        // intent carrying the URL.
        page.exec("ImageResize", "openURLWithBrowser", "[\"https://example.com/b\"]");
        Intent chooser = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://example.com/b", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        // Once a browser is registered the same call starts the view intent itself, with no
        // chooser.
        installBrowser();
        page.exec("ImageResize", "openURLWithBrowser", "[\"https://example.com/b\"]");
        Intent view = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/b", view.getDataString());
    }

    /**
     * Registers a fake activity and an intent filter for VIEW, DEFAULT and https; without
     * CATEGORY_DEFAULT an implicit view intent would not resolve to it.
     */
    private void installBrowser() {
        ComponentName browser = new ComponentName("com.browser", "com.browser.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    @Test
    public void toMarketOpensTheFirstInstalledStoreElseTheDownloadUrl() throws Exception {
        // "markets" is a comma-separated list of store packages. With neither store installed, the
        // answer is a chooser around downurl; once only the second store is installed, a market
        // details URI for pkgname is sent to that package.
        String args = "[{\"pkgname\":\"com.x\",\"markets\":\"com.store.a,com.store.b\",\"downurl\":\"https://example.com/x.apk\"}]";
        assertEquals("OK ", call("toMarket", args));
        Intent fallback = app.getNextStartedActivity();
        assertEquals("https://example.com/x.apk", ((Intent) fallback.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        shadowOf(main.getPackageManager()).installPackage(packageInfo("com.store.b"));
        assertEquals("OK ", call("toMarket", args));
        Intent store = app.getNextStartedActivity();
        assertEquals("market://details?id=com.x", store.getDataString());
        assertEquals("com.store.b", store.getPackage());
    }

    /**
     * Sets the package name on both the PackageInfo and its ApplicationInfo, so the package
     * manager lists it under that name.
     */
    private static android.content.pm.PackageInfo packageInfo(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    @Test
    public void isAppExistAnswersOneForAnInstalledAppAndZeroForAMissingOne() throws Exception {
        shadowOf(main.getPackageManager()).installPackage(packageInfo("com.there"));
        // The result is text: "1" when the package is installed and "0" when it is not.
        assertEquals("OK 1", call("isAppExist", "[\"com.there\"]"));
        assertEquals("OK 0", call("isAppExist", "[\"com.missing\"]"));
    }

    @Test
    public void setWakeLockKeepsTheScreenOnOrLetsItGo() throws Exception {
        page.exec("ImageResize", "setWakeLock", "[\"0\"]");
        await(() -> true);
        // Masking with FLAG_KEEP_SCREEN_ON tests only that bit; other window flags may be set.
        // Each call also stores the value given under "wakelock".
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals("0", LocalStorageUtils.getValue("wakelock"));
        page.exec("ImageResize", "setWakeLock", "[\"1\"]");
        await(() -> true);
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals("1", LocalStorageUtils.getValue("wakelock"));
    }

    @Test
    public void pullappStartsTheAppThatTakesTheUrl() throws Exception {
        // The URL becomes the intent's data exactly as given, and FLAG_ACTIVITY_NEW_TASK is set on
        // the intent.
        page.exec("ImageResize", "pullapp", "[\"otherapp://open?x=1\"]");
        Intent intent = app.getNextStartedActivity();
        assertEquals("otherapp://open?x=1", intent.getDataString());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void saveToAlbumPutsALocalFileBase64DataAndAnHttpImageIntoTheGallery() throws Exception {
        // A 40 by 30 JPEG in the files dir; the second argument is the text "null".
        File jpg = image(new File(main.getFilesDir(), "blue.jpg"), 40, 30);
        ShadowContentResolver gallery = shadowOf(main.getContentResolver());
        assertEquals("OK ", call("saveToAlbum", "[\"" + jpg + "\",\"null\"]"));
        // Saving a local file inserts a row into the shared images table under the file's own
        // name, with a MIME type that matches its extension.
        try (Cursor row = main.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{"blue.jpg"}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("image/jpeg", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
        }

        File png = image(new File(main.getFilesDir(), "red.png"), 40, 30);

        // NO_WRAP keeps the base64 on one line inside the JSON string. The second insert statement
        // has its MIME type taken from the data URL's header.
        String data = Base64.encodeToString(java.nio.file.Files.readAllBytes(png.toPath()), Base64.NO_WRAP);
        assertEquals("OK ", call("saveToAlbum", "[\"data:image/png;base64," + data + "\",\"null\"]"));
        assertEquals("image/png", gallery.getInsertStatements().get(1).getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));

        // Port 0 lets the system pick a free loopback port, which is read back through getAddress
        // for the URLs; a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/red.png", ex -> {
            // The body length is sent ahead, so the response is sent with that fixed length.
            ex.sendResponseHeaders(200, png.length());
            try (OutputStream out = ex.getResponseBody()) {
                java.nio.file.Files.copy(png.toPath(), out);
            }
        });
        server.start();
        try {
            // The URL ends in "?v=1", yet the stored name still ends in ".png".
            assertEquals("OK ", call("saveToAlbum", "[\"http://127.0.0.1:" + server.getAddress().getPort() + "/red.png?v=1\",\"null\"]"));
            assertTrue(gallery.getInsertStatements().get(2).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith(".png"));
            // The same image saved with the second argument "pics/red.png" answers with an ERROR
            // instead.
            assertTrue(call("saveToAlbum", "[\"http://127.0.0.1:" + server.getAddress().getPort() + "/red.png?v=2\",\"pics/red.png\"]").startsWith("ERROR "));
        } finally {
            // Stops the server at once, even when an assertion failed, so the port is freed.
            server.stop(0);
        }
    }

    @Test
    public void openFileStartsAViewerThroughTheFileProviderOrAnswersThatNoneCan() throws Exception {
        File pdf = new File(main.getFilesDir(), "doc.pdf");
        java.nio.file.Files.write(pdf.toPath(), new byte[]{1});
        assertEquals("OK ", call("openFile", "[\"" + pdf + "\"]"));
        Intent viewer = app.getNextStartedActivity();
        assertEquals("content://com.rentedor.pi.fileprovider/files/doc.pdf", viewer.getDataString());
        assertEquals("application/pdf", viewer.getType());
        File clip = new File(main.getFilesDir(), "clip.mp4");
        java.nio.file.Files.write(clip.toPath(), new byte[]{1});
        assertEquals("OK ", call("openFile", "[\"" + clip + "\"]"));
        assertEquals("video/*", app.getNextStartedActivity().getType());

        // createTempFile puts the file in the JVM's temp directory, outside the files dir; the
        // answer is the error text shown.
        File outside = File.createTempFile("doc", ".pdf");
        assertEquals("ERROR 无可用打开方式", call("openFile", "[\"" + outside + "\"]"));
    }

    @Test
    public void getImageCompressesALocalImageToBase64AndSavesBase64DataToTheUploadCache() throws Exception {
        File png = image(new File(main.getFilesDir(), "red.png"), 40, 30);
        // Mode 1 takes "/localhost" followed by an absolute path. substring(3) removes "OK ",
        // leaving base64 JPEG data that is still 40 wide. The same path without the prefix is
        // refused.
        String base64 = call("getImage", "[{\"mode\":1,\"path\":\"/localhost" + png + "\"}]").substring(3);
        byte[] jpeg = Base64.decode(base64, Base64.DEFAULT);
        assertEquals(40, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        assertEquals("ERROR not local image", call("getImage", "[{\"mode\":1,\"path\":\"" + png + "\"}]"));

        String data = Base64.encodeToString(java.nio.file.Files.readAllBytes(png.toPath()), Base64.NO_WRAP);
        // Mode 2 with format 2 takes base64 image data, writes a file into the uploadcache folder
        // and answers with its path; the height stays 30.
        String path = call("getImage", "[{\"mode\":2,\"format\":2,\"path\":\"" + data + "\"}]").substring(3);
        assertEquals(new File(main.getFilesDir(), "uploadcache").getPath(), new File(path).getParent());
        assertEquals(30, BitmapFactory.decodeFile(path).getHeight());
        // Data that can't be decoded as a picture answers this error; an empty path answers "ERROR
        // error".
        assertEquals("ERROR The image could not be decoded", call("getImage", "[{\"mode\":2,\"path\":\"bm90IGFuIGltYWdl\"}]"));
        assertEquals("ERROR error", call("getImage", "[{\"mode\":2,\"path\":\"\"}]"));
    }

    @Test
    public void setItemGetItemRemoveItemAndClearWorkOnTheKeyValueStore() throws Exception {
        // setItem and removeItem answer "OK ". After removal, getItem answers the text "null"
        // rather than an empty value.
        assertEquals("OK ", call("setItem", "[{\"key\":\"a\",\"val\":\"1\"}]"));
        assertEquals("OK 1", call("getItem", "[{\"key\":\"a\"}]"));
        assertEquals("OK ", call("removeItem", "[{\"key\":\"a\"}]"));
        assertEquals("OK null", call("getItem", "[{\"key\":\"a\"}]"));
        call("setItem", "[{\"key\":\"b\",\"val\":\"2\"}]");
        // Clearing with key "mmkv" empties the store. Clearing with "xk" clears the WebView's
        // cache, which the test waits for before asserting.
        assertEquals("OK ", call("clear", "[{\"key\":\"mmkv\"}]"));
        assertEquals("OK null", call("getItem", "[{\"key\":\"b\"}]"));
        assertEquals("OK ", call("clear", "[{\"key\":\"xk\"}]"));
        await(() -> shadowOf(main.getWebView()).wasClearCacheCalled());
        assertTrue(shadowOf(main.getWebView()).wasClearCacheCalled());
        // These two keys answer fixed values that setItem did not store.
        assertEquals("OK 1|1.0", call("getItem", "[{\"key\":\"zfapkVersion\"}]"));
        assertEquals("OK 0", call("getItem", "[{\"key\":\"isZh\"}]"));
    }

    @Test
    public void specialKeysSetTheFirstServerFlagAndTheScreenOrientation() throws Exception {
        // The "firstServer" key writes through to the static ResourceLoader.firstServer flag;
        // removing the key sets the flag back to false.
        call("setItem", "[{\"key\":\"firstServer\",\"val\":\"true\"}]");
        assertTrue(ResourceLoader.firstServer);
        call("removeItem", "[{\"key\":\"firstServer\"}]");
        assertFalse(ResourceLoader.firstServer);
        // "landscape" maps to SENSOR_LANDSCAPE, not plain LANDSCAPE; "portrait" maps to PORTRAIT.
        call("setItem", "[{\"key\":\"screenOrientation\",\"val\":\"landscape\"}]");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.getRequestedOrientation());
        call("setItem", "[{\"key\":\"screenOrientation\",\"val\":\"portrait\"}]");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
    }

    @Test
    public void pimusicPlayPlaysTheNamedRawSound() throws Exception {
        // The value names a raw sound resource. The test reads the player's private soundPool
        // field by reflection, so it can check that sound pool's playback.
        page.exec("ImageResize", "setItem", "[{\"key\":\"pimusic_play\",\"val\":\"3,gangqin_003\"}]");
        Field pool = ImageResize.piano.getClass().getDeclaredField("soundPool");
        pool.setAccessible(true);
        SoundPool soundPool = (SoundPool) pool.get(ImageResize.piano);
        // The shadow pool reports a finished load only when told to, so the test sends that notice
        // before checking that the sound was played.
        shadowOf(soundPool).notifyResourceLoaded(R.raw.gangqin_003, true);
        assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.gangqin_003));
    }

    @Test
    public void oneKeySignInIsUnavailableSoInitAnswersZeroAndLoginFallsBackToSmartLogin() throws Exception {
        // Init answers "OK 0" and creates a diskcache folder in the cache dir; await returns
        // whether its condition came true.
        assertEquals("OK 0", call("setItem", "[{\"key\":\"onekeyloginInit\",\"val\":\"{}\"}]"));
        assertTrue(await(() -> new File(main.getCacheDir(), "diskcache").isDirectory()));

        // With a Chinese locale and language "1", getItem for onekeylogin answers "OK 1". The page
        // is then told to run smartLogin().
        RuntimeEnvironment.setQualifiers("zh");
        call("setItem", "[{\"key\":\"language\",\"val\":\"1\"}]");
        assertEquals("OK 1", call("getItem", "[{\"key\":\"onekeylogin\"}]"));
        await(() -> "smartLogin()".equals(shadowOf(main.getWebView()).getLastEvaluatedJavascript()));
        assertEquals("smartLogin()", shadowOf(main.getWebView()).getLastEvaluatedJavascript());
    }

    @Test
    public void actionsLeftAsGivenAnswerNothingOrAnEmptyString() throws Exception {
        // The same map-like argument goes to each of these four actions; none of them sends any
        // callback.
        for (String action : new String[]{"resize", "getChatMsgList", "chatMsgCUD", "openMap"}) {
            page.exec("ImageResize", action, "[{\"maptype\":\"1\",\"lnglat\":\"30.1,120.2\"}]");
        }
        await(() -> true);
        assertTrue(page.poll().isEmpty());
        // These four upload actions each answer "OK " with an empty value.
        for (String action : new String[]{"removeUploadMp4Item", "cancelUploadMp4Item", "refreshUploadMp4Item", "getUploadMp4List"}) {
            assertEquals("OK ", call(action, "[]"));
        }
    }
}

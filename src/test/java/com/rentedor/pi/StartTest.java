package com.rentedor.pi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.blankj.utilcode.util.FileIOUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import host.AppTest;

import java.io.File;

import org.apache.cordova.Config;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import utils.LocalStorageUtils;

public class StartTest extends AppTest {
    /**
     * Used before start() to prepare files in the app's files folder.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void appStartSetsUpStorageImageLoaderDatabaseAndCrashHandler() {
        start();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashExceptionHandler);
        assertTrue(ImageLoader.getInstance().isInited());
        assertEquals(0, ALogApp.getsInstance().getDaoSession().getVZelfDao().count());
        LocalStorageUtils.putValue("k", "v");
        assertEquals("v", LocalStorageUtils.getValue("k"));
        // Start-up itself stores the "apk_versioncode" value "1".
        assertEquals("1", LocalStorageUtils.getValue("apk_versioncode"));
    }

    @Test
    public void firstStartDeploysTheBundledFrontEndAndLoadsTheStartPage() {
        start();
        assertTrue(new File(app.getFilesDir(), "www/index.html").isFile());
        // The start page is the deployed copy in the files folder, and it is also the URL the
        // WebView loaded.
        assertEquals("file:///data/data/com.rentedor.pi/files/www/index.html", Config.getStartUrl());
        assertEquals(Config.getStartUrl(), shadowOf(main.getWebView()).getLastLoadedUrl());
        assertTrue(MainActivity.initflg);
    }

    @Test
    public void downloadedFrontEndIsSwappedInAtTheNextStart() {
        // A front end is prepared in both www and wwwnext with "frontnew" set; after start the new
        // one is in www, the old one is in www_bak and the key is removed.
        FileIOUtils.writeFileFromString(new File(app.getFilesDir(), "www/index.html"), "old");
        FileIOUtils.writeFileFromString(new File(app.getFilesDir(), "wwwnext/index.html"), "new");
        LocalStorageUtils.putValue("frontnew", "2");
        start();
        assertEquals("new", FileIOUtils.readFile2String(new File(app.getFilesDir(), "www/index.html")));
        assertEquals("old", FileIOUtils.readFile2String(new File(app.getFilesDir(), "www_bak/index.html")));
        assertNull(LocalStorageUtils.getValue("frontnew"));
    }

    @Test
    public void newerBundledVersionRedeploysAndAnUpToDateOneIsKept() {
        File stale = new File(app.getFilesDir(), "www/stale.txt");
        FileIOUtils.writeFileFromString(stale, "x");
        // When the stored version equals lastfrontversion, nothing is redeployed and the stale
        // file stays.
        LocalStorageUtils.putValue("frontversion", String.valueOf(MainActivity.lastfrontversion));
        start();
        assertTrue(stale.exists());
        // The first activity is destroyed before the second start() builds a new one.
        controller.pause().stop().destroy();
        // With the stored version set to "1", start redeploys: the stale file is gone and
        // index.html is in place again.
        LocalStorageUtils.putValue("frontversion", "1");
        start();
        assertFalse(stale.exists());
        assertTrue(new File(app.getFilesDir(), "www/index.html").isFile());
    }

    @Test
    public void secondLauncherCopyOverTheTaskFinishes() {
        start();
        ActivityController<MainActivity> copy = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // A launcher intent on an activity that is not the task root finishes at once and leaves
        // MainActivity.instance pointing at the first activity.
        shadowOf(copy.get()).setIsTaskRoot(false);
        copy.create();
        assertTrue(copy.get().isFinishing());
        assertSame(main, MainActivity.instance);
    }

    @Test
    public void deepLinkPassesItsQueryToTheRunningPageOrKeepsIt() {
        start();
        deepLink("rentedorpi://open?a=1&b=2");
        // While a page is running, the link's query reaches it as a zflgRespond call in the
        // WebView.
        assertEquals("zflgRespond(\"a=1&b=2\")", shadowOf(main.getWebView()).getLastEvaluatedJavascript());

        // With no instance the same call is saved under "lastpull" instead of being run.
        MainActivity.instance = null;
        deepLink("rentedorpi://open?c=3");
        assertEquals("zflgRespond(\"c=3\")", LocalStorageUtils.getValue("lastpull"));
    }

    /**
     * Each link activity is not the task root and finishes after handing on its link.
     */
    private void deepLink(String uri) {
        ActivityController<MainActivity> link = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        shadowOf(link.get()).setIsTaskRoot(false);
        link.create();
        assertTrue(link.get().isFinishing());
    }

    @Test
    public void leavingTheAppStartsTheDaemonAndComingBackStopsIt() {
        start();
        // Stopping the activity sets isCanStartWorkService, and starting it again clears it.
        controller.pause().stop();
        assertTrue(MainActivity.isCanStartWorkService);
        controller.start();
        assertFalse(MainActivity.isCanStartWorkService);
    }

    @Test
    public void networkStateReachesThePageWebView() {
        start();
        // Both network states are sent; the test passes as long as neither call throws.
        MainActivity.handleMessage(false);
        MainActivity.handleMessage(true);
    }
}

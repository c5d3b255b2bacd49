/*
 * Checks a spread of helpers and screens one at a time against Robolectric's shadows: image
 * caching and compression, bitmap and video-frame decoding, file extensions, fonts, orientation
 * angles, click debouncing, keyboard resizing, microphone and permission checks, file viewers and
 * MainActivity's static helpers. Tests that need the main screen or the page call start() first,
 * and the others use only the application context. Test images are written into the app's files
 * folder with AppTest's image helper, so their sizes are known when the results are checked.
 */
package com.rentedor.pi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import app.coprocessor.Coprocessor;
import app.coprocessor.CoprocessorFactory;
import app.coprocessor.ValueCoprocessor;

import com.ali.security.MinosSecurityLoad_eebf98fa32fed3a02f178f5b639b754c;
import com.common.util.BitmapUtils;
import com.common.util.CacheEngine;
import com.common.util.DiskCache;
import com.common.util.MimeTypeMapUtils;
import com.rentedor.config.ConfigManager;
import com.rentedor.permissions.PermissionChecker;
import com.rentedor.pi.view.CustomFontTextView;
import com.rentedor.pi.view.FontCache;
import com.rentedor.pi.wxapi.WXEntryActivity;
import com.rentedor.pi.wxapi.WXPayEntryActivity;
import com.rentedor.utils.ActivityCompatHelper;
import com.welvivel.util.AngleUtil;
import com.welvivel.util.CheckPermission;

import host.AppTest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import utils.DoubleClickUtil;
import utils.FileUtil;
import utils.ImgUtil;
import utils.LocalStorageUtils;
import utils.OpenFileUtils;

public class LibraryTest extends AppTest {
    /**
     * The application context exists without start(), so helpers that only need a context can run
     * without launching the main screen.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * image() picks the format from the name, so a ".jpg" name gives a JPEG file.
     */
    private File jpeg(String name, int width, int height) throws Exception {
        return image(new File(context.getFilesDir(), name), width, height);
    }

    @Test
    public void wechatCallbackScreensOpenAndReturnToTheApp() {
        // Both activities are finishing as soon as setup ends, so they go back without staying on
        // screen.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().isFinishing());
    }

    @Test
    public void cacheEngineCompressesALocalImageTo300AndServesItFromTheDiskCache() throws Exception {
        // DiskCache is initialised with a context before CacheEngine is used.
        DiskCache.getInstance().init(context);
        String path = jpeg("big.jpg", 1000, 800).getPath();
        CacheEngine engine = CacheEngine.getInstance();
        List<byte[]> first = load(path);
        assertEquals(1, first.size());
        // The 1000x800 image comes back 300 wide with its ratio kept: 800 * 300 / 1000 = 240 high.
        Bitmap small = BitmapFactory.decodeByteArray(first.get(0), 0, first.get(0).length);
        assertEquals(300, small.getWidth());
        assertEquals(240, small.getHeight());
        // The second load must give byte for byte the same result as the first.
        List<byte[]> again = load(path);
        assertArrayEquals(first.get(0), again.get(0));

        // A missing file gives a list holding one empty array, while a file that cannot be
        // decoded, like the three-byte one below, gives an empty list.
        List<byte[]> missing = load(path + ".gone");
        assertEquals(1, missing.size());
        assertEquals(0, missing.get(0).length);
        File text = new File(context.getFilesDir(), "notes.jpg");
        Files.write(text.toPath(), new byte[]{1, 2, 3});
        assertTrue(load(text.getPath()).isEmpty());
        // The content URI streams a single byte that is not an image, so the load gives an empty
        // list.
        shadowOf(context.getContentResolver()).registerInputStream(Uri.parse("content://media/2"), new ByteArrayInputStream(new byte[]{1}));
        assertTrue(load("content://media/2").isEmpty());
        assertTrue(engine.isLocalAvailable("content://media/1"));
        assertFalse(engine.isLocalAvailable(""));
        assertFalse(engine.isLocalAvailable(null));
    }

    /**
     * loadImage's stream is collected with toList and awaited on the calling thread with
     * blockingGet, hence the unchecked cast.
     */
    @SuppressWarnings("unchecked")
    private List<byte[]> load(String path) {
        return (List<byte[]>) CacheEngine.getInstance().loadImage(path, context).toList().blockingGet();
    }

    @Test
    public void bitmapUtilsDecodesAnImageReadsAStreamAndTakesAVideosFirstFrame() throws Exception {
        // decodeBitmap keeps the full size, 64x48 in and 64x48 out, and gives null for a missing
        // file.
        Bitmap decoded = BitmapUtils.decodeBitmap(jpeg("a.jpg", 64, 48).getPath());
        assertEquals(64, decoded.getWidth());
        assertEquals(48, decoded.getHeight());
        assertNull(BitmapUtils.decodeBitmap(new File(context.getFilesDir(), "none.jpg").getPath()));

        assertArrayEquals(new byte[]{1, 2, 3}, BitmapUtils.readStream(new ByteArrayInputStream(new byte[]{1, 2, 3})));

        Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The shadow retriever serves this frame for "/v.mp4" at time 0, so loadVideoFrame has to
        // ask for exactly that frame.
        ShadowMediaMetadataRetriever.addFrame("/v.mp4", 0, frame);
        assertTrue(frame.sameAs(BitmapUtils.loadVideoFrame("/v.mp4")));
    }

    @Test
    public void extensionsAndCompressedImages() throws Exception {
        // Query and fragment are dropped and only the last dot counts, so "a.tar.gz" gives "gz"; a
        // dot that is only in the query gives "".
        assertEquals("gz", MimeTypeMapUtils.getFileExtension("http://h/a.tar.gz?x#y"));
        assertEquals("", MimeTypeMapUtils.getFileExtension("http://h/dir/name?x.y"));
        assertEquals("txt", FileUtil.getExtension("a/b.txt"));

        File small = jpeg("small.jpg", 10, 10);
        // A 10x10 image is returned as the very same file, and a missing one gives null.
        assertEquals(small, ImgUtil.getCompressedImage(small.getPath(), context));
        assertNull(ImgUtil.getCompressedImage(new File(context.getFilesDir(), "none.jpg").getPath(), context));
        // Unlike the small image, this file must reach 300 KB; the result is then a new file on a
        // path that contains "luban", with the 800-pixel width kept.
        File large = new File(context.getFilesDir(), "large.jpg");
        Bitmap noise = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
        // Every seventh pixel gets an opaque, varying colour and the rest keep createBitmap's
        // transparent default, which stops PNG from shrinking the file much.
        for (int i = 0; i < 800 * 800; i += 7) {
            noise.setPixel(i % 800, i / 800, 0xff000000 | (i * 2654435761L > 0 ? (int) (i * 2654435761L) : i));
        }
        try (FileOutputStream out = new FileOutputStream(large)) {
            noise.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(large.length() >= 300 * 1024);
        File compressed = ImgUtil.getCompressedImage(large.getPath(), context);
        assertTrue(compressed.getPath().contains("luban"));
        assertEquals(800, BitmapFactory.decodeFile(compressed.getPath()).getWidth());
    }

    @Test
    public void customFontTextViewTakesTheFaceOfItsTextStyle() {
        // assertSame shows FontCache hands back the same Typeface object each time: the bold face
        // for a bold textStyle, the regular face when no style is set.
        CustomFontTextView bold = new CustomFontTextView(context,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.textStyle, "bold").build());
        assertSame(FontCache.loadFont("SourceSansPro-Bold.ttf", context), bold.getTypeface());
        CustomFontTextView plain = new CustomFontTextView(context, Robolectric.buildAttributeSet().build());
        assertSame(FontCache.loadFont("SourceSansPro-Regular.ttf", context), plain.getTypeface());
        // An unknown font asset gives null.
        assertNull(FontCache.loadFont("missing.ttf", context));
    }

    @Test
    public void angleUtilTurnsGravityIntoAQuarterTurn() {
        // These cases put the turning points between 4 and 5 for x, with the sign choosing 270 or
        // 90, and between -7 and -8 for y, which gives 180; anything else is 0.
        assertEquals(270, AngleUtil.getOrientationAngle(5, 1));
        assertEquals(90, AngleUtil.getOrientationAngle(-5, 1));
        assertEquals(0, AngleUtil.getOrientationAngle(4, 1));
        assertEquals(180, AngleUtil.getOrientationAngle(1, -8));
        assertEquals(0, AngleUtil.getOrientationAngle(1, -7));
    }

    @Test
    public void viewHelpersDebounceClicksAndFitTheContentAboveTheKeyboard() {
        start();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = new FrameLayout(screen);
        View view = new View(screen);
        content.addView(view);
        screen.setContentView(content);
        // debounceClick makes the view unclickable at once, and it becomes clickable again once
        // the main looper has run for the 500 ms.
        DoubleClickUtil.debounceClick(view, 500);
        assertFalse(view.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(view.isClickable());

        // attach registers a layout listener, and dispatching a global layout runs it so that it
        // sets the content height to the bottom of the visible frame.
        SoftHideKeyBoardUtil.attach(screen);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        android.graphics.Rect visible = new android.graphics.Rect();
        content.getWindowVisibleDisplayFrame(visible);
        assertEquals(visible.bottom, content.getLayoutParams().height);
    }

    @Test
    public void checkAudioPermissionTellsWhetherTheMicrophoneGivesSamples() {
        // With the default shadow the check gives 1; a source that reads zero samples makes it
        // give -2.
        assertEquals(1, CheckPermission.checkAudioPermission());
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                return 0;
            }
        });
        assertEquals(-2, CheckPermission.checkAudioPermission());
        // The silent source is cleared so it does not carry into other tests.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void permissionCheckerListsAndDescribesTheDeniedPermissions() {
        start();
        // Only CAMERA is granted, so the other two are returned as denied in the order they were
        // asked for and then described in that same order.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionChecker checker = PermissionChecker.getInstance();
        String[] denied = checker.getDeniedPermissions(main, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_VIDEO});
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_VIDEO}, denied);
        assertEquals("麦克风、相册视频", checker.describePermissions(denied));
        // When nothing is denied the result is null, not an empty array.
        assertNull(checker.getDeniedPermissions(main, new String[]{Manifest.permission.CAMERA}));
        main.finish();
        assertTrue(ActivityCompatHelper.isActivityDestroyed(main));
        // Once the activity counts as destroyed the checker gives null, even for permissions that
        // are denied.
        assertNull(checker.getDeniedPermissions(main, denied));

        // ConfigManager reads the language back from local storage under the key "language".
        LocalStorageUtils.putValue("language", "2");
        assertEquals("2", ConfigManager.getLanguage());
    }

    @Test
    public void openFileAutoPicksTheViewerTypeByExtension() throws Exception {
        start();
        String[][] types = {{"x.PDF", "application/pdf"}, {"x.docx", "application/msword"}, {"x.png", "image/*"},
                {"x.mp4", "video/*"}, {"x.mp3", "audio/*"}, {"x.bin", "*/*"}};
        for (String[] type : types) {
            File file = new File(context.getFilesDir(), type[0]);
            file.createNewFile();
            OpenFileUtils.openFileAuto(context, file);
            Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(type[0], type[1], viewer.getType());
            // Each viewer gets a content URI from the app's file provider under "files/", not a
            // plain file path.
            assertEquals("content://com.rentedor.pi.fileprovider/files/" + type[0], viewer.getDataString());
        }
        // For a file that does not exist, no activity is started.
        OpenFileUtils.openFileAuto(main, new File(context.getFilesDir(), "gone.pdf"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void mainActivityStaticsTellTheAppsStateAndDriveThePage() {
        start();
        // A single foreground process with the app's package name makes isRunningForeground true
        // and isBackground false.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(main.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(java.util.Collections.singletonList(process));
        assertTrue(MainActivity.isRunningForeground(main));
        assertFalse(MainActivity.isBackground(main));
        assertTrue(MainActivity.appIsExist(main, main.getPackageName()));
        assertFalse(MainActivity.appIsExist(main, ""));

        // execJs posts to the main thread, so the looper is idled before the evaluated script is
        // read.
        main.execJs("f()");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("f()", shadowOf(main.getWebView()).getLastEvaluatedJavascript());
        main.resetPadding();
        assertEquals(0, main.getWindow().getDecorView().getPaddingTop());
        // goback moves the task to the back rather than finishing the activity.
        main.goback();
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void coprocessorFactoryMakesANewCoprocessorEachCallAndNativeLoadsRepeat() {
        // A no-op value coprocessor; each create call must return a new instance.
        ValueCoprocessor value = v -> { };
        Coprocessor first = CoprocessorFactory.create(value);
        assertNotSame(first, CoprocessorFactory.create(value));
        // Loading the same library twice must not throw.
        MinosSecurityLoad_eebf98fa32fed3a02f178f5b639b754c.loadNativeLibrary("z");
        MinosSecurityLoad_eebf98fa32fed3a02f178f5b639b754c.loadNativeLibrary("z");
    }
}

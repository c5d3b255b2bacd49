package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.rentedor.pi.ALogApp;
import com.rentedor.pi.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Tests through the app's own start: the manifest's application, then the launcher MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;
    protected Page page;

    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        main = controller.get();
        page = new Page(main);
        return main;
    }

    /**
     * Runs the main thread until the condition holds, at most twenty seconds.
     */
    protected static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        return await(condition, 20000);
    }

    protected static boolean await(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes a plain image of the given size, as PNG or, by its name, JPEG.
     */
    protected static File image(File file, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * The app initialises once per process; Robolectric makes a new application for each test.
     */
    @After
    public void closeApp() throws Exception {
        ALogApp.myapplication = null;
        // FileProvider keeps the paths it resolved, and each test has new folders
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }
}

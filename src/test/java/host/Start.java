package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.rentedor.pi.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start: Android's part and the web page's part around the app, under Robolectric.
 * Starts the manifest's application and the launcher MainActivity, then sends each line of the
 * input (a file named as the first argument, else standard input) as the page sends a plugin call,
 * "Service action [JSON arguments]", through the page's bridge into Cordova's plugin manager. It
 * prints each callback, each script run in the page, each activity started, each dialog, permission
 * request and toast. A line "restart" closes the app's screen and starts it again.
 * Settings (-D): grant=all|none|a,b (permissions granted at the start; default all), allow=all|none|
 * a,b (what the user allows when asked; default all), agree=true|false (the user's answer to a
 * dialog; default true), camera=FILE (what the camera app takes; default none), pick=FILE,FILE (what
 * the user picks in the gallery; default nothing).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final long QUIET_MS = 2000;

    private final List<Activity> screens = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private ActivityController<MainActivity> mainController;
    private Page page;
    private String lastScript;
    private Dialog lastDialog;
    private final List<Object> answered = new ArrayList<>();
    private int toastCount;

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("calls", args[0]);
        }
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        grantPermissions();
        startApp();
        String calls = System.getProperty("calls");
        InputStream in = calls == null ? System.in : new FileInputStream(calls);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (line.equals("restart")) {
                mainController.pause().stop().destroy();
                screens.clear();
                requestCodes.clear();
                startApp();
                continue;
            }
            back();
            String[] parts = line.split("\\s+", 3);
            print(page.exec(parts[0], parts[1], parts.length > 2 ? parts[2] : "[]"));
            pump();
        }
    }

    /**
     * The page makes its calls while it is in front: the user goes back to it first.
     */
    private void back() throws Exception {
        for (int i = screens.size() - 1; i > 0; i--) {
            screens.get(i).finish();
        }
        activities();
    }

    private void grantPermissions() throws Exception {
        String grant = System.getProperty("grant", "all");
        if (grant.equals("all")) {
            grant = String.join(",", RuntimeEnvironment.getApplication().getPackageManager()
                    .getPackageInfo("com.rentedor.pi", PackageManager.GET_PERMISSIONS).requestedPermissions);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(grant.split(","));
    }

    private void startApp() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        mainController = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        MainActivity main = mainController.get();
        screens.add(main);
        requestCodes.add(-1);
        WebView webView = main.getWebView();
        String url = shadowOf(webView).getLastLoadedUrl();
        System.out.println("page " + url);
        File index = new File(main.getFilesDir(), url.substring(url.indexOf("/files/") + 7));
        if (index.exists()) {
            System.out.println("page text: " + new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8)
                    .replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
        }
        page = new Page(main);
        pump();
    }

    /**
     * Runs the main thread until nothing has happened for QUIET_MS.
     */
    private void pump() throws Exception {
        long quietSince = System.currentTimeMillis();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long now = System.currentTimeMillis(), last = now; now - quietSince < QUIET_MS; last = now, now = System.currentTimeMillis()) {
            // the device's clock goes on as time passes, so delayed work comes due
            ShadowSystemClock.advanceBy(Duration.ofMillis(now - last));
            boolean any = false;
            // one task at a time, so that no script the app runs in the page is missed
            while (!looper.isIdle()) {
                looper.runOneTask();
                any |= scripts();
            }
            if (any | print(page.poll()) | activities() | dialogs() | permissions() | toasts()) {
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }

    private boolean print(List<String> answers) {
        for (String answer : answers) {
            System.out.println(answer.startsWith("js ") ? answer : "callback " + answer);
        }
        return !answers.isEmpty();
    }

    private boolean scripts() {
        String script = shadowOf(((MainActivity) screens.get(0)).getWebView()).getLastEvaluatedJavascript();
        if (script == null || script.equals(lastScript)) {
            return false;
        }
        lastScript = script;
        System.out.println("js " + script);
        return true;
    }

    /**
     * Prints each started activity. The app's own screens are started; the camera app takes the
     * file -Dcamera names; a screen that finishes hands its result to the one below it.
     */
    private boolean activities() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        List<Intent> started = new ArrayList<>();
        List<ShadowActivity.IntentForResult> forResult = new ArrayList<>();
        for (Intent intent; (intent = app.getNextStartedActivity()) != null; ) {
            started.add(0, intent);
        }
        for (ShadowActivity.IntentForResult each; (each = shadowOf(screens.get(0)).getNextStartedActivityForResult()) != null; ) {
            forResult.add(each);
        }
        boolean any = !started.isEmpty();
        for (Intent intent : started) {
            System.out.println("activity " + intent + " " + intent.getExtras());
            int requestCode = -1;
            for (ShadowActivity.IntentForResult each : forResult) {
                if (each.intent == intent) {
                    requestCode = each.requestCode;
                }
            }
            Activity top = screens.get(screens.size() - 1);
            String action = String.valueOf(intent.getAction());
            if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE) || action.equals(MediaStore.ACTION_VIDEO_CAPTURE)) {
                String camera = System.getProperty("camera");
                Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                if (camera != null && output != null) {
                    try (OutputStream out = top.getContentResolver().openOutputStream(output)) {
                        out.write(Files.readAllBytes(new File(camera).toPath()));
                    }
                }
                shadowOf(top).callOnActivityResult(requestCode, camera == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, null);
            } else if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(top.getPackageName())) {
                Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                screens.add(Robolectric.buildActivity(screen, intent).setup().get());
                requestCodes.add(requestCode);
                pick(screens.get(screens.size() - 1));
            }
        }
        for (int i = screens.size() - 1; i > 0; i--) {
            Activity screen = screens.get(i);
            if (screen.isFinishing()) {
                screens.remove(i);
                int requestCode = requestCodes.remove(i);
                System.out.println("finished " + screen.getClass().getName() + " result " + shadowOf(screen).getResultCode()
                        + " " + shadowOf(screen).getResultIntent());
                if (requestCode >= 0) {
                    shadowOf(screens.get(i - 1)).callOnActivityResult(requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                }
                any = true;
            }
        }
        return any;
    }

    /**
     * In the gallery the user picks the files -Dpick names and confirms.
     */
    private void pick(Activity screen) {
        String pick = System.getProperty("pick");
        if (pick == null || !(screen instanceof PictureSelectorSupporterActivity)) {
            return;
        }
        ArrayList<LocalMedia> picked = new ArrayList<>();
        for (String path : pick.split(",")) {
            picked.add(LocalMedia.generateLocalMedia(screen, path));
        }
        System.out.println("picked " + pick);
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(picked);
        screen.finish();
    }

    /**
     * Prints a dialog's texts and gives the user's answer (-Dagree).
     */
    private boolean dialogs() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || dialog == lastDialog || !dialog.isShowing()) {
            return false;
        }
        lastDialog = dialog;
        List<String> texts = new ArrayList<>();
        List<Button> buttons = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts, buttons);
        System.out.println("dialog " + texts);
        // the confirming button comes last, the refusing one first
        if (!buttons.isEmpty()) {
            boolean agree = Boolean.parseBoolean(System.getProperty("agree", "true"));
            buttons.get(agree ? buttons.size() - 1 : 0).performClick();
        }
        return true;
    }

    private static void collect(View view, List<String> texts, List<Button> buttons) {
        if (view instanceof Button) {
            buttons.add((Button) view);
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, buttons);
            }
        }
    }

    /**
     * Answers a permission request as the user would (-Dallow decides), as the result of the
     * permission controller's screen that the request started.
     */
    private boolean permissions() {
        boolean any = false;
        List<String> allow = Arrays.asList(System.getProperty("allow", "all").split(","));
        for (Activity screen : screens) {
            ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            if (request == null || answered.contains(request)) {
                continue;
            }
            answered.add(request);
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                String permission = request.requestedPermissions[i];
                if (allow.contains("all") || allow.contains(permission)) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
                } else {
                    results[i] = PackageManager.PERMISSION_DENIED;
                }
            }
            System.out.println("permissions " + Arrays.toString(request.requestedPermissions) + " " + Arrays.toString(results));
            Intent asked = screen.getPackageManager().buildRequestPermissionsIntent(request.requestedPermissions);
            shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
            any = true;
        }
        return any;
    }

    private boolean toasts() {
        if (ShadowToast.shownToastCount() == toastCount) {
            return false;
        }
        toastCount = ShadowToast.shownToastCount();
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        return true;
    }
}

/*
 * Tests the ImagePicker plugin's getPictures and permission actions. Before each test, camera,
 * microphone and image-read permissions are granted, the app is started, the clock is moved ahead
 * and the gallery's double-open guard is reset. The helpers then act the part of Android and the
 * user. launchStarted builds the screen the plugin asked for, takePicture writes the camera's
 * output and answers the capture, and answer hands a finished screen's result back to the page's
 * screen and reads the callback. Permission prompts are answered by calling
 * onRequestPermissionsResult directly, since nothing answers them on its own here.
 */
package org.calbetor.synconset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.NBZxing.ScanActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.basic.PictureSelectorTransparentActivity;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.picture.lib.PictureVideoPlayActivity;
import com.welvivel.CameraActivity;

import drarilix.ycj.yjplay.defaults.VideoPlayActivity;

import host.AppTest;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.Predicate;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import utils.LocalStorageUtils;

public class ImagePickerTest extends AppTest {
    /**
     * Compared exactly with the text of the latest toast after a refusal.
     */
    private static final String DENIED_TOAST = "请到【设置】-【隐私设置】-【权限管理】中开启";
    private ShadowApplication app;

    @Before
    public void startApp() throws Exception {
        // Granted before start() so the flows go straight to their screens; tests that need a
        // refusal call denyPermissions afterwards.
        app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_IMAGES);
        start();
        // the gallery ignores an open within 600 ms of the last one, or of the device's start
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        // The field is static, so a value left by an earlier test would carry over; 0, together
        // with the 5 s advance, puts the last open far enough back.
        Field lastClickTime = DoubleUtils.class.getDeclaredField("lastClickTime");
        lastClickTime.setAccessible(true);
        lastClickTime.setLong(null, 0);
    }

    private String pictures(String params) throws Exception {
        return page.call("ImagePicker", "getPictures", "[" + params + "]");
    }

    /**
     * The latest started activity that matches, skipping others.
     */
    private Intent started(Predicate<Intent> which) {
        // getNextStartedActivity returns the newest intent first and removes it. Any intent that
        // doesn't match is dropped and lost to later reads, and null comes back when none matches.
        for (Intent intent; (intent = app.getNextStartedActivity()) != null; ) {
            if (which.test(intent)) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Starts the screen the plugin asked for, as Android would.
     */
    private Activity launchStarted(Class<? extends Activity> screen) {
        // setup() takes the screen through create, start and resume, as a launch by the system
        // would.
        Intent intent = started(each -> each.getComponent() != null && each.getComponent().getClassName().equals(screen.getName()));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Plays the camera app: writes the picture to the output the screen asked for, and answers.
     */
    private Intent takePicture(Activity screen, byte[] picture) throws Exception {
        // Finds the capture intent by its EXTRA_OUTPUT URI and writes the bytes there through the
        // screen's content resolver. Then it answers RESULT_OK with no data, since the picture is
        // already at the output.
        Intent capture = started(each -> each.hasExtra(MediaStore.EXTRA_OUTPUT));
        try (OutputStream out = screen.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(picture);
        }
        // receiveResult matches the intent against the screen's pending requests, so it must be
        // the same intent the screen started.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        return capture;
    }

    /**
     * Hands the finished screen's result back to the page's screen; returns the page's answer.
     */
    private String answer(Activity screen) throws Exception {
        // The screen must already have finished. Its own launching intent is what matches the page
        // screen's pending request.
        assertTrue(screen.isFinishing());
        shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Takes the first polled message and drops its leading token; a message "x OK [..]"
        // becomes "OK [..]".
        return page.poll().get(0).replaceFirst("^\\S+ ", "");
    }

    @Test
    public void readPermissionActionsAnswerAtOnce() throws Exception {
        // Both answer at once without any prompt: "OK true" and "OK OK".
        assertEquals("OK true", page.call("ImagePicker", "hasReadPermission", "[]"));
        assertEquals("OK OK", page.call("ImagePicker", "requestReadPermission", "[]"));
    }

    @Test
    public void galleryAnswersThePathsOfThePickedFiles() throws Exception {
        // mtype 3 opens the gallery. The test calls the selector's result listener itself with two
        // media that have real paths.
        page.exec("ImagePicker", "getPictures", "[{\"mtype\":3,\"maxcount\":2,\"purpose\":\"相册_选择\"}]");
        launchStarted(PictureSelectorSupporterActivity.class);
        ArrayList<LocalMedia> picked = new ArrayList<>();
        for (String path : new String[]{"/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.mp4"}) {
            LocalMedia media = new LocalMedia();
            media.setRealPath(path);
            picked.add(media);
        }
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(picked);
        // The answer is a JSON array whose slashes are escaped as "\/", as org.json writes them.
        assertEquals("[\"\\/sdcard\\/DCIM\\/a.jpg\",\"\\/sdcard\\/DCIM\\/b.mp4\"]", page.poll().get(0).replaceFirst("^\\S+ OK ", ""));
    }

    @Test
    public void missingPermissionShowsThePurposeDialogWhoseYesAsksThenOpensTheGallery() throws Exception {
        // With the permission refused and language "1", a purpose dialog is shown first. Its views
        // are found by resource name, because their ids are looked up at runtime.
        app.denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        LocalStorageUtils.putValue("language", "1");
        page.exec("ImagePicker", "getPictures", "[{\"mtype\":3,\"purpose\":\"相册_选择图片\"}]");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("相册权限使用说明", ((TextView) dialog.findViewById(main.getResources().getIdentifier("pmMethod", "id", main.getPackageName()))).getText().toString());
        assertEquals("需要相册图片权限，用于选择图片", ((TextView) dialog.findViewById(main.getResources().getIdentifier("pmTip", "id", main.getPackageName()))).getText().toString());
        // Pressing yes makes the permission request; the test grants the permission and delivers
        // the result itself, after which the gallery screen is started.
        dialog.findViewById(main.getResources().getIdentifier("pmYes", "id", main.getPackageName())).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, request.requestedPermissions[0]);
        app.grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        launchStarted(PictureSelectorSupporterActivity.class);
    }

    @Test
    public void photoAnswersThePathOfThePictureTheCameraTook() throws Exception {
        // mtype 1 opens the camera screen; the answer is a one-path array naming a .jpg file with
        // "camera" in its path.
        page.exec("ImagePicker", "getPictures", "[{\"mtype\":1,\"purpose\":\"相机_拍照\"}]");
        Activity camera = launchStarted(CameraActivity.class);
        takePicture(camera, new byte[]{1, 2, 3});
        String answer = answer(camera);
        assertTrue(answer, answer.matches("OK \\[\".*camera.*\\.jpg\"\\]"));
    }

    @Test
    public void videoAnswersThePathOfTheVideoOfAtMostMaxSeconds() throws Exception {
        // For video, maxcount becomes the capture's duration limit: 10 here.
        page.exec("ImagePicker", "getPictures", "[{\"mtype\":2,\"maxcount\":10,\"purpose\":\"相机_拍视频\"}]");
        Activity camera = launchStarted(CameraActivity.class);
        Intent capture = takePicture(camera, new byte[]{1});
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        assertEquals(10, capture.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        assertTrue(answer(camera).matches("OK \\[\".*\\.mp4\"\\]"));
    }

    @Test
    public void cameraWithoutMicrophoneFallsBackToAPhoto() throws Exception {
        // Both permissions are refused. The results are given in request order, camera granted and
        // microphone denied, and the screen then started carries type 1.
        app.denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        page.exec("ImagePicker", "getPictures", "[{\"mtype\":2,\"purpose\":\"相机_拍视频\"}]");
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(1, started(each -> each.getComponent() != null).getIntExtra("type", 0));

        // A denial under the next request code is also delivered; the test only requires that this
        // doesn't throw.
        main.onRequestPermissionsResult(request.requestCode + 1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void videoWithOnlyTheCameraMissingAndRefusedOpensNoCamera() throws Exception {
        // With only the camera missing and then refused, a toast is shown and no screen with a
        // component is started.
        app.denyPermissions(Manifest.permission.CAMERA);
        page.exec("ImagePicker", "getPictures", "[{\"mtype\":2,\"purpose\":\"相机_拍视频\"}]");
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(DENIED_TOAST, ShadowToast.getTextOfLatestToast());
        assertNull(started(each -> each.getComponent() != null));
    }

    @Test
    public void scanAnswersTheTextOfTheQrCodeInThePicture() throws Exception {
        // A 200 by 200 QR code, black where the matrix is set and white elsewhere, compressed as
        // PNG; the quality value has no effect on PNG.
        BitMatrix matrix = new QRCodeWriter().encode("hello qr", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap qr = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                qr.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        qr.compress(Bitmap.CompressFormat.PNG, 100, png);
        page.exec("ImagePicker", "getPictures", "[{\"mtype\":6,\"purpose\":\"相机_扫码\"}]");
        Activity scan = launchStarted(ScanActivity.class);
        takePicture(scan, png.toByteArray());
        assertEquals("OK hello qr", answer(scan));
    }

    @Test
    public void previewOpensImagesInThePreviewAndVideosInTheirPlayers() throws Exception {
        // Local images open the transparent preview screen. A local video opens
        // PictureVideoPlayActivity with the "/localhost" prefix removed, and an http video opens
        // VideoPlayActivity with its URL in "video_path".
        page.exec("ImagePicker", "getPictures", "[{\"preview\":{\"index\":1,\"pics\":[{\"src\":\"/localhost/a.png\",\"ext\":\"png\"},{\"src\":\"/b.jpg\",\"ext\":\"jpg\"}]}}]");
        assertEquals(PictureSelectorTransparentActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());

        page.exec("ImagePicker", "getPictures", "[{\"preview\":{\"index\":0,\"pics\":[{\"src\":\"/localhost/v.mp4\",\"ext\":\"mp4\"}]}}]");
        Activity local = launchStarted(PictureVideoPlayActivity.class);
        VideoView video = (VideoView) ((android.view.ViewGroup) local.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("/v.mp4", shadowOf(video).getVideoURIString());

        page.exec("ImagePicker", "getPictures", "[{\"preview\":{\"index\":0,\"pics\":[{\"src\":\"http://h/v.mp4\",\"ext\":\"mp4\"}]}}]");
        assertEquals("http://h/v.mp4", launchStarted(VideoPlayActivity.class).getIntent().getStringExtra("video_path"));

        // mtype 7 with a plain string preview sends nothing back and starts nothing.
        assertTrue(page.exec("ImagePicker", "getPictures", "[{\"mtype\":7,\"preview\":\"/localhost/a.png\"}]").isEmpty());
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void refusalsToastOrAnswerAnError() throws Exception {
        app.denyPermissions(Manifest.permission.CAMERA);
        page.exec("ImagePicker", "getPictures", "[{\"mtype\":1,\"purpose\":\"相机_拍照\"}]");
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(DENIED_TOAST, ShadowToast.getTextOfLatestToast());
        // After the refused camera prompt, the intent that was started names no component.
        assertNull(app.getNextStartedActivity().getComponent());

        app.grantPermissions(Manifest.permission.CAMERA);
        page.exec("ImagePicker", "getPictures", "[{\"mtype\":6,\"purpose\":\"相机_扫码\"}]");
        // The camera is refused after the call but before the scan screen is built, so the screen
        // finishes with RESULT_NO_CAMERA; handing that back shows the toast.
        app.denyPermissions(Manifest.permission.CAMERA);
        Activity scan = launchStarted(ScanActivity.class);
        assertEquals(CameraActivity.RESULT_NO_CAMERA, shadowOf(scan).getResultCode());
        shadowOf(main).receiveResult(scan.getIntent(), CameraActivity.RESULT_NO_CAMERA, shadowOf(scan).getResultIntent());
        assertEquals("请检查相机权限~", ShadowToast.getTextOfLatestToast());

        app.grantPermissions(Manifest.permission.CAMERA);
        page.exec("ImagePicker", "getPictures", "[{\"mtype\":1,\"purpose\":\"相机_拍照\"}]");
        // The camera screen is never built; a cancel delivered for its intent answers "ERROR No
        // images selected".
        shadowOf(main).receiveResult(started(each -> each.getComponent() != null), Activity.RESULT_CANCELED, null);
        assertEquals("ERROR No images selected", page.poll().get(0).replaceFirst("^\\S+ ", ""));

        page.exec("ImagePicker", "getPictures", "[{\"mtype\":1,\"purpose\":\"相机_拍照\"}]");
        // appView is a private field of CordovaActivity, read by reflection to reach the plugin
        // manager. A permission result with an unknown code and empty arrays answers "ERROR
        // Permission denied".
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        ((CordovaWebView) appView.get(main)).getPluginManager().getPlugin("ImagePicker").onRequestPermissionResult(12345, new String[0], new int[0]);
        assertEquals("ERROR Permission denied", page.poll().get(0).replaceFirst("^\\S+ ", ""));
    }
}

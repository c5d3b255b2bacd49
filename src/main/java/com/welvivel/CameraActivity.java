/*
 * Runs a photo or video capture through the system camera app into a timestamped file under
 * files/camera. The result code doubles as the request code, so it comes back in onActivityResult
 * and is returned as the result. Subclasses reuse output and finishWith.
 */
package com.welvivel;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

import utils.FileProviderUtils;

/**
 * 拍照（type 1）或拍视频（type 2，最长 max 秒），由系统相机完成。
 * 结果：101 照片、102 视频，path 为文件路径；103 相机不可用。
 */
public class CameraActivity extends Activity {
    public static final int RESULT_PHOTO = 101;
    public static final int RESULT_VIDEO = 102;
    public static final int RESULT_NO_CAMERA = 103;

    /**
     * Set in onCreate once the permission check passes.
     */
    protected File output;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            finishWith(RESULT_NO_CAMERA, new Intent());
            return;
        }
        // A missing type, or any value other than 2, means photo.
        boolean video = getIntent().getIntExtra("type", 1) == 2;
        File dir = new File(getFilesDir(), "camera");
        dir.mkdirs();
        output = new File(dir, System.currentTimeMillis() + (video ? ".mp4" : ".jpg"));
        Intent capture = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderUtils.getUri(this, output));
        // The capture app needs write access to the content URI to fill the file.
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (video) {
            // Defaults to 15 seconds when max is absent.
            capture.putExtra(MediaStore.EXTRA_DURATION_LIMIT, getIntent().getIntExtra("max", 15));
        }
        try {
            startActivityForResult(capture, video ? RESULT_VIDEO : RESULT_PHOTO);
        } catch (ActivityNotFoundException e) {
            finishWith(RESULT_NO_CAMERA, new Intent());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // length is also 0 for a missing file, so an unwritten capture counts as cancelled.
        if (resultCode == RESULT_OK && output.length() > 0) {
            // requestCode is 101 or 102 here, which tells the caller whether it got a photo or a
            // video.
            finishWith(requestCode, new Intent().putExtra("path", output.getAbsolutePath()));
        } else {
            finishWith(RESULT_CANCELED, null);
        }
    }

    protected void finishWith(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }
}

package com.android.NBZxing;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.welvivel.CameraActivity;

import java.io.File;

import utils.FileProviderUtils;

/**
 * 扫码：用系统相机拍一张照片，从中识别二维码，codedContent 为识别出的文本；相机不可用时结果为 103
 */
public class ScanActivity extends Activity {
    private File picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            setResult(CameraActivity.RESULT_NO_CAMERA, new Intent());
            finish();
            return;
        }
        picture = new File(getCacheDir(), "scan.jpg");
        picture.delete();
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderUtils.getUri(this, picture));
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(capture, 1);
        } catch (ActivityNotFoundException e) {
            setResult(CameraActivity.RESULT_NO_CAMERA, new Intent());
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent result = new Intent();
        Bitmap bitmap = resultCode == RESULT_OK ? BitmapFactory.decodeFile(picture.getPath()) : null;
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            try {
                String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(width, height, pixels)))).getText();
                setResult(RESULT_OK, result.putExtra("codedContent", text));
                finish();
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setResult(RESULT_CANCELED, result);
        finish();
    }
}

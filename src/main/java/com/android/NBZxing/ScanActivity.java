/*
 * Reuses the parent's photo capture, then reads the saved picture into ARGB pixels. It runs
 * ZXing's multi-format reader over a hybrid-binarised luminance image built from those pixels.
 */
package com.android.NBZxing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.welvivel.CameraActivity;

/**
 * 扫码：用系统相机拍一张照片（见 CameraActivity），从中识别二维码，codedContent 为识别出的文本；
 * 相机不可用时结果为 103
 */
public class ScanActivity extends CameraActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent result = new Intent();
        // This override replaces the parent's, so no path is returned; requestCode is ignored and
        // only a successful capture is decoded.
        Bitmap bitmap = resultCode == RESULT_OK ? BitmapFactory.decodeFile(output.getPath()) : null;
        // The photo is deleted at once, whether or not a code is found.
        output.delete();
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            try {
                String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(width, height, pixels)))).getText();
                finishWith(RESULT_OK, result.putExtra("codedContent", text));
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A cancelled capture, an unreadable file and a picture without a code all end here.
        finishWith(RESULT_CANCELED, result);
    }
}

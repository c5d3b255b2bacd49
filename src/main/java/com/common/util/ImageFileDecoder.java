/*
 * Decodes an image file into a Bitmap. The constructor reads the image's bounds without allocating
 * pixels, and also EXIF data for JPEG-looking paths. decode then performs the full ARGB_8888
 * decode of the same path.
 */
package com.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

class ImageFileDecoder {
    private ExifInterface exif;
    private String path;
    private int width;
    private int height;

    /**
     * 读取图片尺寸，JPEG 图片同时读取 EXIF 信息。
     */
    ImageFileDecoder(String path) throws IOException {
        if(isJpeg(path)) {
            exif = new ExifInterface(path);
        }
        this.path = path;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        opts.inSampleSize = 1;
        // With inJustDecodeBounds only outWidth and outHeight are filled; they are -1 when the
        // file cannot be decoded.
        BitmapFactory.decodeFile(path, opts);
        width = opts.outWidth;
        height = opts.outHeight;
    }

    /**
     * 解码图片
     */
    Bitmap decode() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 0;
        opts.inTempStorage = new byte[100 * 1024];
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inPurgeable = true;
        opts.inInputShareable = true;

        return BitmapFactory.decodeFile(path, opts);
    }


    boolean isJpeg(String path){
        if(TextUtils.isEmpty(path)){
            return false;
        }
        int dotIndex = path.lastIndexOf(".");
        if (dotIndex < 0) {
            return false;
        }
        // The suffix keeps the dot, so "IMG.JPG" gives ".jpg" and matches, while "a.jpg.png" gives
        // ".png" and does not.
        String suffix = path.substring(dotIndex, path.length()).toLowerCase();
        return suffix.contains("jpg") || suffix.contains("jpeg");
    }

}

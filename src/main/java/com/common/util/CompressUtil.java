/*
 * Deferred image shrinking: the work runs when the Observable is subscribed and emits one byte
 * array.
 */
package com.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;

import io.reactivex.Observable;

public abstract class CompressUtil {
    /**
     * 把图片缩放到 width x height 以内，重新编码为 JPEG；不能解码时发出空数组
     */
    public static Observable compress(String path, int width, int height, Context context) {
        return Observable.fromCallable(() -> {
            // content: URIs are read through the content resolver; anything else is treated as a
            // file path.
            Bitmap bitmap = path.startsWith("content:")
                    ? BitmapFactory.decodeStream(context.getContentResolver().openInputStream(Uri.parse(path)))
                    : BitmapUtils.decodeBitmap(path);
            if (bitmap == null) {
                return new byte[0];
            }
            // Capped at 1 so images are never enlarged; fitting 4000x3000 into 1000x1000 gives
            // min(0.25, 0.333) = 0.25, so the result is 1000x750.
            float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Always JPEG at quality 80, whatever the source format.
            scaled.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return out.toByteArray();
        });
    }
}

/*
 * Static helpers that turn a local image file or video into a Bitmap and drain an InputStream into
 * a byte array. The calls share no state. The image path goes through ImageFileDecoder, whose
 * constructor reads bounds before decode does the full pixel decode.
 */
package com.common.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class BitmapUtils {
    /**
     * 读取文件
     */
    public static Bitmap decodeBitmap(String path) {
        // Stays null when the decoder's constructor throws IOException, so callers must handle a
        // null result.
        Bitmap bitmap = null;
        try {
            ImageFileDecoder fileDecoder = new ImageFileDecoder(path);
            bitmap = fileDecoder.decode();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 加载本地视频第一帧
     *
     * @return bitmap，如果取帧失败则返回视频缩略图
     */
    public static Bitmap loadVideoFrame(String url) {
        Bitmap locBm = null;

        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();

        try {
            metaRetriever.setDataSource(url);
            // Time 0 microseconds with OPTION_CLOSEST_SYNC asks for the sync frame nearest the
            // start of the video.
            locBm = metaRetriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException ex) {
            // Frame extraction failed; fall back to a thumbnail below.
        } finally {
            try {
                metaRetriever.release();
            } catch (IOException ignored) {
                // A failure on release should not clobber our actual result here.
            }
        }
        if (locBm == null){
            locBm =  ThumbnailUtils.createVideoThumbnail(url,
                    MediaStore.Images.Thumbnails.MINI_KIND);
        }
        return locBm;
    }

    /**
     * Reads 1024-byte chunks until read returns -1, and closes the given stream itself, so the
     * caller must not reuse it; an empty stream yields an empty array.
     */
    public static byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inputStream.close();
        return outStream.toByteArray();
    }
}

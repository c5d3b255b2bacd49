/*
 * Returns a compressed copy of an image file. A missing path or a directory gives null. Files
 * under 300 KB are returned untouched, and the original file is also returned if compression
 * throws IOException.
 */
package utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import top.zibin.luban.Luban;

public abstract class ImgUtil {

    // 小于该大小的图片不压缩
    private static final long MIN_SIZE = 300 * 1024;
    /**
     * 获取压缩图片
     *
     * @param imagePath
     * @param context
     * @return
     */
    public static File getCompressedImage(String imagePath, Context context) {
        File file = new File(imagePath);
        if (file.exists() && file.isFile()) {
            try {
                if (file.length() < MIN_SIZE)
                    return file;
                // Luban returns a list, and only its first entry is used.
                return Luban.with(context).load(imagePath).get().get(0);
            } catch (IOException e) {
                e.printStackTrace();
                return file;
            }
        } else
            return null;
    }
}

/*
 * Extracts a lowercase file extension from a path or URL string using only string slicing.
 */
package com.common.util;

import android.text.TextUtils;

public abstract class MimeTypeMapUtils {
    public MimeTypeMapUtils() {
    }

    /**
     * 去掉片段、查询参数和目录后，返回小写的文件扩展名；没有则返回空串
     */
    public static String getFileExtension(String url) {
        url = url.toLowerCase();
        if (!TextUtils.isEmpty(url)) {
            int lastIndex;
            if ((lastIndex = url.lastIndexOf('#')) > 0) {
                url = url.substring(0, lastIndex);
            }

            if ((lastIndex = url.lastIndexOf('?')) > 0) {
                url = url.substring(0, lastIndex);
            }

            if ((lastIndex = url.lastIndexOf('/')) >= 0) {
                ++lastIndex;
                url = url.substring(lastIndex);
            }

            if (!url.isEmpty()) {
                if ((lastIndex = url.lastIndexOf('.')) >= 0) {
                    ++lastIndex;
                    return url.substring(lastIndex);
                }
            }
        }
        return "";
    }
}

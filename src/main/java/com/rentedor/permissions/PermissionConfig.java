/*
 * Picks the runtime permissions for reading the gallery from the SDK level and the selection mode.
 */
package com.rentedor.permissions;

import android.Manifest;
import android.content.Context;

import com.rentedor.utils.SdkVersionUtils;

public abstract class PermissionConfig {
    /**
     * 读取相册所需的权限：Android 13 起按媒体类型分开，之前为存储权限
     */
    public static String[] getPermissionArray(Context context, int chooseMode) {
        if (SdkVersionUtils.isAtLeastAndroid13()) {
            if (chooseMode == SelectMimeType.getTypeImage()) {
                return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
            } else if (chooseMode == SelectMimeType.getTypeVideo()) {
                return new String[]{Manifest.permission.READ_MEDIA_VIDEO};
            }
            // Any other mode, such as all media, asks for both media permissions.
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        }
        // Below Android 13 the mode is ignored, and storage read and write are both requested.
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}

/*
 * Lazily creates one shared checker that narrows a permission list down to the entries the app
 * does not hold, and turns permission strings into a readable label list for prompts. The array
 * from getDeniedPermissions can be passed to describePermissions. Its null result must be checked
 * first, because describePermissions reads the array length.
 */
package com.rentedor.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.rentedor.utils.ActivityCompatHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PermissionChecker {
    /**
     * Volatile so that the double-checked locking in getInstance cannot hand another thread a
     * partly constructed object.
     */
    private static volatile PermissionChecker instance = null;

    /**
     * Maps permission strings to display labels; a permission missing from this map shows up as
     * the text null in describePermissions.
     */
    private HashMap<String, String> permissionNames = new HashMap<>();

    private PermissionChecker(){
        permissionNames.put("android.permission.CAMERA", "相机");
        permissionNames.put("android.permission.RECORD_AUDIO", "麦克风");
        permissionNames.put("android.permission.READ_MEDIA_IMAGES", "相册图片");
        permissionNames.put("android.permission.READ_MEDIA_VIDEO", "相册视频");
        permissionNames.put("android.permission.READ_EXTERNAL_STORAGE", "文件访问");
        permissionNames.put("android.permission.WRITE_EXTERNAL_STORAGE", "文件存储");
    }

    public static PermissionChecker getInstance() {
        if(instance == null) {
            synchronized (PermissionChecker.class) {
                if(instance == null) {
                    instance = new PermissionChecker();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for a null input, for a destroyed activity, or when every permission is
     * granted, so a null result alone does not mean that all permissions are held.
     */
    public String[] getDeniedPermissions(Activity ctx, String[] permissions) {
        if(permissions == null) {
            return null;
        }
        if(ActivityCompatHelper.isActivityDestroyed(ctx)) {
            return null;
        }

        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if(ContextCompat.checkSelfPermission(ctx, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }

        // Stays null when nothing was denied, rather than becoming an empty array.
        String[] result = null;
        if(deniedPermissions.size() > 0) {
            result = new String[deniedPermissions.size()];
            deniedPermissions.toArray(result);
        }
        return result;
    }

    /**
     * Joins labels with the '、' separator and puts none before the first, e.g. CAMERA then
     * RECORD_AUDIO gives 相机、麦克风.
     */
    public String describePermissions(String[] permissions) {
        StringBuilder builder = new StringBuilder();
        for(int i=0;i<permissions.length;i++){
            if(i==0){
                builder.append(permissionNames.get(permissions[i]));
            }else{
                builder.append('、');
                builder.append(permissionNames.get(permissions[i]));
            }
        }
        return builder.toString();
    }
}

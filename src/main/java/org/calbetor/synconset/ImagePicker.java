/*
 * Serves as a Cordova plugin that routes calls from the web layer to a gallery picker, a camera
 * capture screen, a code scanner or a media preview, and returns chosen file paths through the
 * stored callback. execute reads the first argument object and picks a path from its mtype value.
 * Each capture path checks runtime permissions with PermissionChecker, then either launches at
 * once or shows a purpose dialog whose confirm action requests the missing permissions under a
 * request code. onRequestPermissionResult maps that code back to the launch it gates, and
 * onActivityResult turns the returned intent into a success or error on callbackContext. The
 * callbackContext, pictureSelectionModel and imagePickerIntent fields carry state from the request
 * to these later callbacks, so a new execute call replaces whatever an earlier call left pending.
 */
package org.calbetor.synconset;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import drarilix.ycj.yjplay.defaults.VideoPlayActivity;

import com.android.NBZxing.ScanActivity;
import com.blankj.ALog;
import com.welvivel.CameraActivity;
import com.rentedor.config.ConfigManager;
import com.rentedor.permissions.PermissionChecker;
import com.rentedor.permissions.PermissionConfig;
import com.rentedor.pi.GlideEngine;
import com.rentedor.pi.R;
import com.rentedor.syscommon.PermissionTipDialog;
import com.luck.picture.lib.basic.PictureSelectionModel;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.language.LanguageConfig;
import com.luck.picture.lib.style.BottomNavBarStyle;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.style.SelectMainStyle;
import com.luck.picture.lib.style.TitleBarStyle;
import com.luck.picture.lib.utils.DensityUtil;
import com.picture.lib.PictureVideoPlayActivity;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.LocalStorageUtils;

/**
 * Activity and permission requests pass this instance to cordova, so their results come back to
 * onActivityResult and onRequestPermissionResult below.
 */
public class ImagePicker extends CordovaPlugin {

    /**
     * Action names matched against the action string passed to execute; any other action makes
     * execute return false.
     */
    private static final String ACTION_HAS_READ_PERMISSION = "hasReadPermission";
    private static final String ACTION_REQUEST_READ_PERMISSION = "requestReadPermission";
    private static final String ACTION_GET_PICTURES = "getPictures";

    /**
     * Set at the start of every execute call and read later by the picker listener,
     * onActivityResult and onRequestPermissionResult; preview sets it back to null, which makes a
     * later null-intent result return early.
     */
    private CallbackContext callbackContext;
    private final int GET_PERMISSION_REQUEST = 200;
    /**
     * Permission request code for photo capture; on a grant the handler launches CameraActivity
     * with type 1.
     */
    private final int GET_PERMISSION_CAMERA = 201;

    /**
     * Permission request code for video capture, which needs both camera and audio.
     */
    private final int GET_PERMISSION_VIDEO = 202;// 拍摄视频
    /**
     * Used both as the permission request code for the gallery and as the activity request code
     * for every CameraActivity launch; the two arrive through separate callbacks, so the shared
     * value does not collide.
     */
    private static final int GET_PERMISSION_ALBUM = 100;
    /**
     * Used both as the activity request code for ScanActivity and as the permission request code
     * for its camera permission.
     */
    private final int REQUEST_CODE_SCAN = 666;
    /**
     * On a permission result these two codes relaunch imagePickerIntent; a REQUEST_CODE_COVER
     * activity result returns the "path" extra.
     */
    private final int REQUEST_CODE_LICE = 667;
    private final int REQUEST_CODE_COVER = 668;

    /**
     * Built by albumSelect and kept so that a later gallery permission grant opens the same
     * configured selector; null until albumSelect has run.
     */
    private PictureSelectionModel pictureSelectionModel = null;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Stored before dispatch because the result of most paths arrives later through the
        // listener or the activity and permission callbacks.
        this.callbackContext = callbackContext;
        if (ACTION_HAS_READ_PERMISSION.equals(action)) {
            // Answers synchronously with the boolean from hasReadPermission.
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, hasReadPermission()));
            return true;
        } else if (ACTION_REQUEST_READ_PERMISSION.equals(action)) {
            requestReadPermission();
            return true;
        } else if (ACTION_GET_PICTURES.equals(action)) {
            // getPictures needs a JSON object at index 0; if it is missing or not an object, a
            // JSONException leaves execute.
            JSONObject params = args.getJSONObject(0);
            // videotype
            if (params.has("title")) {
                // The title is kept in local storage under the key "videotype".
                LocalStorageUtils.putValue("videotype", params.getString("title"));
            }

            // Defaults when keys are absent: maxcount 1, mtype 3 (album), ftype 0 (all media);
            // purpose stays null and is shown as-is by the permission dialog.
            int maxCount = params.has("maxcount") ? params.getInt("maxcount") : 1; // 最大图片选择数量

            int mtype = params.has("mtype") ? params.getInt("mtype") : 3; // 资源类型
            int ftype = params.has("ftype") ? params.getInt("ftype") : 0; // 文件类型
            String purpose = params.has("purpose") ? params.getString("purpose") : null;

            Log.i("image", "preview");
            JSONObject data = null;
            // A preview object is read for every mtype except 7. The literal string "null" is
            // skipped, and a value that is not an object throws a JSONException that is logged
            // here, so data stays null and dispatch continues by mtype; for example
            // {"mtype":3,"preview":"null"} opens the album.
            if (mtype != 7 && params.has("preview")) {
                try {
                    if (!params.getString("preview").equals("null"))
                        data = params.getJSONObject("preview");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (data != null) {
                preview(data);
                // Cleared after a preview, so the player's result with a null intent ends at the
                // null check in onActivityResult instead of sending an error.
                this.callbackContext = null;
                return true;
            }
            if (mtype == 1) {      // 1 拍照 || 2 拍视频 || 3 相册 || 6 扫码 || 7 媒体预览
                takePicture(ftype, purpose);
                return true;
            } else if (2 == mtype) {
                takeVideo(mtype, maxCount, purpose);
                return true;
            } else if (3 == mtype) {
                // 最大视频选择时长
                int max_video_time = 15;
                // "false" keeps the 15-second limit, and any other string is parsed as seconds, so
                // "30" gives 30; a non-numeric string throws NumberFormatException out of execute.
                if (params.has("allow_video")) {
                    String str = params.getString("allow_video");
                    if ("false".equals(str)) {
                        max_video_time = 15;
                    } else {
                        max_video_time = Integer.parseInt(str);
                    }
                }
                albumSelect(ftype, maxCount, max_video_time, purpose);
                return true;
            } else if (6 == mtype) {
                codeScan(purpose);
                return true;
            } else if (7 == mtype) {// 媒体预览
                if (params.has("preview")) {
                    String str = params.getString("preview");
                    if (str.length() > 0 && str.contains("/localhost")) {
                        str = str.substring(str.indexOf("/localhost") + 10);// 去掉 /localhost
                    }
                }
                return true;
            }
        }
        // Reached for unknown actions and for getPictures with an mtype not listed above; Cordova
        // treats false as an unhandled action.
        return false;
    }

    /**
     * 相册选择 图片|视频
     *
     * @param ftype 类型：0->全部|1->图片|2->视频
     * @param maxcount 最大选择数量
     * @param max_video_time 最大视频选择时长
     * @param purpose 权限用途说明
     */
    private void albumSelect(int ftype, int maxcount, int max_video_time, String purpose) {
        // ftype 1 picks images, 2 picks videos, and 0 or any other value shows all media.
        int selectMimeType = SelectMimeType.ofAll();
        if (ftype == 1) {
            selectMimeType = SelectMimeType.ofImage();
        } else if (ftype == 2) {
            selectMimeType = SelectMimeType.ofVideo();
        }
        // 语言
        int language = LanguageConfig.CHINESE;
        // Only language setting "2" is passed on, as English; everything else is Chinese.
        String s = ConfigManager.getLanguage();
        if ("2".equals(s)) {
            language = LanguageConfig.ENGLISH;
        }
        // Multi-select gallery with a time axis, preview for images and video, no camera tile, and
        // BMP, WebP and GIF files left out; videos longer than max_video_time seconds cannot be
        // selected.
        pictureSelectionModel = PictureSelector.create(cordova.getActivity())
                .openGallery(selectMimeType)
                .setImageEngine(GlideEngine.getInstance())
                .setSelectorUIStyle(getUIStyle())
                .setLanguage(language)//应用语言
                .setSelectionMode(SelectModeConfig.MULTIPLE)// 多选
                .isDisplayTimeAxis(true)
                .isPreviewImage(true)
                .isPreviewVideo(true)// 预览视频
                .isPreviewAudio(false)// 否预览音频
                .isDisplayCamera(false)// 是否显示拍照按钮
                .isBmp(false)
                .isWebp(false)
                .isGif(false)
                .setSelectMaxDurationSecond(max_video_time);

        // Adjusts count and mode by type: ftype 0 keeps multiple mode with maxcount; ftype 1 with
        // maxcount 1 or less switches to single mode and turns off image preview; ftype 2 caps the
        // count at 1. Any other ftype keeps the builder's default maximum.
        if (ftype == 0) {
            pictureSelectionModel = pictureSelectionModel
                    .setMaxSelectNum(maxcount);

        } else if (ftype == 1) {
            // ftype ==1 时，为图片选择 图片选择默认为 maxcount=1
            pictureSelectionModel = pictureSelectionModel
                    .setMaxSelectNum(maxcount);
            if (maxcount > 1) {
                pictureSelectionModel = pictureSelectionModel.setSelectionMode(SelectModeConfig.MULTIPLE);
            } else {
                pictureSelectionModel = pictureSelectionModel
                        .setSelectionMode(SelectModeConfig.SINGLE)// 单选
                        .isPreviewImage(false);
            }
        } else if (ftype == 2) {
            // ftype ==2 时，为视频选择 视频选择数量为 1
            pictureSelectionModel = pictureSelectionModel
                    .setMaxSelectNum(1);
        }

        if (cordova != null) {
            // The permission set is taken for images whatever ftype was asked for. A null denied
            // array is treated as nothing left to grant.
            String[] permissions = PermissionConfig.getPermissionArray(cordova.getContext(), SelectMimeType.ofImage());
            String[] denied = PermissionChecker.getInstance().getDeniedPermissions(cordova.getActivity(), permissions);// 获取尚未授权的权限
            if (denied == null) {
                pictureSelectionModel
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(ArrayList<LocalMedia> result) {
                                ArrayList<String> picList = new ArrayList<>();
                                int size = result.size();
                                for (int i = 0; i < size; i++) {
                                    // Each selected item contributes its real path, so the
                                    // callback receives a JSON array of path strings in selection
                                    // order.
                                    picList.add(result.get(i).getRealPath());
                                }
                                JSONArray jsonPictureArray = new JSONArray(picList);
                                callbackContext.success(jsonPictureArray);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            } else {
                String desc = PermissionChecker.getInstance().describePermissions(denied);
                try {
                    // Confirming the dialog requests the missing permissions under
                    // GET_PERMISSION_ALBUM, and the grant handler then opens the saved
                    // pictureSelectionModel; an exception while showing the dialog is reported as
                    // an error with its message.
                    new PermissionTipDialog().showPurposeTip(cordova.getContext(), desc, purpose,
                            () -> cordova.requestPermissions(ImagePicker.this, GET_PERMISSION_ALBUM, denied), null);
                } catch (Exception e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                }
            }
        }

    }

    /**
     * Last intent built by codeScan, takeVideo or takePicture; the SCAN, LICE and COVER permission
     * branches relaunch it.
     */
    private Intent imagePickerIntent = null;

    /**
     * 扫码相关
     *
     * @param purpose 权限用途说明
     */
    public void codeScan(String purpose) {
        // Built before the permission check so the permission handler can launch this same intent
        // after a grant.
        imagePickerIntent = new Intent(cordova.getActivity(), ScanActivity.class);
        // The camera is the only permission requested here.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                new String[]{Manifest.permission.CAMERA} :
                new String[]{Manifest.permission.CAMERA};
        String[] denied = PermissionChecker.getInstance().getDeniedPermissions(cordova.getActivity(), permissions);// 获取尚未授权的权限
        if (denied == null) {
            // The activity request code equals the permission request code, so both paths land in
            // the REQUEST_CODE_SCAN branches.
            cordova.startActivityForResult(this, imagePickerIntent, REQUEST_CODE_SCAN);
        } else {
            String desc = PermissionChecker.getInstance().describePermissions(denied);
            try {
                new PermissionTipDialog().showPurposeTip(cordova.getContext(), desc, purpose,
                        () -> cordova.requestPermissions(ImagePicker.this, REQUEST_CODE_SCAN, denied), null);
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error(e.getMessage());
            }
        }
    }

    /**
     * 使用相机拍视频
     *
     * @param ftype 拍摄类型
     * @param max_video_time 传给相机的 max 参数
     * @param purpose 权限用途说明
     */
    private void takeVideo(int ftype, int max_video_time, String purpose) {
        // Video capture needs both camera and audio recording permission.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO} :
                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        String[] denied = PermissionChecker.getInstance().getDeniedPermissions(cordova.getActivity(), permissions);// 获取尚未授权的权限
        if (denied == null) {
            // Only built when nothing is denied; after a later grant the permission handler
            // creates its own intent with type 2 and no "max" extra.
            imagePickerIntent = new Intent(cordova.getActivity(), CameraActivity.class);
            imagePickerIntent.putExtra("type", ftype);
            imagePickerIntent.putExtra("max", max_video_time);
            // Video capture uses the same request code as photos. onActivityResult tells them
            // apart by result code, RESULT_VIDEO against RESULT_PHOTO.
            cordova.startActivityForResult(this, imagePickerIntent, GET_PERMISSION_ALBUM);
        } else {
            String desc = PermissionChecker.getInstance().describePermissions(denied);
            try {
                new PermissionTipDialog().showPurposeTip(cordova.getContext(), desc, purpose,
                        () -> cordova.requestPermissions(ImagePicker.this, GET_PERMISSION_VIDEO, denied), null);
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error(e.getMessage());
            }
        }
    }

    /**
     * 使用相机拍照
     *
     * @param ftype 拍摄类型
     * @param purpose 权限用途说明
     */
    private void takePicture(int ftype, String purpose) {
        // The intent is stored with the caller's type, but after a permission grant the handler
        // launches a fresh intent with type 1 instead.
        imagePickerIntent = new Intent(cordova.getActivity(), CameraActivity.class);
        imagePickerIntent.putExtra("type", ftype);
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                new String[]{Manifest.permission.CAMERA} :
                new String[]{Manifest.permission.CAMERA};
        String[] denied = PermissionChecker.getInstance().getDeniedPermissions(cordova.getActivity(), permissions);// 获取尚未授权的权限
        if (denied == null) {
            cordova.startActivityForResult(this, imagePickerIntent, GET_PERMISSION_ALBUM);
        } else {
            String desc = PermissionChecker.getInstance().describePermissions(denied);
            try {
                new PermissionTipDialog().showPurposeTip(cordova.getContext(), desc, purpose,
                        () -> cordova.requestPermissions(ImagePicker.this, GET_PERMISSION_CAMERA, denied), null);
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error(e.getMessage());
            }
        }
    }


    /**
     * 预览媒体资源
     *
     * @param data 预览参数
     * @throws JSONException
     */
    private void preview(JSONObject data) throws JSONException {
        // kind is 1 for an image gallery, 2 for a local video and 3 for a video whose path starts
        // with "http"; url ends up holding the last path read.
        int kind = 1;
        String url = "";
        ArrayList<LocalMedia> selected = new ArrayList<>();
        int index = data.getInt("index");
        JSONArray pictures = data.getJSONArray("pics");
        int cnt = pictures.length();
        for (int n = 0; n < cnt; n++) {
            JSONObject jo = pictures.getJSONObject(n);
            url = jo.getString("src");
            if (url.contains("/localhost")) {
                url = url.substring(url.indexOf("/localhost") + 10);
            }
            String ext = jo.getString("ext");
            // The MIME type is formed from the extension, so "png" becomes "image/png".
            String type = "image/" + ext;
            // video 单独跳转显示
            if ("mp4".equals(ext)) {
                // 判断 url 是否是线上视频
                if (url.indexOf("http") == 0) {
                    kind = 3;
                } else {
                    kind = 2;
                }
                break;
            }
            LocalMedia media = new LocalMedia();
            media.setPath(url);
            media.setMimeType(type);
            selected.add(media);
        }

        switch (kind) {
            case 1:
                // Opens the image preview at the caller's index within the collected list.
                PictureSelector.create(cordova.getActivity())
                        .openPreview()
                        .setImageEngine(GlideEngine.getInstance())
                        .startActivityPreview(index, false, selected);
                break;

            case 2:
                // Local video goes to PictureVideoPlayActivity and remote video to
                // VideoPlayActivity, both reading the "video_path" extra.
                Intent intent_video = new Intent(cordova.getActivity(), PictureVideoPlayActivity.class);
                intent_video.putExtra("video_path", url);
                cordova.startActivityForResult(this, intent_video, 2222);
                break;

            case 3:
                Intent intent = new Intent(cordova.getActivity(), VideoPlayActivity.class);
                intent.putExtra("video_path", url);
                cordova.startActivityForResult(this, intent, 1111);
                break;
        }

    }

    @SuppressLint("InlinedApi")
    private boolean hasReadPermission() {
        // Reports the permission as held without querying the system.
        return true;
    }

    @SuppressLint("InlinedApi")
    private void requestReadPermission() {
        // Completes the request with an empty success and no permission prompt.
        callbackContext.success();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every non-null intent ends in one of the branches below; a null intent sends "No images
        // selected" unless the callback was cleared by preview.
        if (intent != null) {
            // 扫码结果
            if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
                // A scan that does not return RESULT_OK falls through to the later branches.
                String content = intent.getStringExtra("codedContent");
                // The scanned text is read from the "codedContent" extra and sent as a plain
                // string.
                callbackContext.success(content);
            } else if (requestCode == GET_PERMISSION_ALBUM) {
                // A photo or a video is sent as a one-element array holding the path. Any other
                // result code sends nothing.
                if (resultCode == CameraActivity.RESULT_PHOTO) {
                    Log.i("CJT", "picture");
                    String path = intent.getStringExtra("path");
                    Log.i("CJT", path);
                    ArrayList<String> picList = new ArrayList<>();
                    picList.add(path);
                    JSONArray jsonPictureArray = new JSONArray(picList);
                    callbackContext.success(jsonPictureArray);
                } else if (resultCode == CameraActivity.RESULT_VIDEO) {
                    Log.i("CJT", "video");
                    String path = intent.getStringExtra("path");
                    Log.i("CJT", path);
                    ArrayList<String> picList = new ArrayList<>();
                    picList.add(path);
                    JSONArray jsonPictureArray = new JSONArray(picList);
                    callbackContext.success(jsonPictureArray);
                }
            } else if (requestCode == REQUEST_CODE_COVER) {// 添加视频封面
                // Sends the "path" extra as a one-element array, or an empty string when the extra
                // is missing.
                String videoPath = intent.getStringExtra("path");
                if (videoPath != null) {
                    ArrayList<String> sources = new ArrayList<>();
                    sources.add(videoPath);
                    JSONArray resultList = new JSONArray(sources);
                    callbackContext.success(resultList);
                } else {
                    callbackContext.success("");
                }
            } else if (resultCode == CameraActivity.RESULT_NO_CAMERA) {
                // A camera that can't be used only shows a toast and completes no callback.
                Toast.makeText(cordova.getActivity(), "请检查相机权限~", Toast.LENGTH_SHORT).show();
            } else {
                // Any other result with an intent sends an empty JSON array, so the caller still
                // gets a success.
                JSONArray outputArray = new JSONArray();
                callbackContext.success(outputArray);
            }
        } else {
            // Logs the current callback before the null check.
            ALog.d(callbackContext);
            if (callbackContext == null) return;
            callbackContext.error("No images selected");
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions,
                                          int[] grantResults) throws JSONException {
        // Only the first permission entry is checked; on a grant the camera opens in photo mode
        // under GET_PERMISSION_ALBUM, so its result reaches the RESULT_PHOTO branch. A denial
        // shows a toast and completes no callback, and an empty permissions array does nothing.
        if (requestCode == GET_PERMISSION_CAMERA) {
            if (permissions.length > 0) {
                if (permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent cameraIntent = new Intent(cordova.getActivity(), CameraActivity.class);
                    cameraIntent.putExtra("type", 1);
                    cordova.startActivityForResult(this, cameraIntent, GET_PERMISSION_ALBUM);
                } else {
                    Toast.makeText(cordova.getActivity(), "请到【设置】-【隐私设置】-【权限管理】中开启", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        } else if (requestCode == GET_PERMISSION_VIDEO) {
            if (permissions.length > 0) {
                boolean cameraIsGranted = false;
                boolean audioIsGranted = false;
                // Example: with the camera already granted, only RECORD_AUDIO is requested. If it
                // is granted, both flags are true; if it is denied, cameraIsGranted is still true
                // because the entry is audio, and audioIsGranted is false.
                if (permissions.length == 1) {
                    // Only the missing one was asked for; the other is already granted.
                    boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    cameraIsGranted = granted || permissions[0].equals(Manifest.permission.RECORD_AUDIO);
                    audioIsGranted = granted || permissions[0].equals(Manifest.permission.CAMERA);
                } else if (permissions.length == 2) {
                    // With both requested, each flag is set from its own grant result, in whatever
                    // order the system returns them.
                    for (int i = 0; i < permissions.length; i++) {
                        if (permissions[i].equals(Manifest.permission.CAMERA)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                cameraIsGranted = true;
                            }
                        } else if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                audioIsGranted = true;
                            }
                        }
                    }
                }
                // 允许拍摄视频
                if (cameraIsGranted && audioIsGranted) {
                    // Both granted launches video capture with type 2; camera alone falls back to
                    // photo capture with type 1; no camera shows a toast and completes no
                    // callback.
                    Intent videoIntent = new Intent(cordova.getActivity(), CameraActivity.class);
                    videoIntent.putExtra("type", 2);
                    cordova.startActivityForResult(this, videoIntent, GET_PERMISSION_ALBUM);
                } else if (cameraIsGranted) {
                    Intent cameraIntent = new Intent(cordova.getActivity(), CameraActivity.class);
                    cameraIntent.putExtra("type", 1);
                    cordova.startActivityForResult(this, cameraIntent, GET_PERMISSION_ALBUM);
                } else {
                    Toast.makeText(cordova.getActivity(), "请到【设置】-【隐私设置】-【权限管理】中开启", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        } else if (requestCode == GET_PERMISSION_ALBUM) {
            // Only the first grant result is checked; a grant opens the selector built earlier by
            // albumSelect, with the same listener behaviour as the direct path.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pictureSelectionModel.forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        ArrayList<String> picList = new ArrayList<>();
                        int size = result.size();
                        for (int i = 0; i < size; i++) {
                            picList.add(result.get(i).getRealPath());
                        }
                        JSONArray jsonPictureArray = new JSONArray(picList);
                        callbackContext.success(jsonPictureArray);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                Toast.makeText(cordova.getActivity(), "请到【设置】-【隐私设置】-【权限管理】中开启", Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (requestCode == REQUEST_CODE_SCAN) {
            // A denied scan permission completes no callback.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cordova.startActivityForResult(this, imagePickerIntent, REQUEST_CODE_SCAN);
            }
        } else if (requestCode == REQUEST_CODE_LICE) {
            // REQUEST_CODE_LICE and REQUEST_CODE_COVER relaunch the saved intent whatever the grant
            // result.
            cordova.startActivityForResult(this, imagePickerIntent, REQUEST_CODE_LICE);
        } else if (requestCode == REQUEST_CODE_COVER) {
            cordova.startActivityForResult(this, imagePickerIntent, REQUEST_CODE_COVER);
        } else {
            // Request codes not listed above end with a "Permission denied" error.
            callbackContext.error("Permission denied");
            return;
        }
    }

    /**
     * Assembles the selector style from three parts: the main list and preview style, the title
     * bar and the bottom bar. Colors are resolved against the Cordova context, and dp sizes are
     * converted to pixels, for example 52 dp for gallery items.
     */
    private PictureSelectorStyle getUIStyle() {
        Context context = cordova.getContext();
        PictureSelectorStyle selectorStyle = new PictureSelectorStyle();
        SelectMainStyle selectMainStyle = new SelectMainStyle();
        // Selection shows numbered check marks in the list but not in preview, and preview shows a
        // strip of the selected items.
        selectMainStyle.setSelectNumberStyle(true);
        selectMainStyle.setPreviewSelectNumberStyle(false);
        selectMainStyle.setPreviewDisplaySelectGallery(true);
        selectMainStyle.setSelectBackground(R.drawable.checkbox_num_selector);
        selectMainStyle.setPreviewSelectBackground(com.luck.picture.lib.R.drawable.ps_preview_checkbox_selector);
        selectMainStyle.setSelectNormalBackgroundResources(com.luck.picture.lib.R.drawable.ps_select_complete_normal_bg);
        selectMainStyle.setSelectNormalTextColor(ContextCompat.getColor(context, com.luck.picture.lib.R.color.ps_color_53575e));
        selectMainStyle.setSelectNormalText(com.luck.picture.lib.R.string.ps_send);
        selectMainStyle.setAdapterPreviewGalleryBackgroundResource(com.luck.picture.lib.R.drawable.ps_preview_gallery_bg);
        selectMainStyle.setAdapterPreviewGalleryItemSize(DensityUtil.dip2px(context, 52));
        selectMainStyle.setPreviewSelectText(com.luck.picture.lib.R.string.ps_select);
        selectMainStyle.setPreviewSelectTextSize(14);
        selectMainStyle.setPreviewSelectTextColor(ContextCompat.getColor(context, com.luck.picture.lib.R.color.ps_color_white));
        selectMainStyle.setPreviewSelectMarginRight(DensityUtil.dip2px(context, 6));
        selectMainStyle.setSelectBackgroundResources(com.luck.picture.lib.R.drawable.ps_select_complete_bg);
        selectMainStyle.setSelectText(com.luck.picture.lib.R.string.ps_send_num);
        selectMainStyle.setSelectTextColor(ContextCompat.getColor(context, com.luck.picture.lib.R.color.ps_color_white));
        selectMainStyle.setMainListBackgroundColor(ContextCompat.getColor(context, com.luck.picture.lib.R.color.ps_color_black));
        selectMainStyle.setCompleteSelectRelativeTop(true);
        selectMainStyle.setPreviewSelectRelativeBottom(true);
        selectMainStyle.setAdapterItemIncludeEdge(false);


        // 头部TitleBar 风格
        TitleBarStyle titleBarStyle = new TitleBarStyle();
        // The title bar has no cancel button and a left-aligned album title with a drop-down
        // arrow.
        titleBarStyle.setHideCancelButton(true); // 是否隐藏取消按钮
        titleBarStyle.setAlbumTitleRelativeLeft(true); // 相册标题居左
        titleBarStyle.setTitleAlbumBackgroundResource(com.luck.picture.lib.R.drawable.ps_album_bg); // pop切换目录布局文件
        titleBarStyle.setTitleDrawableRightResource(com.luck.picture.lib.R.drawable.ps_ic_grey_arrow); // Title 上拉按钮样式
        titleBarStyle.setPreviewTitleLeftBackResource(com.luck.picture.lib.R.drawable.ps_ic_normal_back); // 返回键样式

        // 底部NavBar 风格
        BottomNavBarStyle bottomNavBarStyle = new BottomNavBarStyle();
        bottomNavBarStyle.setBottomPreviewNarBarBackgroundColor(ContextCompat.getColor(context, com.luck.picture.lib.R.color.ps_color_half_grey)); // 底部预览栏的背景色
        bottomNavBarStyle.setBottomPreviewNormalText(com.luck.picture.lib.R.string.ps_preview); // 设置底部预览字样
        bottomNavBarStyle.setBottomPreviewNormalTextColor(ContextCompat.getColor(context, com.luck.picture.lib.R.color.ps_color_9b)); // 底部预览字样的颜色
        bottomNavBarStyle.setBottomPreviewNormalTextSize(16); // 底部预览字样大小
        // The bottom bar shows "preview" text with a count and no per-selection count tip.
        bottomNavBarStyle.setCompleteCountTips(false); // 是否显示文字提示 每选择N个文件
        bottomNavBarStyle.setBottomPreviewSelectText(com.luck.picture.lib.R.string.ps_preview_num); // 底部预览后面的数字
        bottomNavBarStyle.setBottomPreviewSelectTextColor(ContextCompat.getColor(context, com.luck.picture.lib.R.color.ps_color_white)); // 底部预览后面的数字颜色

        selectorStyle.setTitleBarStyle(titleBarStyle);
        selectorStyle.setBottomBarStyle(bottomNavBarStyle);
        selectorStyle.setSelectMainStyle(selectMainStyle);
        return selectorStyle;
    }
}

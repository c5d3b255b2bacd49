/*
 * Dispatches string actions from the web page to native Android features: MMKV key-value storage,
 * turning base64 image data into files and files into base64, saving images to the gallery,
 * opening URLs and app markets, checking for installed apps, screen wake and orientation, and
 * one-key login. execute is the single entry point. Each branch reads its arguments from the
 * JSONArray and replies through the CallbackContext, sometimes later from Cordova's thread pool, a
 * Glide load, a permission result or a login callback. State shared across calls includes the
 * static piano player, the oneKeyLoginManager field set by both login methods, and the static
 * ResourceLoader.firstServer flag, which mirrors the stored "firstServer" key. Base64 images pass
 * through savePhoto into the private uploadcache folder, and saveToAlbum then publishes files
 * through MediaStore on Android 11 and above, or by a file copy plus a media-scan broadcast below
 * that.
 */
package org.calbetor.justep;

import agentweb.activity.WebActivity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import audio.PianoPlayer;

import bll.manager.UploadManager;
import bll.service.VersionService;

import callback.LoginCallback;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.rentedor.pi.MainActivity;
import com.rentedor.pi.login.OneKeyLoginDelayManager;
import com.common.util.BitmapUtils;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.ResourceLoader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;

import utils.LocalStorageUtils;
import utils.OpenFileUtils;
import utils.coder.BASE64Encoder;
import utils.market.MarketUtils;

/**
 * Cordova creates this plugin and supplies the cordova and webView fields that every branch below
 * relies on for the activity, context, thread pool and page.
 */
public class ImageResize extends CordovaPlugin {

    public static final String EMPTY_STR = "";
    public static final String RESIZE_TYPE_MIN_PIXEL = "minPixelResize";
    public static final String RESIZE_TYPE_MAX_PIXEL = "maxPixelResize";
    /**
     * Static, so one player is shared by every instance of the plugin; it is created lazily by the
     * first setItem call with key pimusic_play.
     */
    public static PianoPlayer piano;

    @Override
    public void onResume(boolean multitasking) {
    }

    @Override
    public boolean execute(String action, JSONArray data, final CallbackContext callbackContext) throws JSONException {
        Log.i("localpic", action);
        if(action.equals("resize")) {
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {

                }
            });
        }else if(action.equals("openURL")){
            // A blank or whitespace-only URL is ignored; in either case this branch sends no
            // callback reply.
            String url =  data.getString(0);
            if(!StringUtils.isTrimEmpty(url)) {
                cordova.getActivity().startActivity(new Intent(cordova.getActivity(), WebActivity.class).putExtra("url", url));
            }
            return true;
        }
        else if(action.equals("openURLWithBrowser")){
            String url =  data.getString(0);
            openURLWithBrowser(url);
            return true;
        }
        else if(action.equals("toMarket")){
            toMarket(callbackContext,data);
            return true;

        }else if(action.equals("isAppExist")){
            // Replies with the strings "1" or "0"; a blank package name gets no reply at all.
            String appname =  data.getString(0);
            if(!StringUtils.isTrimEmpty(appname)) {
                if(AppUtils.isAppInstalled(appname))
                {
                    callbackContext.success("1");
                }
                else {
                    callbackContext.success("0");
                }
            }
            return true;
        }
        else if(action.equals("setWakeLock")){
            // Only the exact string "1" turns keep-screen-on on; any other value turns it off. The
            // choice is persisted under the wakelock key in LocalStorageUtils.
            if ("1".equals(data.getString(0))) {
                // If the stored value was already "1", the flag is cleared here before
                // setKeepScreenOn posts the add to the UI thread.
                if ("1".equals(LocalStorageUtils.getValue("wakelock")))
                    cordova.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                LocalStorageUtils.putValue("wakelock", "1");
                setKeepScreenOn(true);
            } else {
                LocalStorageUtils.putValue("wakelock", "0");
                setKeepScreenOn(false);
            }
            return true;
        }else if(action.equals("pullapp")){

            String url =  data.getString(0);

            // Launches whatever activity handles the given URI; FLAG_ACTIVITY_NEW_TASK starts it
            // in its own task. No callback reply is sent.
            Intent appIntent = new Intent();
            appIntent.setData(Uri.parse(url));
            appIntent.putExtra("","");
            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            cordova.getActivity().startActivity(appIntent);
            return true;
        }else if(action.equals("checkVersion")){
            // The update check is started on the static MainActivity instance, and an empty
            // success is sent as soon as the call returns, whatever the check finds.
            VersionService.getInstance().checkForUpdates(MainActivity.instance);
            callbackContext.success("");
            return true;
        }
        else if(action.equals("openMap")){
            // Only parses the arguments; no map is opened and no callback is sent
            JSONObject addobj = data.getJSONObject(0);
            String maptype = addobj.getString("maptype");
            String lnglat = addobj.getString("lnglat");
            String[] lnglats = lnglat.split(",");
            Double lat = Double.parseDouble(lnglats[0]);
            Double lon = Double.parseDouble(lnglats[1]);
            String address = null;
            if(addobj.has("address")){
                address =  addobj.getString("address");
            }
        }else if(action.equals("saveToAlbum")){
            // A JSON null argument reads back here as the string "null"; turning it into a real
            // null makes saveToAlbum fall back to a generated file name.
            String src = data.getString(0);
            String subdir = data.getString(1);
            if("null".equals(subdir)){
                subdir = null;
            }
            // Any src containing "base64" is treated as a data URL, decoded and written to
            // uploadcache as PNG (type 2). src then becomes that absolute path, or null if
            // decoding or saving fails, which saveToAlbum reports as "src null".
            if (src.indexOf("base64") > -1) {
                    src = base64ToLocalPath(src, 2); //png
            }
            Log.d("savealbum",  "saveToAlbum " +  src + " to " + subdir );
            saveToAlbum(src, subdir,callbackContext);
        }else if(action.equals("openFile")){
            String src = data.getString(0);
            // Success is sent once openFileAuto returns without throwing; any exception becomes an
            // error reply instead.
            File file = new File(src);
            try {
               OpenFileUtils.openFileAuto(cordova.getActivity().getApplication(), file);
            } catch (Exception e) {
                callbackContext.error("无可用打开方式");
                e.printStackTrace();
                return true;
            }
            callbackContext.success("");
            return true;
        }else if(action.equals("getImage")){
            // mode defaults to 1. Mode 1 compresses a local file and returns it as base64; any
            // other mode decodes a base64 string, saves it as a file and returns the file's path.
            JSONObject addobj = data.getJSONObject(0);
            int mode = 1;
            if(addobj.has("mode"))
                mode = addobj.getInt("mode");

            if(mode==1 ){
                String path = addobj.getString("path");
                Log.i("localpic",path);
                // Only paths starting with /localhost are accepted. replace removes every
                // occurrence of the prefix, so "/localhost/data/x.jpg" becomes "/data/x.jpg".
                int index = path.indexOf("/localhost");
                Log.i("localpic",String.valueOf(index));
                if(index==0 ){
                    // A one-element array lets the Runnable below read bytes that are assigned
                    // later, because captured locals must be effectively final.
                    final byte[][] response = new byte[1][];

                    path =  path.replace("/localhost","");
                    try{
                        // Luban compresses the image on the calling thread, and the first returned
                        // file is read fully into memory. Any failure, including a missing file,
                        // is sent as an error carrying the exception message.
                        File tempFile = Luban.with(cordova.getActivity())
                                .load(path)
                                .get()
                                .get(0);
                        response[0] = BitmapUtils.readStream(new FileInputStream(tempFile));
                    } catch (Exception e) {
                        e.printStackTrace();
                        callbackContext.error(e.getMessage());
                        return true;
                    }

                    // Only the base64 encoding and the reply run on the thread pool; the
                    // compression has already finished on the calling thread.
                    cordova.getThreadPool().execute(new Runnable() {
                       public void run() {
                           String base64Image = new BASE64Encoder().encode(response[0]);
                           callbackContext.success(base64Image);
                       }
                    });

                }else{
                    callbackContext.error("not local image");
                }
            }else{
                // Parse the arguments
                String imageData = addobj.getString("path");
                // An empty path string gets the bare error "error" before any decoding is tried.
                if (StringUtils.isEmpty(imageData)) {
                    callbackContext.error("error");
                    return true;
                }
                // format 1, the default, saves a JPEG; any other number saves a PNG, as decided in
                // savePhoto.
                int imageType = 1; //jpg
                if(addobj.has("format"))
                    imageType = addobj.getInt("format");

                // Create the bitmap from the base64 string
                byte[] decodedBytes = Base64.decode(imageData, Base64.DEFAULT);
                // decodeByteArray returns null rather than throwing when the bytes are not an
                // image, and that case is handled below.
                Bitmap bmp = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

                if (bmp == null) {
                    // Could not parse the bas64 string into a bitmap
                    callbackContext.error("The image could not be decoded");
                } else {
                    // Save the image
                    File imageFile = savePhoto(bmp ,"base64" , imageType);
                    if (imageFile == null) {
                        callbackContext.error("Error while saving image");
                        return true;
                    }

                    // Replies with the path of the saved file inside the app's private uploadcache
                    // folder.
                    callbackContext.success(imageFile.toString());
                }
            }
        } else if (action.equals("upload")) {
            // When upload returns false, an empty success is sent here. When it returns true, this
            // branch sends nothing, so any reply is left to UploadManager.
            boolean hasError = new UploadManager().upload(webView.getContext(), cordova, webView, callbackContext, data);
            if(!hasError)
            {
                callbackContext.success("");
            }

            return true;
        } else if(action.equals("getChatMsgList")){
            final JSONObject params = data.getJSONObject(0);
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    getChatMsgList(params,callbackContext);
                }
            });
            return true;
        }else if(action.equals("chatMsgCUD")){
            final JSONObject params = data.getJSONObject(0);
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    chatMsgCUD(params,callbackContext);
                }
            });
            return true;
        } else if("removeUploadMp4Item".equals(action)){
            callbackContext.success("");
            return true;
        } else if("cancelUploadMp4Item".equals(action)){
            callbackContext.success("");
            return true;
        } else if("refreshUploadMp4Item".equals(action)){
            callbackContext.success("");
            return true;
        }else if("getUploadMp4List".equals(action)){
            callbackContext.success("");
            return true;
        } else if(action.equals("setItem")){
            // Every key/val pair is first persisted in the default MMKV store as a string, and the
            // special keys below then add side effects. The pimusic_play and onekeyloginInit keys
            // return early, without the final empty success.
            JSONObject addobj = data.getJSONObject(0);
            String key = addobj.getString("key");
            String value = addobj.getString("val");
            MMKV.defaultMMKV().encode(key,value);

            if("firstServer".equals(key)){
               // Mirrors the stored value into the static ResourceLoader.firstServer, which is
               // true only for the exact string "true"; removeItem resets it to false.
               ResourceLoader.firstServer=   "true".equals(value);
            }

            if("pimusic_play".equals(key)){
               if(null==piano){
                   piano = new PianoPlayer(cordova.getActivity().getApplicationContext());
               }
               // value has the form "number,name". For "3,x" the first part must parse as an int,
               // otherwise NumberFormatException is thrown, and "x" is passed to play with 1.0f.
               // No callback reply is sent for this key.
               if(null!=value && value.length()>0){
                    String [] temp = value.split(",");
                    int semitone = Integer.parseInt(temp[0]);
                    piano.play(temp[1],1.0f);
                }
                return true;
            }

            if("onekeyloginInit".equals(key)){
                // The JS callback is answered later by the login manager's result rather than
                // here; actionAfterAgree on the static MainActivity instance runs right after init
                // is started.
                oneKeyLoginInit(cordova.getActivity(), value,callbackContext);
                MainActivity.instance.actionAfterAgree();
                return true;
            }
            if("language".equals(key)){
            }

            // Exactly "landscape" selects sensor-driven landscape; any other value, including an
            // empty string, locks the screen to portrait.
            if("screenOrientation".equals(key)){
                if(value.equals("landscape")){
                    cordova.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }else{
                    cordova.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }

            callbackContext.success("");
        } else if(action.equals("getItem")){
            JSONObject addobj = data.getJSONObject(0);
            String key = addobj.getString("key");
            if("zfapkVersion".equals(key)){
                // Replies with the code and name joined by a bar, for example "12|1.2.0".
                callbackContext.success(AppUtils.getAppVersionCode() + "|" + AppUtils.getAppVersionName() );

            }else if("isZh".equals(key)){

                callbackContext.success(isZh(cordova.getActivity()) ? "1":"0");
            }else if("onekeylogin".equals(key)){
                // A one-key login is attempted only when the device locale is Chinese and the
                // stored language key is "1"; every other case answers "0" at once.
                if(isZh(cordova.getActivity()))
                {

                    String lg = MMKV.defaultMMKV().decodeString("language");
                    if("1".equals(lg))
                    {
                        oneKeyLogin(cordova.getActivity(), callbackContext);
                    }else{
                        callbackContext.success("0");
                    }

                }else{
                    callbackContext.success("0");
                }
            }
            else {
                // Any other key returns its stored MMKV string, or null when nothing is stored
                // under it.
                callbackContext.success(MMKV.defaultMMKV().decodeString(key));
            }
        } else if(action.equals("removeItem")){
            // Removing firstServer also resets the static flag, so the flag stays in step with the
            // store.
            JSONObject addobj = data.getJSONObject(0);
            String key = addobj.getString("key");
            MMKV.defaultMMKV().remove(key);
            if("firstServer".equals(key)){
                ResourceLoader.firstServer=false;
            }
            callbackContext.success("");
        } else if(action.equals("clear")){
            // The key "mmkv" wipes every stored value, and "xk" clears the WebView cache on the UI
            // thread, where WebView calls must be made. Any other key simply succeeds. The reply
            // below is sent before the posted clearCache has run.
            JSONObject addobj = data.getJSONObject(0);
            String key = addobj.getString("key");
            if("mmkv".equals(key)) {
                MMKV.defaultMMKV().clear();
            }else if("xk".equals(key)){
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.clearCache();
                    }
                });

            }

            callbackContext.success("");
        }

        return true;
    }

    /**
     * Window flag changes are posted to the UI thread; when there is no activity, nothing changes.
     */
    public void setKeepScreenOn(Boolean isKeepScreen){
        Activity activity=cordova.getActivity();
        if (isKeepScreen) {
            if (activity!= null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                });
            }
        } else {
            if (activity!= null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                });
            }
        }
    }

    /**
     * Reads the first locale of the current configuration. getLanguage returns "zh" for both zh-CN
     * and zh-TW, so both count as Chinese.
     */
    public boolean isZh(Context context){
        boolean isZh = false;
        String language = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
        if (language.endsWith("zh"))
            isZh =true;
        return isZh;
    }

    /**
     * Holds the singleton from the most recent init or login call; each of those methods sets a
     * new LoginCallback on it before starting.
     */
    OneKeyLoginDelayManager oneKeyLoginManager;
    /**
     * Both outcomes are sent to JS as success results, "1" or "0". The callback is set before
     * init, so it is in place when init runs. The boolean result is always true.
     */
    public boolean oneKeyLoginInit(Context context,final String initdatas, final CallbackContext callbackContext) {

        oneKeyLoginManager = OneKeyLoginDelayManager.getInstance();
        oneKeyLoginManager.setCallback(context,new LoginCallback() {
            @Override
            public void onSuccess(String message) {
                callbackContext.success("1");
            }

            @Override
            public void onFailed(String message) {
                callbackContext.success("0");
            }
        });
        oneKeyLoginManager.init(initdatas);
        return true;
    }

    /**
     * Answers "1" at once, before login runs. A later failure instead runs smartLogin() in the
     * page through MainActivity.execJs, and a success does nothing here.
     */
    public boolean oneKeyLogin(Context context, final CallbackContext callbackContext) {

        callbackContext.success("1");
        oneKeyLoginManager = OneKeyLoginDelayManager.getInstance();
        oneKeyLoginManager.setCallback(context,new LoginCallback() {
            @Override
            public void onSuccess(String message) {

            }

            @Override
            public void onFailed(String message) {
                MainActivity.instance.execJs("smartLogin()");
            }
        });
        oneKeyLoginManager.login();
        return true;
    }

    /**
     * When launchMarket returns false, the download URL is opened in a browser instead. Success is
     * sent in both cases; only a missing JSON field gives an error with the exception message.
     */
    private void toMarket(final CallbackContext callbackContext,JSONArray data) {
        try {
            JSONObject item = data.getJSONObject(0);
            final String pkgname = item.getString("pkgname");
            final String markets = item.getString("markets");
            final String url = item.getString("downurl");

                    if (!MarketUtils.getInstance().launchMarket(cordova.getActivity(),pkgname, markets)) {
                        openURLWithBrowser(url);
                    }
        } catch (JSONException e) {
            e.printStackTrace();
            callbackContext.error(e.getMessage());
            return;
        }
        callbackContext.success("");
    }

    /**
     * The public Pictures directory on shared storage; the copy branch of saveToAlbum writes here
     * on versions below Android 11.
     */
    private String getPicturesPath() {
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        return storageDir.getAbsolutePath();
    }

    /**
     * Decodes only the text after "base64,", so "data:image/png;base64,<payload>" keeps just the
     * payload. Returns the saved file's absolute path, or null when the bytes are not an image or
     * saving fails.
     */
    String base64ToLocalPath(String imagedata , int type){

        // Create the bitmap from the base64 string
        byte[] decodedBytes = Base64.decode( imagedata.substring(
                imagedata.indexOf("base64,") + "base64,".length()), Base64.DEFAULT);
        Bitmap bmp = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        if (bmp == null) {
            return null;
        }
        File imageFile = savePhoto(bmp , "base64", type);
        if (imageFile == null) {
            return null;
        }

        return imageFile.getAbsolutePath();
    }

    /**
     * Chooses the app's folder on external storage when it is mounted, otherwise the internal
     * cache directory, and mkdirs makes sure it exists before the path is returned.
     */
    private String getTempDirectoryPath() {
        File cache = null;

        // SD Card Mounted
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cache = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/Android/data/" +
                    cordova.getActivity().getPackageName() + "/cache/");
        }
        // Use internal storage
        else {
            cache = cordova.getActivity().getCacheDir();
        }

        // Create the cache directory if it doesn't exist
        cache.mkdirs();
        return cache.getAbsolutePath();
    }

    /**
     * Blank URLs are ignored. When some app can handle the VIEW intent it is launched directly;
     * otherwise a chooser is shown.
     */
    private void openURLWithBrowser(String url){
        if(StringUtils.isTrimEmpty(url)) return;

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        if (intent.resolveActivity( cordova.getActivity().getPackageManager() ) != null){//可以接收  // 向外发出请求
            cordova.getActivity().startActivity(intent);
        } else {
            Intent chooser = Intent.createChooser(intent,"请选择浏览器");
            cordova.getActivity().startActivity(chooser);
        }
    }

    /**
     * Takes one of three paths. An http URL is downloaded with Glide into the external files
     * folder and then fed back into this method as a local path. On Android 11 and above, a local
     * file is copied into the MediaStore images collection. Below that, the file is copied to the
     * public Pictures folder, with WRITE_EXTERNAL_STORAGE requested first if it has not been
     * granted.
     */
    private void saveToAlbum(String src, final String subdir, final CallbackContext callbackContext) {
                if (src == null || src.isEmpty()) {
                    callbackContext.error("src null");
                } else if (src.startsWith("http")) {
                    String shortsrc  = src;
                    if (src.indexOf("?") != -1) {
                        shortsrc = src.substring(0, src.indexOf("?"));
                    }
                    final String ext = shortsrc.substring(shortsrc.lastIndexOf('.'));
                    Glide.with(cordova.getContext())
                            .asBitmap()
                            .load(src)
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    File externalDirectory = cordova.getActivity().getExternalFilesDir(null);
                                    String filename = externalDirectory.getAbsolutePath();
                                    // Without subdir the file gets a timestamped download_hueapp_
                                    // name. With subdir, that value itself becomes the relative
                                    // file path, so it must include the name and extension.
                                    if(subdir==null){
                                    filename+= File.separator
                                            + "download_hueapp_" + (new Date()).getTime()+ ext;
                                    }else {
                                      filename+= File.separator
                                              + subdir;
                                      // Canonical paths refuse a subdir that climbs out of the
                                      // folder, for example "../x.png", which resolves outside the
                                      // external files folder.
                                      if (!isInsideDirectory(externalDirectory, new File(filename))) {
                                          callbackContext.error("invalid subdir");
                                          return;
                                      }
                                    }
                                    try (FileOutputStream fos = new FileOutputStream(filename)) {
                                        // ARGB_8888 bitmaps are written as lossless PNG, which
                                        // keeps alpha; any other config is written as JPEG at
                                        // quality 80, whatever the extension says.
                                        if(resource.getConfig()==Bitmap.Config.ARGB_8888){
                                            resource.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                        }else {
                                            resource.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                                        }
                                        fos.flush();
                                    } catch (IOException e) {
                                        // 处理异常
                                        callbackContext.error(e.getMessage());
                                        return;
                                    }
                                    // Calls this method again with the local file path, which no
                                    // longer starts with http and so takes one of the copy
                                    // branches below.
                                    saveToAlbum(filename,subdir, callbackContext);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                    // 图片加载被清除时调用
                                }
                            });
                } else {
                    // On Android 11 and above no storage permission is requested; the file is
                    // inserted as a new entry in the shared images collection.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        File sourceFile = new File(src);
                        if (sourceFile.exists()) {
                            ContentResolver cr = cordova.getContext().getContentResolver();

                            ContentValues contentValues = new ContentValues();

                            OutputStream os = null;
                            try {
                                // The MIME type comes from the text after the last dot, so "a.png"
                                // gives image/png; the display name keeps the source file's name.
                                String ext = src.substring(src.lastIndexOf('.') + 1);
                                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, sourceFile.getName());
                                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext));
                                Uri newUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                                os = cr.openOutputStream(newUri);
                                // Copies in 4096-byte chunks. The input closes through
                                // try-with-resources, and os closes in the finally block.
                                try (InputStream input = new FileInputStream(sourceFile)) {
                                    int bytesRead;
                                    byte[] buffer = new byte[4096];
                                    while ((bytesRead = input.read(buffer)) != -1) {
                                        os.write(buffer, 0, bytesRead);
                                    }
                                }
                                callbackContext.success("");
                            } catch (Exception e) {
                                e.printStackTrace();
                                callbackContext.error("copy fail");
                            } finally {
                                try {
                                    if (os != null) {
                                        os.close();
                                    }

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            callbackContext.error("copy fail");
                        }
                    } else if (cordova.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // Permission already granted
                        String dstfile = copyFile(stripFileProtocol(src), getPicturesPath());
                        if (dstfile != null) {
                            Uri dstfileuri = Uri.fromFile(new File(stripFileProtocol(dstfile)));
                            Log.d("album", "saveToAlbum " + src + " to " + dstfileuri);
                            refreshGallery(dstfileuri);
                            callbackContext.success(dstfileuri.toString());
                        } else {
                            callbackContext.error("copy fail");
                        }
                    } else {
                        // The permission result arrives in this separate plugin's callback with
                        // request code 111. A denial only shows a toast and sends no callback
                        // reply.
                        cordova.requestPermission(new CordovaPlugin() {
                            @Override
                            public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
                                if (requestCode == 111) {
                                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                        // Permission Granted
                                        String dstfile = copyFile(stripFileProtocol(src), getPicturesPath());
                                        if (dstfile != null) {
                                            Uri dstfileuri = Uri.fromFile(new File(stripFileProtocol(dstfile)));
                                            Log.d("album", "saveToAlbum " + src + " to " + dstfileuri);
                                            refreshGallery(dstfileuri);
                                            callbackContext.success(dstfileuri.toString());
                                        } else {
                                            callbackContext.error("copy fail");
                                        }
                                    } else {
                                        // Permission Denied
                                        Toast.makeText(ImageResize.this.cordova.getActivity(), "请到【设置】-【隐私设置】-【权限管理】中开启", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }, 111, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }

    }

    /**
     * Requires the target to lie strictly below base. Appending the separator stops a sibling such
     * as /a/bc from matching base /a/b, and base itself does not match. A canonicalisation failure
     * counts as outside.
     */
    private static boolean isInsideDirectory(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private static String stripFileProtocol(String uriString) {
        if (uriString.startsWith("file://")) {
            uriString = uriString.substring(7);
        }
        return uriString;
    }

    /**
     * Returns the new file's path, or null when the source does not exist or any exception occurs;
     * failures are only logged.
     */
    public String copyFile(String oldPath, String newPath) {
        int byteread = 0;
        try {
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                int index = oldPath.lastIndexOf("/");
                // Keeps the source's last path segment as the name, so oldPath "/data/a/img.png"
                // with newPath "/pics" gives "/pics/img.png", replacing any file already there.
                String tofile = newPath + "/" + oldPath.substring(index + 1);
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                FileOutputStream fs = new FileOutputStream(tofile);
                byte[] buffer = new byte[1444];
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
                return tofile;
            }
        } catch (Exception e) {
            Log.d("album", "saveToAlbum copy  to " + e);
            e.printStackTrace();
        }
        return null;

    }

    // 发送媒体扫描广播，让相册显示新文件
    private void refreshGallery(Uri imageFile) {
        Log.d("album", "refreshGallery " + imageFile + " to "+  Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index the file URI so gallery
        // apps list the copied image.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(imageFile);
        cordova.getActivity().sendBroadcast(intent);
    }

    /**
     * Saves a bitmap into the app's upload cache directory
     *
     * @param bmp    The bitmap to save
     * @param prefixName The file name prefix
     * @param format 1 for JPEG, any other value for PNG
     * @return the saved file, or null if saving failed
     */
    private File savePhoto(Bitmap bmp, String prefixName  , int format) {
        File retVal = null;
        try {
            //----------时间生成
            Calendar c = Calendar.getInstance();
            String year = c.get(Calendar.YEAR) + "";
            // Calendar.MONTH is zero-based, hence the +1. Each part is padded to two digits, so
            // the name is the prefix plus 14 digits, and two saves in the same second get the same
            // name.
            String month = String.format("%02d", c.get(Calendar.MONTH) + 1);
            String day = String.format("%02d", c.get(Calendar.DAY_OF_MONTH));
            String hour = String.format("%02d", c.get(Calendar.HOUR_OF_DAY));
            String minute = String.format("%02d", c.get(Calendar.MINUTE));
            String second = String.format("%02d", c.get(Calendar.SECOND));
            String photo_date = year + month + day + hour + minute + second;
            //----------

            String dirPath = cordova.getActivity().getFilesDir() + "/uploadcache";
            File directory = new File(dirPath);

            // The uploadcache folder under the app's internal files directory is created on first
            // use.
            if (!directory.exists()) {
                directory.mkdirs();
            }

            // Only format 1 produces a .jpg file; every other value produces a .png file, both
            // compressed at quality 100.
            if (format == 1) {
                String fileName = prefixName + photo_date + ".jpg";
                File file = new File(directory, fileName);
                FileOutputStream fos = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                retVal = file;
            } else {
                String fileName = prefixName + photo_date + ".png";
                File file = new File(directory, fileName);
                FileOutputStream fos = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                retVal = file;
            }
        } catch (Exception e) {
            // Any failure is only logged; retVal stays null, and callers report that as an error.
            Log.e("Base64ToGallery", "An exception occured while saving image: " + e.toString());
        }
        return retVal;
    }

    private void getChatMsgList(JSONObject data,CallbackContext callbackContext) {
    }

    private void chatMsgCUD(JSONObject data,CallbackContext callbackContext) {
    }

}

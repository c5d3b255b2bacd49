/*
 * Hosts the Cordova web app and makes sure that only the task-root instance sets it up. The root
 * instance keeps the screen on, fixes portrait orientation, initializes MMKV and clears the cached
 * user session. It then selects the system WebView engine, prepares the www front-end directory
 * from a staged update or the bundled zip, loads the start URL and sets initflg. A non-root
 * instance started with a URI forwards the URI's query to the page through zflgRespond, or stores
 * the call under lastpull when no page exists, and then finishes. The static instance and initflg
 * let ALogApp reach the live activity, and every onResume starts an update check on a new thread.
 */
package com.rentedor.pi;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import bll.service.UserService;
import bll.service.VersionService;

import com.alibaba.fastjson2.JSON;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.common.util.DiskCache;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.mmkv.MMKV;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

import utils.LocalStorageUtils;
import utils.compress.ZipUtil;

public class MainActivity extends CordovaActivity {
    public static String TAG = "CordovaActivity";
    /**
     * Set by the root instance in onCreate and cleared in its onDestroy; forwarding instances
     * never change it.
     */
    public static MainActivity instance;
    private String Tag = "zelfmainactivity";
    /**
     * Becomes true only after startLoadUrl has called loadUrl, and ALogApp checks it before
     * calling startDaemon or stopDaemon.
     */
    public static boolean initflg = false;

    // 工作服务开始标志 默认不开启
    public static boolean isCanStartWorkService = false;

    // system UI 相关
    private int top = 0;
    private int left = 0;
    private int right = 0;
    private int bottom = 0;

    private static Thread observThread = null;

    private static long startTime = 0;
    private Handler pdhandler = new Handler();


    /**
     * Posts to the UI thread because the WebView must be used there; a null callback discards the
     * script's result.
     */
    public void execJs(final String js) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWebView().evaluateJavascript(js, null);
            }
        });

    }

    public SystemWebView getWebView() {
        // The cast relies on the system engine chosen in createBySystemWebView; a CrossWalk engine
        // would not return a SystemWebView.
        return (SystemWebView) appView.getView();
    }


    //传递网络状态
    public static void handleMessage(boolean flag) {
        // Requires the static instance to be set, so it throws before the root onCreate runs and
        // after its onDestroy.
        instance.getWebView().setNetworkAvailable(flag);
    }

    // 判断应用进程是否在前台
    public static boolean isRunningForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (appProcess.processName.equals(context.getApplicationInfo().processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    // 判断应用进程是否在后台
    public static boolean isBackground(Context context) {

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    Log.i("zelf后台", appProcess.processName);
                    return true;
                } else {
                    Log.i("zelf前台", appProcess.processName);
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 设置沉浸式相关设置
     */
    private void setStatusBar() {
        ImmersionBar.with(this).fullScreen(true).reset().init();
    }



    /**
     * 准备前端资源并加载启动页
     */
    private void startLoadUrl(String theUrl) {
        SharedPreferences settings = getSharedPreferences("SHARE_APP_TAG", Context.MODE_PRIVATE);
        settings.getBoolean("FIRST", true);
        LocalStorageUtils.putValue("isfirst", "0");
        if (!StringUtils.isEmpty(LocalStorageUtils.getValue("frontnew"))) {
            String newwww = getFilesDir() + "/wwwnext";
            if (FileUtils.isFileExists(newwww)) {
                FileUtils.delete(getFilesDir() + "/www_bak");
                FileUtils.rename(getFilesDir() + "/www", "www_bak");
                FileUtils.rename(newwww, "www");
            }
            LocalStorageUtils.remove("frontnew");
        } else {
            // With no staged bundle, the stored frontversion decides. An empty value extracts
            // without overwriting. A stored 2024010101 is below lastfrontversion and forces a
            // fresh extraction. An equal or higher value extracts only when www is missing.
            String fv = LocalStorageUtils.getValue("frontversion");
            if (StringUtils.isEmpty(fv)) {
                distTarGZ(false);
            } else {
                int oldv = Integer.valueOf(fv);
                if (lastfrontversion > oldv) {
                    distTarGZ(true);
                } else {
                    if (!FileUtils.isFileExists(getFilesDir() + "/www")) {
                        distTarGZ(true);
                    }
                }
            }
        }
        // Records the installed app version code on every start-up load.
        LocalStorageUtils.putValue("apk_versioncode", String.valueOf(AppUtils.getAppVersionCode()));
        // Cordova builds its engine from the webview preference on this first loadUrl, which is
        // why the preference is set before startLoadUrl.
        loadUrl(Config.getStartUrl());
        // Set after loadUrl so that ALogApp's foreground hooks act only once the page load has
        // begun.
        initflg = true;
    }

    //从 raw 资源释放 www.zip 并解压，isCover 为 true 时先删除旧文件
    private void distTarGZ(boolean isCover) {
        try {
            String zippath = getFilesDir() + "/www.zip";
            String wwwpath = getFilesDir() + "/www";
            // With isCover true, both the old zip and www are removed first, so the early returns
            // below cannot stop the extraction.
            if (FileUtils.isFileExists(zippath) && isCover) {
                FileUtils.delete(zippath);
            }
            if (FileUtils.isFileExists(wwwpath) && isCover) {
                FileUtils.delete(wwwpath);
            }
            // With isCover false, an existing zip or an existing www directory ends the call
            // without unzipping.
            if (FileUtils.isFileExists(zippath)) return;
            if (FileUtils.isFileExists(wwwpath)) return;
            try (InputStream is = getResources().openRawResource(R.raw.www);
                 FileOutputStream fos = new FileOutputStream(zippath)) {
                // Copies the raw resource into the zip file in 1024-byte chunks until read reports
                // end of stream.
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
            }
            if (FileUtils.isFileExists(zippath) && (!FileUtils.isFileExists(wwwpath))) {
                String dir = getFilesDir() + "/";
                // Unzips into the files directory itself, next to the zip file.
                ZipUtil.unzip(new File(zippath), new File(dir));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Version number of the bundled front end, compared as an integer with the stored
     * frontversion.
     */
    public static int lastfrontversion = 2024020501;

    //单例启动
    private void doInit() {
        // Finishes a non-root instance that was opened from the launcher; onCreate already returns
        // early for non-root instances, so this test only sees the root instance there.
        if (!this.isTaskRoot()) {
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }
    }


    /**
     * 同意后初始化缓存并设置权限状态
     */
    public void actionAfterAgree() {
        // Runs disk-cache setup and the Tencent permission flag, which receives the device model,
        // off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DiskCache.getInstance().init(getApplicationContext());
                Tencent.setIsPermissionGranted(true, android.os.Build.MODEL);
            }
        }).start();
    }

    public static final int REQUEST_READ_PHONE_STATE = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
    }


    /**
     * The annotation only silences lint; NotificationChannel exists only from API 26, so callers
     * must check the SDK level first.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String channelId, String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }


    /**
     * Marks a forwarding instance so that its onDestroy leaves the root instance's static
     * reference alone.
     */
    private boolean isNotRoot = false;

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Configuration config = getResources().getConfiguration();
        Log.d("configuration：", JSON.toJSONString(config));

    }

    public static boolean appIsExist(Context context, String packageName) {
        // A null or empty package name returns false without querying the package manager.
        if (packageName == null || "".equals(packageName))
            return false;
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo pi : pinfo) {
            if (pi.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 设置webview
     */
    private void createByCrossWalkWebView() {
        //使用 CrossWalk WebView
        preferences.set("webview", "org.crosswalk.engine.XWalkWebViewEngine");
        // Only selects the CrossWalk engine through the webview preference; the rest of start-up
        // matches the system-engine path.
        startLoadUrl(launchUrl);
    }


    private void createBySystemWebView() {
        preferences.set("webview", SystemWebViewEngine.class.getCanonicalName());
        startLoadUrl(launchUrl);
    }

    private void createBySmartWebView() {
        WebView webView = new WebView(getApplicationContext());
        final WebSettings settings = webView.getSettings();
        String userAgent = settings.getUserAgentString();
        // Reads the Chrome major version from the user agent, e.g. Chrome/120.0 gives 120; with no
        // match it stays at 37, which selects CrossWalk.
        final Pattern pattern = Pattern.compile("chrome\\/([\\d]+)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(userAgent);
        int chromeVersion = 37;
        if (matcher.find()) {
            chromeVersion = Integer.parseInt(matcher.group(1));
        }
        // Versions of 39 or higher use the system WebView; anything lower uses CrossWalk.
        if (chromeVersion >= 39) {
            createBySystemWebView();
        } else {
            createByCrossWalkWebView();
        }
    }


    public void goback() {

        try {
            // Passes true, so the root check in moveTaskToBack does not block it; if the task
            // still cannot move, the home screen is started instead.
            if (!moveTaskToBack(true)) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
        } catch (Exception e) {
            // Failures are only logged, so a failed move leaves the activity in place.
            Log.e(Tag, "Exception occurred: ".concat(e.getMessage()));
        }
    }

    /*
        nonRoot 为 false 时，只有根 activity 才允许切到后台
     */
    @Override
    public boolean moveTaskToBack(boolean nonRoot) {
        // goback passes true, so it bypasses this root check.
        boolean isRoot = isTaskRoot();//判断是否为根activity
        if (!nonRoot && !isRoot) {
            return false;
        }
        return super.moveTaskToBack(nonRoot);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-root instance exists only to hand a deep link to the running page, and it finishes
        // before any set-up below.
        if (!isTaskRoot()) {
            // 获取传递过来的 Intent
            Intent intent = getIntent();

            Uri data = intent.getData();
            if (data != null) {
                String scheme = data.getScheme();
                String url = data.toString();
                Log.i(TAG, "完整url: " + url);
                Log.i(TAG, "scheme: " + scheme);

                String host = data.getHost();
                Log.i(TAG, "host: " + host);
                int port = data.getPort();
                Log.i(TAG, "port: " + port);


                String path = data.getPath();
                Log.i(TAG, "path: " + path);
                String query = data.getQuery();
                Log.i(TAG, "query: " + query);
                String title = data.getQueryParameter("title");
                Log.i(TAG, "title: " + title);
                String url_child = data.getQueryParameter("url");
                Log.i(TAG, "url: " + url_child);

                // The query is turned into a JSON string literal for the script, e.g.
                // title=a&url=b gives zflgRespond("title=a&url=b"); with no query String.valueOf
                // yields the text null.
                String passParam ="zflgRespond("+JSON.toJSONString(String.valueOf(query))+")";
                // Runs the call at once when the root instance has a web view; otherwise it stores
                // the call under lastpull.
                if (instance != null) {
                    if (instance.appView != null) {
                        instance.getWebView().evaluateJavascript(passParam, null);
                    }else{
                        LocalStorageUtils.putValue("lastpull", passParam);
                    }
                }else{
                    LocalStorageUtils.putValue("lastpull", passParam);
                }



            }




            // Must be set before finish so that onDestroy skips clearing the shared instance.
            isNotRoot = true;
            finish();

            return;
        }




        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Reset before loading, so that the ALogApp hooks stay inactive until startLoadUrl
        // completes.
        initflg = false;
        // Set before the engine is created, so that the static helpers and deep-link forwarding
        // can reach this instance during start-up.
        instance = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Initializes MMKV before anything in this start-up path reads MMKV-backed values such as
        // ConfigManager.getLanguage.
        MMKV.initialize(this);
        // Clears any cached user session before the page loads.
        UserService.clearCachedSession();
        createBySystemWebView();
        setStatusBar();
        doInit();
        startTime = System.currentTimeMillis();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A forwarding instance stops here, so the root's static reference and thread stay
        // untouched.
        if (isNotRoot) return;
        instance = null;
        if (observThread != null) {
            observThread.interrupt();
            observThread = null;
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        resetPadding();
    }

    /**
     * 重置内边距
     */
    public void resetPadding() {
        // All four fields stay 0, so this clears any padding on the decor view each time the
        // activity starts.
        getWindow().getDecorView().setPadding(this.left, this.top, this.right, this.bottom);
    }


    Handler handler = new Handler();

    public void startDaemon() {
        // Repeated calls while the flag is already set do nothing, so leaving the app twice
        // schedules only one delayed task.
        if (isCanStartWorkService) return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 延迟任务暂无操作
            }
        }, 200);
        isCanStartWorkService = true;
    }

    public void stopDaemon() {
        // Clears the flag that startDaemon set, and does nothing when it is already clear.
        if (!isCanStartWorkService) return;
        isCanStartWorkService = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts a new thread, so the update check runs on every return to the
        // foreground and stays off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                VersionService.getInstance().checkForUpdates(MainActivity.this);
            }
        }).start();

    }


}

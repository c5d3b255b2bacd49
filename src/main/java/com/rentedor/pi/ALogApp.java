/*
 * Sets up the process-wide libraries once per process and tracks whether any activity is visible,
 * so that MainActivity can be told when the app leaves or returns to the foreground. onCreate logs
 * which process it runs in and stores itself in the static myapplication field. It then
 * initializes logging, the lifecycle counter, local storage, xUtils, the image loader, the file
 * downloader, a greenDAO session on zelf.db and the crash handler, in that order. The lifecycle
 * callbacks count started activities. When the count reaches zero they call leaveApp, and the next
 * start calls back2App. Both of these reach MainActivity only when its static instance exists and
 * its initflg is set.
 */
package com.rentedor.pi;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;

import com.blankj.ALog;
import com.liulishuo.filedownloader.FileDownloader;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import cache.LimitedSizeMemoryCache;

import com.rentedor.pi.greendao.DaoMaster;
import com.rentedor.pi.greendao.DaoSession;

import org.xutils.x;

import utils.LocalStorageUtils;

public class ALogApp extends Application {


    private static final String TAG = "alogapp";
    /**
     * Set by leaveApp and cleared by back2App; it starts false, so the very first activity start
     * does not call back2App.
     */
    public static boolean isRunInBackground;

    /**
     * Assigned in onCreate, so getAppContext, getsInstance and getApplication return null before
     * that point.
     */
    public static Application myapplication;

    /**
     * Number of activities that are started but not yet stopped; it is touched only from lifecycle
     * callbacks on the main thread.
     */
    private int appCount = 0;


    /**
     * Clears the background flag and, once MainActivity has finished its start-up load, switches
     * off its work flag through stopDaemon.
     */
    private void back2App(Activity activity) {
        isRunInBackground = false;
        if (MainActivity.instance != null && MainActivity.initflg) {
            MainActivity.instance.stopDaemon();
        }
    }


    /**
     * Sets the background flag and, once MainActivity has finished its start-up load, switches on
     * its work flag through startDaemon.
     */
    private void leaveApp(Activity activity) {
        isRunInBackground = true;
        if (MainActivity.instance != null && MainActivity.initflg) {
            MainActivity.instance.startDaemon();
        }
    }

    public static Context getAppContext(){
        return myapplication;
    }

    private DaoSession daoSession;

    /**
     * The cast holds because myapplication is only ever assigned this inside ALogApp.onCreate.
     */
    public static ALogApp getsInstance() {
        return (ALogApp) myapplication;
    }

    /**
     * Null until onCreate has opened the database, and also null in a repeated onCreate that
     * returns early.
     */
    public DaoSession getDaoSession() {
        return daoSession;
    }


    private void initBackgroundCallBack() {

        myapplication.registerActivityLifecycleCallbacks(
                new ActivityLifecycleCallbacks() {
                    // 应用在前台时 activity 会调用 onActivityStarted ；退到后台时，只有最后的 activity 会调用 onActivityStopped。
                    @Override
                    public void onActivityStarted(Activity activity) {
                        Log.d("YWK", activity+"onActivityStarted");

                        // Counted before the flag check, so on return from the background the
                        // count is already 1 when back2App runs.
                        appCount += 1;
                        if (isRunInBackground) {
                            ALogApp.this.back2App(activity);
                        }
                    }

                    @Override
                    public void onActivityCreated(Activity activity, Bundle bundle) {
                        Log.d("YWK", activity+"onActivityCreated");
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        // With two started activities the count goes 2 to 1 on the first stop,
                        // with no action, and 1 to 0 on the second stop, which triggers leaveApp.
                        appCount -= 1;
                        if (appCount <= 0) {
                            // Clamped to zero so that an extra stop cannot drive the count
                            // negative and delay the next foreground detection.
                            appCount = 0;
                            ALogApp.this.leaveApp(activity);
                        }
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                    }

                });


    }

    public static void initImageLoader(Context context) {

        // 内存缓存大小为最大可用内存的十分之一
        long maxMemory = Runtime.getRuntime().maxMemory();
        // One tenth of the heap limit in bytes, e.g. a 256 MB limit gives 26843545 bytes for the
        // image memory cache.
        int cacheSize = (int) (maxMemory / 10);

        // LIFO makes the most recently requested image load first, and cache file names on disk
        // are MD5 hashes of the image keys.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCache(new LimitedSizeMemoryCache(cacheSize))
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    public Application getApplication() {
        return myapplication;
    }

    public void initALog(){
        // Log and console output are switched on only when the installed build is marked
        // debuggable.
        boolean debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        //初始化ALog
        ALog.Config config = ALog.init(myapplication)
                .setLogSwitch(debug)// 设置 log 总开关
                .setConsoleSwitch(debug)// 设置是否输出到控制台开关
                .setGlobalTag(null)// 设置 log 全局标签
                .setLogHeadSwitch(true)// 设置 log 头信息开关
                .setLog2FileSwitch(false)// 打印 log 时是否存到文件的开关
                .setDir("")// 日志文件目录
                .setFilePrefix("")// 日志文件前缀
                .setBorderSwitch(true)// 输出日志是否带边框开关
                .setSingleTagSwitch(true)// 一条日志仅输出一条
                .setConsoleFilter(ALog.V)// log 的控制台过滤器
                .setFileFilter(ALog.V)// log 文件过滤器
                .setStackDeep(1)// log 栈深度
                .setStackOffset(0);// 设置栈偏移

        ALog.d(config.toString());
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Looks up this process's name by matching its pid in the running-process list;
        // processName stays empty when no entry matches.
        int pid =  android.os.Process.myPid();
        Log.i(TAG,"MyApplication is oncreate=====pid="+pid);
        String processName="";
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                processName = appProcess.processName;
            }
        }
        Log.i(TAG,"processName="+processName+"-----work");



        // Only logs which of the main, work and watch processes is starting; all of them go on to
        // the same initialization below.
        String currentAppProcessName = ApkHelper.getProcessName(this);
        if("com.rentedor.pi".equals(currentAppProcessName)){
            Log.d("wsh-daemon", "启动主进程");
        }else if("com.rentedor.pi:work".equals(currentAppProcessName)){
            Log.d("wsh-daemon", "启动了工作进程");
        }else if("com.rentedor.pi:watch".equals(currentAppProcessName)){
            Log.d("wsh-daemon", "启动了看门狗进程");
        }

        // Static fields are per process, so each process runs the setup once, and a second
        // onCreate in the same process returns before anything is initialized again.
        if (myapplication == null) {  // 只初始化一次
            myapplication = this;
        } else {
            return;
        }
        // Must come after myapplication is assigned, because initALog and initBackgroundCallBack
        // both read that field.
        initALog();
        initBackgroundCallBack();
        LocalStorageUtils.init(myapplication);

        x.Ext.init(myapplication);
        ALogApp.initImageLoader(myapplication);
        FileDownloader.setup(this);
        // Opens or creates the writable database synchronously on the main thread before the
        // session is built.
        daoSession = new DaoMaster(new DaoMaster.OpenHelper(this, "zelf.db").getWritableDb()).newSession();

        // Installed last, so exceptions thrown by the earlier initialization steps are not passed
        // to this handler.
        CrashExceptionHandler crashExceptionHandler = CrashExceptionHandler.getCrashInstance(this);
        // 设置开启全局异常捕获
        crashExceptionHandler.init();

    }


    /**
     * Not a framework callback of Application; it runs only when called explicitly, and clearing
     * the field would let a later onCreate initialize again.
     */
    public void onDestroy() {
        myapplication = null;
    }


}

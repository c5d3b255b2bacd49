package com.liulishuo.filedownloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for FileDownloader: the served library downloads in a service, which Robolectric neither
 * starts nor binds. Tasks download over HTTP on a background thread and report on the main thread.
 */
public class FileDownloader {
    static Handler mainHandler;
    static final ExecutorService pool = Executors.newCachedThreadPool();

    /**
     * Sets the downloader up; called once from the application.
     */
    public static void setup(Context context) {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static BaseDownloadTask create(String url, String path) {
        return new BaseDownloadTask(url, path);
    }
}

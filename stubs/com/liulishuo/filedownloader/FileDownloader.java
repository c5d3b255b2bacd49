package com.liulishuo.filedownloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the FileDownloader build the app was made with, whose names (h, a_2) no registry
 * serves; the served library needs a bound service as well. Tasks download over HTTP on a
 * background thread and report on the main thread.
 */
public class FileDownloader {
    static Handler mainHandler;
    static final ExecutorService pool = Executors.newCachedThreadPool();

    /**
     * Sets the downloader up; called once from the application.
     */
    public static void h(Context context) {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static a_2 create(String url, String path) {
        return new a_2(url, path);
    }
}

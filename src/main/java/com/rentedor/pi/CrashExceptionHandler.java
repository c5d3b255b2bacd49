/*
 * Singleton crash recorder: init installs it as the default handler. Each uncaught throwable is
 * then logged, appended to the crash file and passed to whichever default handler was set before
 * init.
 */
package com.rentedor.pi;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Records an uncaught exception in files/crash.log, then hands it on to the handler that was
 * installed before.
 */
public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static CrashExceptionHandler crashInstance;
    private final Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashExceptionHandler(Context context) {
        // Only the application context is kept, so the long-lived singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized CrashExceptionHandler getCrashInstance(Context context) {
        if (crashInstance == null) {
            crashInstance = new CrashExceptionHandler(context);
        }
        return crashInstance;
    }

    public void init() {
        // Skipping when already installed stops a repeated init call from saving this handler as
        // its own predecessor and recursing.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("crash", thread.getName(), ex);
        // Append mode keeps earlier records; a write failure is only printed, and handing on still
        // happens.
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(context.getFilesDir(), "crash.log"), true))) {
            writer.println(new Date() + " " + thread.getName());
            ex.printStackTrace(writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}

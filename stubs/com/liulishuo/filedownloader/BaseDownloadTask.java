/*
 * Runs each download on FileDownloader's shared pool with HttpURLConnection, writing the body to
 * the path; any status but 200 ends in error, and progress, completed and error are posted through
 * FileDownloader's main-thread handler.
 */
package com.liulishuo.filedownloader;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for one download task of FileDownloader (see there): fetches the url into the path.
 */
public class BaseDownloadTask {
    public interface Listener {
        void progress(BaseDownloadTask task, int soFarBytes, int totalBytes);

        void completed(BaseDownloadTask task);

        void error(BaseDownloadTask task, Throwable e);
    }

    private final String url;
    private final String path;

    BaseDownloadTask(String url, String path) {
        this.url = url;
        this.path = path;
    }

    public void start(final Listener listener) {
        FileDownloader.pool.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                int total = connection.getContentLength();
                int soFar = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(path)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        soFar += n;
                        final int done = soFar;
                        FileDownloader.mainHandler.post(() -> listener.progress(this, done, total));
                    }
                }
                FileDownloader.mainHandler.post(() -> listener.completed(this));
            } catch (Exception e) {
                FileDownloader.mainHandler.post(() -> listener.error(this, e));
            }
        });
    }
}

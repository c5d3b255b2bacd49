/*
 * Singleton that starts a FileDownloader task for a URL and a local path, and relays the library's
 * progress, completion and error events to one DownloadCallback.
 */
package bll.helper;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;

/**
 * 文件下载，回调在主线程
 */
public class FileDownloadUtils {
    private static final FileDownloadUtils instance = new FileDownloadUtils();

    public interface DownloadCallback {
        void onFailed(BaseDownloadTask task, Throwable e);

        void onProgress(BaseDownloadTask task, int current, int total);

        void onComplete(BaseDownloadTask task);
    }

    private FileDownloadUtils() {
    }

    public static FileDownloadUtils getInstance() {
        return instance;
    }

    /**
     * Starts at once and returns nothing, so the caller reaches the task only through the callback
     * arguments.
     */
    public void download(String url, String path, final DownloadCallback callback) {
        FileDownloader.create(url, path).start(new BaseDownloadTask.Listener() {
            @Override
            public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Byte counts pass through unchanged, current first; for example, 50 of 200 bytes
                // is 25 percent.
                callback.onProgress(task, soFarBytes, totalBytes);
            }

            @Override
            public void completed(BaseDownloadTask task) {
                callback.onComplete(task);
            }

            @Override
            public void error(BaseDownloadTask task, Throwable e) {
                callback.onFailed(task, e);
            }
        });
    }
}

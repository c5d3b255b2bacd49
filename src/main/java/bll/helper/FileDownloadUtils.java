package bll.helper;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.a_2;

/**
 * 文件下载，回调在主线程
 */
public class FileDownloadUtils {
    private static final FileDownloadUtils instance = new FileDownloadUtils();

    public interface DownloadCallback {
        void onFailed(a_2 task, Throwable e);

        void onProgress(a_2 task, int current, int total);

        void onComplete(a_2 task);
    }

    private FileDownloadUtils() {
    }

    public static FileDownloadUtils getInstance() {
        return instance;
    }

    public void download(String url, String path, final DownloadCallback callback) {
        FileDownloader.create(url, path).start(new a_2.Listener() {
            @Override
            public void progress(a_2 task, int soFarBytes, int totalBytes) {
                callback.onProgress(task, soFarBytes, totalBytes);
            }

            @Override
            public void completed(a_2 task) {
                callback.onComplete(task);
            }

            @Override
            public void error(a_2 task, Throwable e) {
                callback.onFailed(task, e);
            }
        });
    }
}

/*
 * Takes posts from the page and uploads queued rows. The Cordova-facing upload checks sign-in and
 * the first argument, inserts a VZelf row and starts ZelfService sync. The row-level upload posts
 * the file as multipart and reports upload percentage. When it finishes, it saves the row,
 * notifies ZelfService and restarts sync if sync has stopped.
 */
package bll.manager;

import android.content.Context;

import bll.service.UserService;
import bll.service.ZelfService;

import com.blankj.utilcode.util.StringUtils;
import com.rentedor.pi.ALogApp;
import com.rentedor.pi.UserUtil;
import com.rentedor.pi.model.VZelf;

import java.io.File;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 投稿上传：页面的投稿先存入 VZELF 队列，再由 ZelfService 逐行交给这里上传
 */
public class UploadManager {
    // 有文件正在上传
    public static boolean uploading = false;

    /**
     * data[0]：{url, path, info, thumbpath, duration, mode}，url 和 path 必填
     *
     * @return 是否已经回复了错误
     */
    public boolean upload(Context context, CordovaInterface cordova, CordovaWebView webView, CallbackContext callbackContext, JSONArray data) {
        String mid = UserService.getMid();
        // A missing or empty member id ends the call with an error reply and true, before the data
        // is read.
        if (StringUtils.isEmpty(mid)) {
            callbackContext.error("not signed in");
            return true;
        }
        JSONObject post = data.optJSONObject(0);
        // optString yields an empty string for a missing key, so an absent url or path is refused
        // just like an empty one.
        if (post == null || StringUtils.isEmpty(post.optString("url")) || StringUtils.isEmpty(post.optString("path"))) {
            callbackContext.error("url and path are required");
            return true;
        }
        VZelf zelf = new VZelf();
        zelf.setMid(mid);
        zelf.setUrl(post.optString("url"));
        zelf.setPath(post.optString("path"));
        // The null fallback keeps a missing info as null, which makes the row upload leave out the
        // info part.
        zelf.setInfo(post.optString("info", null));
        zelf.setThumbpath(post.optString("thumbpath", null));
        // A missing duration or mode becomes 0.
        zelf.setDuration(post.optLong("duration"));
        zelf.setMode(post.optInt("mode"));
        zelf.setAddtime(new Date());
        ALogApp.getsInstance().getDaoSession().getVZelfDao().insert(zelf);
        ZelfService.getInstance().startSyncAsync();
        return false;
    }

    /**
     * 上传队列中的一行：文件和 info 以 multipart POST 到这一行的 url
     */
    public void upload(final VZelf zelf) {
        // Stays true until onFinished, whatever the outcome.
        uploading = true;
        RequestParams params = new RequestParams(zelf.getUrl());
        params.setMultipart(true);
        params.addBodyParameter("file", new File(zelf.getPath()));
        if (zelf.getInfo() != null) {
            params.addBodyParameter("info", zelf.getInfo());
        }
        x.http().post(params, new Callback.ProgressCallback<String>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Only upload progress counts, and a zero total is skipped to avoid division by
                // zero; 512 of 2048 bytes reports 25.
                if (!isDownloading && total > 0) {
                    UserUtil.updateProgress(current * 100f / total, zelf);
                }
            }

            @Override
            public void onSuccess(String result) {
                zelf.setStatus(true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failure adds one try rather than marking the row done.
                zelf.setTrycount(zelf.getTrycount() + 1);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                uploading = false;
                // The row is saved however the request ended, so status or trycount reach the
                // database before ZelfService is told.
                ALogApp.getsInstance().getDaoSession().getVZelfDao().update(zelf);
                ZelfService service = ZelfService.getInstance();
                service.onZelfFinished(zelf);
                // 上传期间加入队列的投稿由下一轮同步上传
                if (!service.syncing) {
                    service.startSyncAsync();
                }
            }
        });
    }
}

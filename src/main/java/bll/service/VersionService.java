/*
 * Checks a server for newer versions of the web front bundle and then of the APK, and stages each
 * update from a downloaded binary patch. checkForUpdates throttles runs and starts the front
 * stage. Each stage posts its current version to /version/checkVersion; on an update reply it
 * hashes the local file, asks /version/getPatchInfo for patch details, downloads and verifies the
 * patch, applies it with PatchManager and records the result in LocalStorageUtils. The static
 * flags and retryCount are shared by every callback: ending the front stage starts the APK stage,
 * and ending the APK stage clears checking. checkForUpdates must run first, because it sets the
 * context and domain the later steps read.
 */
package bll.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import bll.helper.FileDownloadUtils;
import bll.helper.HttpCallback;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.blankj.ALog;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.rentedor.pi.PatchManager;
import com.rentedor.pi.R;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.xutils.HttpManager;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

import utils.LocalStorageUtils;
import utils.compress.ZipUtil;

/**
 * Version management service
 * Handles APK and frontend version checking, downloading, and updating
 */
public class VersionService {

    /**
     * Created eagerly, and getInstance always returns this one object; the run state below is
     * static, so it is shared by all callers.
     */
    private static VersionService instance = new VersionService();
    private static String TAG = "VersionService";
    /**
     * Set on each checkForUpdates call and used by every later step for the files directory and
     * raw resources; applyFrontPatch builds its paths from this field, not from its context
     * parameter.
     */
    private Context context;

    /**
     * Domain saved at the start of a run and passed to checkApkVersion when the front stage ends;
     * postCheckVersion reads "domain" from storage again instead.
     */
    private static String domain = null;
    /**
     * True from the start of a run until retryCount reaches 2; while it is true, new runs are
     * refused until 30 minutes after lastCheckTime.
     */
    private static boolean checking = false;
    /**
     * Start time in milliseconds of the last run that passed the throttle; 0 means no run yet.
     */
    private static long lastCheckTime = 0;
    /**
     * Set when the server reports an APK update and cleared only after applyApkPatch;
     * frontUpdating works the same way for the front stage. While either is true, the five-minute
     * spacing between runs is skipped.
     */
    private static boolean apkUpdating = false;
    private static boolean frontUpdating = false;
    /**
     * Counts finished stages in the current run: the first call of either retry method starts the
     * APK check, the second ends the run, and later calls only log.
     */
    private static int retryCount = 0;

    private VersionService() {}

    public static VersionService getInstance() {
        return instance;
    }

    /**
     * Returns at once when no domain is stored; otherwise applies the throttle and starts the
     * front stage.
     */
    public void checkForUpdates(Context context) {
        this.context = context;
        String domainUrl = LocalStorageUtils.getValue("domain");
        if (domainUrl == null || "".equals(domainUrl)) {
            return;
        }

        domain = domainUrl;
        Date now = new Date();

        // Example: a run started at minute 0 that is still checking blocks calls before minute 30,
        // and one at minute 31 starts over. A finished run blocks calls before minute 5 unless an
        // update flag is still set. A lastCheckTime of 0 while checking also blocks.
        if (checking) {
            // If updating for more than 30 minutes, allow retry
            if (lastCheckTime == 0 || now.getTime() - lastCheckTime < 30 * 60 * 1000) {
                return;
            }
        } else if (!frontUpdating && !apkUpdating && lastCheckTime > 0 && now.getTime() - lastCheckTime < 5 * 60 * 1000) {
            // Prevent back-to-back checks
            return;
        }

        // Resetting retryCount here lets the two retry calls of this run first start the APK stage
        // and then end the run.
        checking = true;
        lastCheckTime = now.getTime();
        retryCount = 0;
        checkFrontVersion();
    }

    // ==================== Frontend ====================

    private void checkFrontVersion() {
        // A non-empty "frontnew" marks a front bundle already unpacked and waiting, so the front
        // stage is skipped and the APK stage starts.
        String frontNew = LocalStorageUtils.getValue("frontnew");
        if (!StringUtils.isEmpty(frontNew)) {
            retryVersionCheck(null);
            return;
        }

        final String baseUrl = LocalStorageUtils.getValue("domain");

        // Clean up old backup
        String frontBak = context.getFilesDir() + "/www_bak";
        FileUtils.delete(frontBak);

        final String frontVersion = LocalStorageUtils.getValue("frontversion");
        // Without a stored current front version there is nothing to send, so the front stage
        // ends.
        if (StringUtils.isEmpty(frontVersion)) {
            retryVersionCheck(null);
            return;
        }

        // Type "2" is the front bundle. Only status true with msg "002" leads on to the patch
        // lookup; any other reply, an empty body or a parse failure ends the stage.
        postCheckVersion("2", frontVersion, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (StringUtils.isEmpty(result)) {
                        retryVersionCheckOnError(null);
                        return;
                    }
                    JSONObject rs = (JSONObject) JSON.parse(result);
                    if (rs.containsKey("status")) {
                        if (rs.getBoolean("status")) {
                            String code = rs.getString("msg");
                            if ("002".equals(code)) {
                                frontUpdating = true;
                                checkFrontPatch(frontVersion, baseUrl);
                            } else {
                                retryVersionCheck(null);
                            }
                        } else {
                            retryVersionCheck(null);
                        }
                    } else {
                        retryVersionCheck(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    retryVersionCheckOnError(null);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                throwable.printStackTrace();
                retryVersionCheckOnError(null);
            }
        });
    }

    /**
     * Makes sure the current bundle exists as <frontVersion>.zip in the files directory, hashes
     * it, and asks the server for a patch from it to a newer version.
     */
    private void checkFrontPatch(final String frontVersion, String url) {
        String downloadZip = context.getFilesDir() + "/www.zip";
        final String frontZip = context.getFilesDir() + "/" + frontVersion + ".zip";

        if (FileUtils.isFileExists(downloadZip)) {
            FileUtils.rename(downloadZip, frontVersion + ".zip");
        } else if (!FileUtils.isFileExists(frontZip)) {
            boolean copied = copyBundledFront();
            if (copied) {
                FileUtils.rename(downloadZip, frontVersion + ".zip");
            } else {
                retryVersionCheck(null);
                return;
            }
        }

        if (FileUtils.isFileExists(frontZip)) {
            String path = frontZip;
            if (StringUtils.isEmpty(path)) {
                retryVersionCheck(null);
                return;
            }

            // MD5 of the current zip as hex text, sent as "hash" together with the type and
            // version.
            String fileHash = null;
            try (FileInputStream in = new FileInputStream(path)) {
                fileHash = new String(Hex.encodeHex(DigestUtils.md5(in)));
            } catch (IOException e) {
                e.printStackTrace();
                retryVersionCheckOnError(null);
                return;
            }

            String urlFront = url + "/version/getPatchInfo";
            RequestParams params = new RequestParams(urlFront);
            params.setMultipart(true);
            params.setMethod(HttpMethod.POST);
            params.addBodyParameter("type", "2");
            params.addBodyParameter("version", frontVersion);
            params.addBodyParameter("hash", fileHash);
            HttpManager manager = x.http();
            params.setConnectTimeout(50000);
            params.setReadTimeout(50000);
            manager.post(params, new HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject rs = (JSONObject) JSON.parse(result);
                        if (rs.containsKey("status") && rs.getBoolean("status")) {
                            JSONObject info = rs.getJSONObject("info");
                            short type = info.getShort("type");
                            // Only type 1 carries patch details; -1, 2 and any other value end the
                            // stage without change.
                            if (type == -1) {
                                retryVersionCheck(null);
                                return;
                            } else if (type == 1) {
                                String fileHash = info.getString("file_hash");
                                String targetVersion = info.getString("target_version");
                                String newHash = info.getString("new_hash");
                                String downloadUrl = info.getString("download_url");

                                // target_version comes from the response and goes into a file
                                // path, so the path is checked to stay inside the files directory.
                                // If <target>.zip was already built by an earlier run, it is
                                // unpacked without downloading.
                                String frontZipTarget = context.getFilesDir() + "/" + targetVersion + ".zip";
                                if (!isInsideFilesDir(frontZipTarget)) {
                                    retryVersionCheck(null);
                                    return;
                                }
                                if (FileUtils.isFileExists(frontZipTarget)) {
                                    applyFrontPatch(context, frontZipTarget, targetVersion, frontZip);
                                } else {
                                    fetchAndApplyPatch(2, frontZip, targetVersion, fileHash, newHash, downloadUrl);
                                }
                            } else if (type == 2) {
                                retryVersionCheck(null);
                            } else {
                                retryVersionCheck(null);
                            }
                        } else {
                            retryVersionCheck(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        retryVersionCheckOnError(null);
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    throwable.printStackTrace();
                    retryVersionCheckOnError(null);
                }
            });
        } else {
            retryVersionCheck(null);
        }
    }

    // ==================== APK ====================

    private void checkApkVersion(final String url) {
        // Same request as the front check, with type "1" and the installed version code; an update
        // reply sets apkUpdating and moves on to checkApkPatch.
        postCheckVersion("1", String.valueOf(AppUtils.getAppVersionCode()), new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (StringUtils.isEmpty(result)) {
                        retryVersionCheckOnError(null);
                        return;
                    }
                    JSONObject rs = (JSONObject) JSON.parse(result);
                    if (rs.containsKey("status")) {
                        if (rs.getBoolean("status")) {
                            String code = rs.getString("msg");
                            if ("002".equals(code)) {
                                apkUpdating = true;
                                checkApkPatch(url);
                            } else {
                                retryVersionCheck(null);
                            }
                        } else {
                            retryVersionCheck(null);
                        }
                    } else {
                        retryVersionCheck(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    retryVersionCheckOnError(null);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                throwable.printStackTrace();
                retryVersionCheckOnError(null);
            }
        });
    }

    private void checkApkPatch(String url) {
        Context context = this.context;
        // The installed APK file is the base the patch is applied to, so its hash is what the
        // server receives.
        String path = getApkPath(context, context.getPackageName());
        if (StringUtils.isEmpty(path)) {
            retryVersionCheck(null);
            return;
        }

        String fileHash = null;
        try (FileInputStream in = new FileInputStream(path)) {
            fileHash = new String(Hex.encodeHex(DigestUtils.md5(in)));
        } catch (IOException e) {
            e.printStackTrace();
            retryVersionCheckOnError(null);
            return;
        }

        String urlApk = url + "/version/getPatchInfo";
        RequestParams params = new RequestParams(urlApk);
        params.setMultipart(true);
        params.setMethod(HttpMethod.POST);
        params.addBodyParameter("type", "1");
        params.addBodyParameter("version", String.valueOf(AppUtils.getAppVersionCode()));
        params.addBodyParameter("hash", fileHash);
        HttpManager manager = x.http();
        params.setConnectTimeout(50000);
        params.setReadTimeout(50000);
        manager.post(params, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject rs = (JSONObject) JSON.parse(result);
                    if (rs.containsKey("status") && rs.getBoolean("status")) {
                        JSONObject info = rs.getJSONObject("info");
                        short type = info.getShort("type");
                        if (type == -1) {
                            retryVersionCheck(null);
                            return;
                        } else if (type == 1) {
                            String fileHash = info.getString("file_hash");
                            String targetVersion = info.getString("target_version");
                            String newHash = info.getString("new_hash");
                            String downloadUrl = info.getString("download_url");

                            // A target APK already built by an earlier run is staged again without
                            // downloading; otherwise the patch is built from the installed APK at
                            // path.
                            String apkPathTarget = context.getFilesDir() + "/" + targetVersion + ".apk";
                            if (!isInsideFilesDir(apkPathTarget)) {
                                retryVersionCheck(null);
                                return;
                            }
                            if (FileUtils.isFileExists(apkPathTarget)) {
                                applyApkPatch(context, apkPathTarget, targetVersion);
                            } else {
                                fetchAndApplyPatch(1, path, targetVersion, fileHash, newHash, downloadUrl);
                            }
                        } else if (type == 2) {
                            retryVersionCheck(null);
                        } else {
                            retryVersionCheck(null);
                        }
                    } else {
                        retryVersionCheck(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    retryVersionCheckOnError(null);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                throwable.printStackTrace();
                retryVersionCheckOnError(null);
            }
        });
    }

    // ==================== Patching ====================

    public boolean applyApkPatch(Context context, String path, String targetVersion) {
        // Does not install. It records "apknew" as "2" and the built APK's path under
        // "apknew_path", deleting a previously staged APK at a different path so only one is kept,
        // then ends the APK stage.
        LocalStorageUtils.putValue("apknew", "2");
        String sApkUpdate = LocalStorageUtils.getValue("apknew_path");
        if (StringUtils.isEmpty(sApkUpdate)) {
            LocalStorageUtils.putValue("apknew_path", path);
        } else if (!sApkUpdate.equals(path)) {
            LocalStorageUtils.putValue("apknew_path", path);
            FileUtils.delete(sApkUpdate);
        }

        retryVersionCheck(null);
        apkUpdating = false;
        return true;
    }

    /**
     * Unpacks the new zip into files/front and moves its www folder to files/wwwnext, then records
     * the version in "frontnew" so later runs skip the front stage. On failure the stage ends
     * through the error retry, frontUpdating stays set and false is returned; the old zip named by
     * frontZip is deleted only on success.
     */
    public boolean applyFrontPatch(Context context, String path, String targetVersion, String frontZip) {
        String frontDir = this.context.getFilesDir() + "/front";
        String targetDir = this.context.getFilesDir() + "/wwwnext";
        try {
            ZipUtil.unzip(new File(path), new File(frontDir));
            FileUtils.move(frontDir + "/www", targetDir);
        } catch (Exception e) {
            e.printStackTrace();
            retryVersionCheckOnError(null);
            return false;
        }

        LocalStorageUtils.putValue("frontnew", targetVersion);
        FileUtils.delete(new File(frontZip));
        retryVersionCheck(null);
        frontUpdating = false;
        return true;
    }

    /**
     * Returns the installed package's sourceDir, the APK file path, or null for an empty name or a
     * package that is not found.
     */
    public static String getApkPath(Context context, String packageName) {
        if (StringUtils.isEmpty(packageName)) return null;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            return applicationInfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    // ==================== Helpers ====================

    private boolean copyBundledFront() {
        try {
            String zipInDir = context.getFilesDir() + "/www.zip";
            String zipOutDir = context.getFilesDir() + "/www";
            if (FileUtils.isFileExists(zipInDir)) {
                return true;
            }

            try (InputStream in = context.getResources().openRawResource(R.raw.www);
                 FileOutputStream out = new FileOutputStream(zipInDir)) {
                byte[] buff = new byte[1024];
                int read = 0;
                while ((read = in.read(buff)) != -1) {
                    out.write(buff, 0, read);
                }
            }

            return FileUtils.isFileExists(zipInDir) && !FileUtils.isFileExists(zipOutDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Canonical paths resolve "..", so a target version of "../x" gives files/../x.zip, which
     * resolves outside and returns false. The trailing separator stops a sibling such as files2
     * from matching, and an I/O error during resolution also gives false.
     */
    private boolean isInsideFilesDir(String path) {
        try {
            String base = context.getFilesDir().getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Posts a multipart form with type and version to <domain>/version/checkVersion, with
     * 50-second connect and read timeouts; the callback decides what follows.
     */
    private void postCheckVersion(String type, String version, HttpCallback callback) {
        String domainUrl = LocalStorageUtils.getValue("domain");

        String url = domainUrl + "/version/checkVersion";
        RequestParams params = new RequestParams(url);
        params.setMultipart(true);
        params.setMethod(HttpMethod.POST);
        params.addBodyParameter("type", type);
        params.addBodyParameter("version", version);
        HttpManager manager = x.http();
        params.setConnectTimeout(50000);
        params.setReadTimeout(50000);
        manager.post(params, callback);
    }

    /**
     * Downloads the patch to apk_<fileHash>.patch or front_<fileHash>.patch in the files
     * directory, where fileHash is the patch's expected MD5. Both that path and the output path
     * are checked to stay inside the files directory, since fileHash and targetVersion come from
     * the server response.
     */
    private void fetchAndApplyPatch(final int versionType, final String path, final String targetVersion, final String fileHash, final String newHash, String url) {
        final String patchInTarget;
        if (versionType == 1)
            patchInTarget = context.getFilesDir() + "/apk_" + fileHash + ".patch";
        else
            patchInTarget = context.getFilesDir() + "/front_" + fileHash + ".patch";

        final String expectedOutTarget = context.getFilesDir() + "/" + targetVersion + (versionType == 1 ? ".apk" : ".zip");
        if (!isInsideFilesDir(patchInTarget) || !isInsideFilesDir(expectedOutTarget)) {
            retryVersionCheckOnError(null);
            return;
        }

        FileDownloadUtils.getInstance().download(url, patchInTarget, new FileDownloadUtils.DownloadCallback() {
            @Override
            public void onFailed(BaseDownloadTask task, Throwable e) {
                e.printStackTrace();
                retryVersionCheckOnError(null);
            }

            @Override
            public void onProgress(BaseDownloadTask task, int current, int total) {

            }

            @Override
            public void onComplete(BaseDownloadTask task) {
                ALog.d("下载完成========");
                // patch_in, out, diff
                try (FileInputStream in = new FileInputStream(patchInTarget)) {
                    // The downloaded patch must hash to file_hash; a mismatch or read error ends
                    // the stage before patching.
                    String patchHash = new String(Hex.encodeHex(DigestUtils.md5(in)));
                    if (!patchHash.equals(fileHash)) {
                        retryVersionCheckOnError(null);
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    retryVersionCheckOnError(null);
                    return;
                }

                int result = 0;
                String patchOutTarget;
                if (versionType == 1) {
                    patchOutTarget = context.getFilesDir() + "/" + targetVersion + ".apk";
                    // PatchManager.patch takes the old file, the output file and the patch file;
                    // both types use the same call, and only the output extension differs.
                    result = PatchManager.patch(path, patchOutTarget, patchInTarget);
                } else {
                    patchOutTarget = context.getFilesDir() + "/" + targetVersion + ".zip";
                    result = PatchManager.patch(path, patchOutTarget, patchInTarget);
                }
                // The patch file is deleted whatever the patch result.
                FileUtils.delete(patchInTarget);

                // A zero result is accepted only after the built file hashes to new_hash. Then the
                // APK is staged, or the zip is unpacked with path passed as the old zip to remove.
                if (result == 0) { // success
                    try (FileInputStream in = new FileInputStream(patchOutTarget)) {
                        String patchHash = new String(Hex.encodeHex(DigestUtils.md5(in)));
                        if (patchHash.equals(newHash)) {
                            if (versionType == 1) {
                                applyApkPatch(context, patchOutTarget, targetVersion);
                            } else {
                                applyFrontPatch(context, patchOutTarget, targetVersion, path);
                            }
                        } else {
                            retryVersionCheckOnError(null);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        retryVersionCheckOnError(null);
                    }
                } else {
                    retryVersionCheckOnError(null);
                }
            }
        });
    }

    /**
     * Example: the front check reports no update, so the count becomes 1 and the APK check starts
     * with the saved domain. The APK check also reports none, so the count becomes 2, checking is
     * cleared and the next checkForUpdates can run once the spacing allows.
     */
    private void retryVersionCheck(String message) {
        retryCount++;
        if (retryCount == 1) {
            checkApkVersion(domain);
        } else if (retryCount == 2) {
            checking = false;
        }
        if (!StringUtils.isEmpty(message)) {
            Log.i("version", message);
        }
    }

    /**
     * Behaves like retryVersionCheck and is used on error paths. A failure does not repeat the
     * request; it only moves on to the next stage or ends the run.
     */
    private void retryVersionCheckOnError(String message) {
        retryCount++;
        if (retryCount == 1) {
            checkApkVersion(domain);
        } else if (retryCount == 2) {
            checking = false;
        }
        if (!StringUtils.isEmpty(message)) {
            Log.i("version", message);
        }
    }
}

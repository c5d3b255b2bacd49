/*
 * Plain bean for one upload-queue row, with a getter and a setter per field. UploadManager fills
 * it when a post is queued. After each upload attempt, UploadManager marks status on success or
 * raises trycount on failure, then saves the row again.
 */
package com.rentedor.pi.model;

import java.util.Date;

/**
 * 投稿上传队列的一行，表 VZELF（见 VZelfDao）
 */
public class VZelf {
    /**
     * Boxed, so it can be null before the row is stored.
     */
    private Long id;
    /**
     * Member id of the user who was signed in when the post was queued.
     */
    private String mid;
    /**
     * Sent as the info part of the upload; null leaves that part out.
     */
    private String info;
    /**
     * Local file sent as the multipart file part.
     */
    private String path;
    /**
     * Taken from the page's duration value; 0 when absent.
     */
    private long duration;
    /**
     * Null when the page gave no thumbnail path.
     */
    private String thumbpath;
    private boolean compressflg;
    /**
     * When the post was queued.
     */
    private Date addtime;
    /**
     * Address the file is posted to.
     */
    private String url;
    /**
     * Set to true once an upload succeeds.
     */
    private boolean status;
    /**
     * Raised by one after each failed upload.
     */
    private int trycount;
    private boolean uploadflg;
    private String vtusdFname;
    private boolean watermarkflg;
    private float progress;
    /**
     * Taken from the page's mode value; 0 when absent.
     */
    private int mode;
    private boolean cancelflg;

    public VZelf() {
    }

    /**
     * Sets all seventeen fields in declaration order; the empty constructor leaves objects null,
     * numbers 0 and flags false.
     */
    public VZelf(Long id, String mid, String info, String path, long duration, String thumbpath, boolean compressflg, Date addtime, String url, boolean status, int trycount, boolean uploadflg, String vtusdFname, boolean watermarkflg, float progress, int mode, boolean cancelflg) {
        this.id = id;
        this.mid = mid;
        this.info = info;
        this.path = path;
        this.duration = duration;
        this.thumbpath = thumbpath;
        this.compressflg = compressflg;
        this.addtime = addtime;
        this.url = url;
        this.status = status;
        this.trycount = trycount;
        this.uploadflg = uploadflg;
        this.vtusdFname = vtusdFname;
        this.watermarkflg = watermarkflg;
        this.progress = progress;
        this.mode = mode;
        this.cancelflg = cancelflg;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getThumbpath() {
        return thumbpath;
    }

    public void setThumbpath(String thumbpath) {
        this.thumbpath = thumbpath;
    }

    public boolean getCompressflg() {
        return compressflg;
    }

    public void setCompressflg(boolean compressflg) {
        this.compressflg = compressflg;
    }

    public Date getAddtime() {
        return addtime;
    }

    public void setAddtime(Date addtime) {
        this.addtime = addtime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public int getTrycount() {
        return trycount;
    }

    public void setTrycount(int trycount) {
        this.trycount = trycount;
    }

    public boolean getUploadflg() {
        return uploadflg;
    }

    public void setUploadflg(boolean uploadflg) {
        this.uploadflg = uploadflg;
    }

    public String getVtusdFname() {
        return vtusdFname;
    }

    public void setVtusdFname(String vtusdFname) {
        this.vtusdFname = vtusdFname;
    }

    public boolean getWatermarkflg() {
        return watermarkflg;
    }

    public void setWatermarkflg(boolean watermarkflg) {
        this.watermarkflg = watermarkflg;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean getCancelflg() {
        return cancelflg;
    }

    public void setCancelflg(boolean cancelflg) {
        this.cancelflg = cancelflg;
    }
}

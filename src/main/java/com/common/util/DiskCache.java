/*
 * Singleton byte cache on disk. init must run first, as it sets the directory that every cache
 * file path is built under. save and load then write and read a file named after the key, each
 * only when its Observable is subscribed.
 */
package com.common.util;

import android.content.Context;

import com.blankj.utilcode.util.FileIOUtils;

import java.io.File;

import io.reactivex.Observable;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 图片磁盘缓存，存放在应用缓存目录 diskcache 下，以路径的 md5 为文件名
 */
public class DiskCache {
    private static final DiskCache instance = new DiskCache();
    private File dir;

    private DiskCache() {
    }

    public static DiskCache getInstance() {
        return instance;
    }

    public void init(Context context) {
        dir = new File(context.getCacheDir(), "diskcache");
        dir.mkdirs();
    }

    /**
     * 存入缓存，并发出存入的字节
     */
    public Observable<byte[]> save(String path, byte[] bytes) {
        return Observable.fromCallable(() -> {
            FileIOUtils.writeFileFromBytesByStream(cacheFile(path), bytes);
            // The input bytes are passed on, so a chain can keep using them after saving.
            return bytes;
        });
    }

    /**
     * 发出缓存的字节，没有缓存时发出空数组
     */
    public Observable<byte[]> load(String path) {
        return Observable.fromCallable(() -> {
            File file = cacheFile(path);
            return file.exists() ? FileIOUtils.readFile2BytesByStream(file) : new byte[0];
        });
    }

    private File cacheFile(String path) {
        // Hashing turns any path, slashes included, into a fixed 32-character hex file name.
        return new File(dir, DigestUtils.md5Hex(path));
    }
}

/*
 * Lazily created singleton that decides whether an image path is locally readable. If it is, it
 * builds an RxJava stream that first replays the disk-cached bytes for that path, then compresses
 * the file and saves the result to the disk cache. Nothing is read until the returned Observable
 * is subscribed.
 */
package com.common.util;

import android.content.Context;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.File;

public class CacheEngine {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile CacheEngine instance;

    private CacheEngine() {
    }

    public static CacheEngine getInstance() {
        if (instance == null) {
            synchronized (CacheEngine.class) {
                if (instance == null) {
                    instance = new CacheEngine();
                }
            }
        }
        return instance;
    }

    public boolean isLocalAvailable(String path) {
        if (path == null) {
            return false;
        }
        if (path.length() == 0) {
            return false;
        }
        // content: URIs count as available without being checked against the file system.
        if (path.startsWith("content:")) {
            return true;
        } else {
            try {
                File file = new File(path);
                if (!file.exists()) {
                    Log.d("fileexist", "false");
                    return false;
                } else {
                    Log.d("fileexist", "true");
                    return true;
                }
            } catch (Exception ex) {
                return false;
            }
        }
    }

    /**
     * 压缩图片，并存入磁盘缓存
     * @param path 图片本地路径
     * @param context ACT的Context
     * @return 压缩后的图片Observable
     */
    public Observable loadLocalImage(String path, Context context){
        return CompressUtil.compress(path, 300, 300, context)
                .flatMap(new Function<byte[], Observable>() {
                    @Override
                    public Observable apply(byte[] buff) {
                        Log.i("cachelog", "CacheEngine-getLocalImg-doCache.currentThread:" + Thread.currentThread().getName());
                        // Each compressed byte array is written to the disk cache under the
                        // original path, and the items of the save Observable become this stream's
                        // output.
                        return DiskCache.getInstance().save(path, buff);
                    }
                });
    }

    /**
     * 加载图片
     * @param path 图片本地路径
     * @param context ACT的Context
     * @return Observable
     */
    public Observable loadImage(String path, Context context){
            if (isLocalAvailable(path)){
                try {
                    Log.i("image",path);
                    //本地可访问时，先取磁盘缓存，再压缩本地图片，只保留非空结果
                    return Observable.concat(DiskCache.getInstance().load(path), loadLocalImage(path, context))
                                .filter(new Predicate<byte[]>() {
                            @Override
                            public boolean test(byte[] bytes) {
                                return bytes != null && bytes.length > 0;
                            }
                        });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        // Reached when the path is unavailable or building the stream threw; emits one empty array
        // and completes, which callers can treat as no image.
        return Observable.create(new ObservableOnSubscribe<byte[]>() {
            @Override
            public void subscribe(ObservableEmitter<byte[]> emitter) {
                emitter.onNext(new byte[0]);
                emitter.onComplete();
            }
        });
    }
}

package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for Tencent's MMKV, whose native library loads only on Android devices: the same calls,
 * with the values kept in the app's private storage (a SharedPreferences file named "mmkv").
 */
public class MMKV {
    private static SharedPreferences store;

    private MMKV() {
    }

    public static void initialize(Context context) {
        store = context.getApplicationContext().getSharedPreferences("mmkv", Context.MODE_PRIVATE);
    }

    public static MMKV defaultMMKV() {
        if (store == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        return new MMKV();
    }

    public boolean encode(String key, String value) {
        return store.edit().putString(key, value).commit();
    }

    public String decodeString(String key) {
        return store.getString(key, null);
    }

    public void remove(String key) {
        store.edit().remove(key).commit();
    }

    public void clear() {
        store.edit().clear().commit();
    }
}

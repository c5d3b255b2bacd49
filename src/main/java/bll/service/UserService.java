/*
 * Reads and clears the session values kept in the default MMKV store. getMid returns the stored
 * "mid" string, and clearCachedSession removes five session keys, logging any exception instead of
 * throwing it.
 */
package bll.service;

import android.util.Log;

import com.tencent.mmkv.MMKV;

public abstract class UserService {
    /**
     * 当前登录的会员，页面以 setItem 存为 mid
     */
    public static String getMid() {
        return MMKV.defaultMMKV().decodeString("mid");
    }

    public static void clearCachedSession() {
        try {
            MMKV kv = MMKV.defaultMMKV();
            kv.remove("domain");
            kv.remove("mid");
            kv.remove("v");
            kv.remove("z");
            kv.remove("cookie");
        } catch (Exception e) {
            Log.e("rentedor", e.getMessage());
        }
    }

}

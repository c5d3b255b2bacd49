package bll.service;

import android.util.Log;

import com.tencent.mmkv.MMKV;

public abstract class UserService {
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

/*
 * Keeps a fixed home page URL and reads the language string stored under the key language in the
 * default MMKV store.
 */
package com.rentedor.config;

import com.tencent.mmkv.MMKV;

public abstract class ConfigManager {

    public static String homeUrl = "https://m.app-home.example?device=1";

    public static String getLanguage() {
        return MMKV.defaultMMKV().decodeString("language");
    }

}

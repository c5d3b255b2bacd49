/*
 * Stores and reads string values through MMKV's default instance. init must run before any put,
 * get or remove. putValue and remove always return true, whatever MMKV does.
 */
package utils;

import android.content.Context;

import com.tencent.mmkv.MMKV;

/**
 * 缓存工具类
 */

public abstract class LocalStorageUtils {
	private static boolean initialized;

	/**
	 * 存储
	 */
	public static void init(Context context){
		//存储
		MMKV.initialize(context);
		initialized=true;
	}
	/**
	 * 存储对象
	 */
	public static boolean putValue(String key, String value) {
		MMKV.defaultMMKV().encode(key, value);
		return true;
	}
	/**
	 * 获取对象
	 */
	public static String getValue(String key) {
		return MMKV.defaultMMKV().decodeString(key);
	}
	
	//移除
	public static boolean remove(String key) {
		MMKV.defaultMMKV().remove(key);
		return true;
	}
}

package com.tencent.tauth;

/**
 * Stand-in for the QQ sign-in SDK, which is not served and is not rebuilt here. The app only tells
 * it that the user has agreed; nothing here signs anybody in.
 */
public class Tencent {
    public static void setIsPermissionGranted(boolean granted, String model) {
    }
}

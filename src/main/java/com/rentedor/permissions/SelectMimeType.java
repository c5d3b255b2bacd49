package com.rentedor.permissions;

/**
 * Media type codes exposed as methods: image is 1, video is 2, all is 3.
 */
public abstract class SelectMimeType {

    /**
     * 类型 Image
     *
     * @return 媒体类型
     */
    public static int getTypeImage() {
        return 1;
    }

    /**
     * 类型 Video
     *
     * @return 媒体类型
     */
    public static int getTypeVideo() {
        return 2;
    }

    /**
     * 类型 All
     *
     * @return 媒体类型
     */
    public static int getTypeAll() {
        return 3;
    }
}

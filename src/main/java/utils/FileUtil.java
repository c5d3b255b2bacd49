/*
 * Returns the text after the last dot. With no dot, the whole path is returned.
 */
package utils;

public abstract    class FileUtil {
    /**
     * 获取文件后缀
     */
    public static String getExtension(String path) {
        return path.substring(path.lastIndexOf(".") + 1);
    }
}

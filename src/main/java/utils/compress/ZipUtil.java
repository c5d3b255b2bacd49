/*
 * Extracts a zip into a directory through the utility library, letting IO errors reach the caller.
 */
package utils.compress;

import com.blankj.utilcode.util.ZipUtils;

import java.io.File;
import java.io.IOException;

public abstract class ZipUtil {
    /**
     * 解压 zip 到目录
     */
    public static void unzip(File zip, File dir) throws IOException {
        ZipUtils.unzipFile(zip, dir);
    }
}

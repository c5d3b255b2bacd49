/*
 * Builds content URIs for files through androidx FileProvider and attaches them to intents with
 * read access, adding write access only on request.
 */
package utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public abstract class FileProviderUtils {
    public static Uri getUri(Context context, File file) {
        return buildUri(context, file);
    }

    public static Uri buildUri(Context context, File path) {
        // The authority must match a FileProvider declared by the app. getUriForFile throws
        // IllegalArgumentException for a file outside its configured paths.
        return FileProvider.getUriForFile(context, "com.rentedor.pi.fileprovider", path);
    }

    public static void putFileInIntent(Context context, Intent intent, String type, File file, boolean writable) {
        Uri uri = getUri(context, file);
        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (writable)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }
}

/*
 * Opens a file in another app through an ACTION_VIEW intent carrying a FileProvider URI.
 * openFileAuto picks the handler from the lowercased extension: audio and video types get
 * dedicated intents with read access only. The remaining types go through openFile with a fixed
 * MIME type, falling back to a wildcard type. startActivity is not guarded, so a missing handler
 * app surfaces as an exception to the caller.
 */
package utils;

import android.content.Context;
import android.content.Intent;

import java.io.File;

public abstract class OpenFileUtils {


    public static void openFile(Context context,File file,String type){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Grants write access as well as read, unlike the audio and video paths.
        FileProviderUtils.putFileInIntent(context,intent,type,file,true);
        context.startActivity(intent);
    }

    private static void openAudio(Context context, File file)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // As in openFile, NEW_TASK lets a non-Activity context start the player.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Both extras are sent as 0 for the receiving player to interpret.
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        FileProviderUtils.putFileInIntent(context,intent,"audio/*",file,false);
        context.startActivity(intent);
    }


    /**
     * A missing file opens nothing. The extension is the text after the last dot, so a name
     * without a dot is matched whole, lowercased, and usually falls to the default case.
     */
    public static void openFileAuto(Context context, File file) {
        if (!file.exists()) return;
        /* 取得扩展名 */

        String end = file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length()).toLowerCase();
        /* 依扩展名的类型决定MimeType */
        switch (end) {


            // Each of these audio extensions falls through to openAudio.
            case "m4a":

            case "mp3":

            case "wav":

            case "mid":

            case "xmf":

            case "ogg":
                openAudio(context, file);
                break;

            // Both video extensions use openVideo with the video wildcard type.
            case "3gp":

            case "mp4":
                openVideo(context, file);
                break;

            // All listed image extensions share one wildcard image type.
            case "jpg":

            case "gif":

            case "png":

            case "jpeg":

            case "bmp":
                openFile(context, file, "image/*");
                break;

            // Both Word extensions use the same legacy MIME type.
            case "doc":

            case "docx":
                openFile(context, file, "application/msword");
                break;

            case "pdf":
                openFile(context, file, "application/pdf");
                break;

            case "ppt":
                openFile(context, file, "application/vnd.ms-powerpoint");
                break;

            // Both spreadsheet extensions use the same legacy MIME type.
            case "xls":

            case "xlsx":
                openFile(context, file, "application/vnd.ms-excel");
                break;

            case "apk":
                openFile(context, file, "application/vnd.android.package-archive");
                break;

            case "html":

            case "htm":
                openFile(context, file, "text/html");
                break;

            case "txt":
                openFile(context, file, "text/plain");
                break;

            case "chm":
                openFile(context, file, "application/x-chm");
                break;

            // Unmatched extensions use the wildcard type and leave the choice of app to the
            // system.
            default:

                //未知文件类型不限定类型

                openFile(context, file, "*/*");
        }
    }

    /**
     * Same flags and extras as openAudio, but with a video wildcard type. Unlike openAudio, it is
     * public.
     */
    public static void openVideo(Context context,File file){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        FileProviderUtils.putFileInIntent(context,intent,"video/*",file,false);
        context.startActivity(intent);
    }
}

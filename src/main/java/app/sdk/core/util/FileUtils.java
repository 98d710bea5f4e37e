package app.sdk.core.util;

import android.webkit.MimeTypeMap;

public class FileUtils {

    /**
     * The text after the last dot, or "" when the path has none.
     */
    public static String getExtension(String path) {
        // With lastIndexOf, "a.tar.gz" gives "gz". A dot in a folder name counts too:
        // "dir.v2/file" gives "v2/file".
        int dot = path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1);
    }

    public static String getMimeType(String extension) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return type == null ? "*/*" : type;
    }
}

// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class _Files {
    /** Writes the bitmap to the path (JPEG for .jpg/.jpeg, PNG otherwise); true when written. */
    public static boolean saveToFile(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) return false;
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();
        String suffix = getFileSuffix(path);
        Bitmap.CompressFormat format = "jpg".equals(suffix) || "jpeg".equals(suffix)
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** The lower-case text after the last dot of the name (query and fragment left out), or null. */
    public static String getFileSuffix(String name) {
        if (name == null) return null;
        int cut = name.indexOf('?');
        if (cut >= 0) name = name.substring(0, cut);
        cut = name.indexOf('#');
        if (cut >= 0) name = name.substring(0, cut);
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot < name.lastIndexOf('/') || dot == name.length() - 1) return null;
        return name.substring(dot + 1).toLowerCase();
    }
}

/*
 * Keeps a mapping from sticker file names to string identifiers in the "ids" SharedPreferences,
 * and wraps one folder as an instance holding its image files and tray name. getOrCreateIdentifier
 * writes entries, and findDirectory searches their values to map an identifier back to a File.
 * fromIdentifier turns that File into an instance.
 */
package com.ixbedex.wastickerapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.Map;
import java.util.UUID;

public class Utils {
    public static String INFO_FILE_NAME = "stickers.info";
    private static String prefsName = "ids";
    final File directory;
    public final File[] imageFiles;
    boolean valid;
    String identifier;
    String trayImageName;

    /**
     * Returns the text after the last dot, or "" when there is no dot or the dot lies before the
     * last separator. For example, "a/b.webp" gives "webp", and "a.b/c" gives "".
     */
    public static String getExtension(String uri) {
        String extension = "";

        int i = uri.lastIndexOf('.');
        int p = uri.lastIndexOf(File.separator);

        if (p > i) {
            i = -1;
        }
        if (i >= 0) {
            extension = uri.substring(i + 1);
        }

        return extension;
    }

    Utils(File directory) {
        this.directory = directory;
        // Case-sensitive .webp, .png or .jpg files only. The array is null when the directory
        // can't be listed.
        imageFiles = directory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (file.isFile()) {
                    String path = file.getName();
                    return (path.endsWith(".webp") || path.endsWith(".png") || path.endsWith(".jpg"));
                }
                return false;
            }
        });
        trayImageName = getTrayFileName(directory);
    }

    public static Utils fromIdentifier(Context context, String identifier) {
        File dir = findDirectory(context, identifier);
        return dir == null ? null : new Utils(dir);
    }


    /**
     * Returns the key of the first entry whose value equals identifier; getAll gives no defined
     * order. Otherwise "Download" maps to <external>/Download and any other identifier to
     * <external>/Download/<identifier>.
     */
    public static File findDirectory(Context context, String identifier) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, 0);
        Map<String, ?> allEntries = sharedPreferences.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            if (entry.getValue().equals(identifier)) {
                return new File(entry.getKey());
            }
        }
        File externalStorage = Environment.getExternalStorageDirectory();
        return new File(externalStorage, (identifier.equals("Download") ? identifier : "Download" + '/' + identifier));

    }

    public static String getOrCreateIdentifier(Context context, String path) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, 0);
        // Reads under the full path but writes under the bare name, so a repeat call with the same
        // path writes the same entry again. The value is the path itself, or a random UUID only
        // when the path is empty.
        String identifier = sharedPreferences.getString(path, null);
        if (identifier == null) {
            String name = new File(path).getName();
            identifier = (TextUtils.isEmpty(path) ? UUID.randomUUID().toString() : path);
            sharedPreferences.edit().putString(name, identifier).apply();
        }
        return identifier;
    }

    /**
     * Returns the folder's own name when it exists, otherwise "".
     */
    public static String getTrayFileName(File dir) {
        String tray = "";
        if (dir.exists()) {
            tray = dir.getName();
        }
        return tray;
    }
}

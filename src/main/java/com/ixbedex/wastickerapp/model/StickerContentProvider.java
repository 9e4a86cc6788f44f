/*
 * Serves sticker packs to other apps through a content provider: query returns cursors for pack
 * metadata and for a pack's sticker list, and openFile returns image file descriptors. URIs are
 * routed by a static UriMatcher filled in onCreate, so nothing matches until onCreate has run.
 * Sticker files are exposed under random identifiers held in an in-memory map;
 * getStickerFilesCursor creates them, and resolveStickerFile maps them back when an image is
 * opened. Images are decoded from the pack directory, rescaled and written once into the app
 * cache, and later requests reuse that file. A short path, missing pack or undecodable image gets
 * a placeholder icon instead, and insert, update and delete always throw.
 */
package com.ixbedex.wastickerapp.model;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixbedex.wastickerapp.R;
import com.ixbedex.wastickerapp.Utils;
import com.ixbedex.wastickerapp.activity.StickerPackListActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StickerContentProvider extends ContentProvider {
    /**
     * Upper bound on real rows returned by getStickerFilesCursor; the loop stops as soon as this
     * many rows are built.
     */
    public static int maxStickersPerPack = 30;
    /**
     * 100*1024 is 102400 bytes.
     */
    public static int maxStickerFileSize = 100*1024;
    /**
     * Minimum row count for a sticker list cursor; shorter lists are padded with "invalid" rows.
     */
    public static int minInvalidRows = 3;
    public static ArrayList<StickerPack> stickerPackList;
    private static final int METADATA_CODE = 5;
    private static final int STICKERS_ASSET_CODE = 4;
    private static final int STICKER_PACK_TRAY_ICON_CODE = 3;
    private static final int STICKERS_CODE = 2;
    /**
     * First path segment of each URI pattern registered in onCreate; together with the codes above
     * it selects the branch in query, getType and openFile.
     */
    static final String METADATA = "metadata";
    private static final int METADATA_CODE_FOR_SINGLE_PACK = 1;
    static final String STICKERS_ASSET = "stickers_asset";
    static final String STICKERS = "stickers";
    int REQUEST_PERMISSIONS =  123;
    /**
     * Maps a sticker file name to the random identifier handed out for it. It lives only in this
     * instance's memory, so identifiers from an earlier process resolve through the fallback path
     * in resolveStickerFile. All access goes through synchronized methods.
     */
    private final Map<String, String> stickerIdentifiers = new HashMap<>();

    /**
     * Resolves path against the external storage root, e.g. "Download/a.png" becomes
     * <root>/Download/a.png.
     */
    public static File getExternalFile(String path) {
        return new File(Environment.getExternalStorageDirectory() + "/" + path);
    }

    /**
     * Any Throwable, including a failed open of either file, is swallowed, so the caller gets no
     * signal whether the copy happened.
     */
    public static void copyFile(File in, File out) {
        try {
            FileInputStream fileInputStream = new FileInputStream(in);
            FileOutputStream fileOutputStream = null;
            try {
                // Creates missing parent directories first so that opening the output file does
                // not fail on a fresh path.
                File parentFile = out.getParentFile();
                if (parentFile != null) {
                    parentFile.mkdirs();
                }
                fileOutputStream = new FileOutputStream(out);
            } catch (Throwable ignored) {
            }
            copyStream(fileInputStream, fileOutputStream);
            fileInputStream.close();
            fileOutputStream.close();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Copies in 4096-byte chunks until read reports end of stream, and returns the byte total; for
     * example 10000 bytes read as 4096, 4096 and 1808 return 10000. Neither stream is closed here.
     */
    public static int copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        int i = 0;
        byte[] buffer = new byte[4096];
        while (true) {
            int read = inputStream.read(buffer);
            if (read < 0) {
                return i;
            }
            outputStream.write(buffer, 0, read);
            i += read;
        }
    }

    /**
     * Static and shared by every instance of the provider; its patterns are added in onCreate.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public boolean onCreate() {
        final String authority = "com.ixbedex.wastickerapp.provider";
        // The hard-coded authority has to begin with the app's package name, or the provider
        // refuses to start.
        if (!authority.startsWith(getContext().getPackageName())) {
            throw new IllegalStateException("your authority (" + authority + ") for the content provider should start with your package name: " + getContext().getPackageName());
        }
        MATCHER.addURI(authority, METADATA + "/*", METADATA_CODE_FOR_SINGLE_PACK);
        MATCHER.addURI(authority, STICKERS + "/*", STICKERS_CODE);
        // A last segment of "icon" selects the tray-icon code; any other name under
        // stickers_asset/<pack>/ selects the sticker-image code.
        MATCHER.addURI(authority, STICKERS_ASSET + "/*/icon", STICKER_PACK_TRAY_ICON_CODE);
        MATCHER.addURI(authority, STICKERS_ASSET + "/*/*", STICKERS_ASSET_CODE);
        return true;
    }

    @Nullable
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        // Only the two image codes open a file; every other URI, metadata and sticker lists
        // included, returns null.
        final int matchCode = MATCHER.match(uri);
        if (matchCode == STICKER_PACK_TRAY_ICON_CODE) {
            try {
                return getImagePersonalPack(uri, mode);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        if (matchCode == STICKERS_ASSET_CODE) {
            try {
                return getImagePersonalSticker(uri, mode);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The last path segment is the pack identifier, e.g. metadata/abc queries pack "abc".
        final int code = MATCHER.match(uri);
        if (code == METADATA_CODE_FOR_SINGLE_PACK) {
            return getSingleStickerPack(uri.getLastPathSegment());
        } else if (code == STICKERS_CODE) {
            return getStickerFilesCursor(uri.getLastPathSegment());
        } else {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    public Cursor getSingleStickerPack(@NonNull String identifier) {
        Context c = getContext();
        if(c == null) {
            return null;
        }
        // Returns null, not an empty cursor, when the pack directory cannot be found.
        File d = Utils.findDirectory(c, identifier);
        if(d==null || !d.exists()) return null;
        String trayFileName = Utils.getTrayFileName(d);

        MatrixCursor cursor = new MatrixCursor(
                new String[]{"sticker_pack_identifier", "sticker_pack_name", "sticker_pack_publisher", "sticker_pack_icon", "android_play_store_link"});

        MatrixCursor.RowBuilder builder = cursor.newRow();
        builder.add(identifier);
        // The pack name comes from Utils.getTrayFileName, with "Stickers" used when that is empty.
        builder.add(TextUtils.isEmpty(trayFileName) ? "Stickers" : trayFileName);
        builder.add("You");
        // "icon" is the same last segment that the tray-icon URI pattern matches.
        builder.add("icon");
        builder.add("https://play.google.com/store/apps/details?id=com.example.stickerapp");
        return cursor;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // Maps each match code to its MIME type: cursor directory types for the metadata and
        // sticker codes, PNG for the tray icon and WebP for sticker images; an unmatched URI
        // throws.
        switch (MATCHER.match(uri)) {
            case METADATA_CODE:
                return "vnd.android.cursor.dir/vnd.com.ixbedex.wastickerapp.provider.metadata";
            case METADATA_CODE_FOR_SINGLE_PACK:
                return "vnd.android.cursor.dir/vnd.com.ixbedex.wastickerapp.provider.sticker.packs";
            case STICKERS_CODE:
                return "vnd.android.cursor.dir/vnd.com.ixbedex.wastickerapp.provider.sticker.items";
            case STICKER_PACK_TRAY_ICON_CODE:
                return "image/png";
            case STICKERS_ASSET_CODE:
                return "image/webp";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    private Cursor getStickerFilesCursor(@NonNull String identifier) {
        if (getContext() == null) {
            return null;
        }
        // Only sticker_file_name is filled; sticker_emoji is left empty in every row.
        MatrixCursor cursor = new MatrixCursor(new String[] {"sticker_file_name", "sticker_emoji"});
        Utils utils = Utils.fromIdentifier(getContext(), identifier);
        int counter = 0;
        // Each real row carries a generated identifier instead of the file name, so openFile must
        // translate it back through resolveStickerFile.
        if(utils != null && utils.imageFiles != null) {
            for(File file: utils.imageFiles) {
                MatrixCursor.RowBuilder builder = cursor.newRow();
                builder.add(getStickerIdentifier(file.getName()));
                counter++;
                // Caps real rows at maxStickersPerPack, e.g. a pack with 40 images yields 30 rows.
                if(counter >= maxStickersPerPack) break;
            }
        }
        // Pad with placeholder rows until the pack has the minimum number of rows
        for(; counter < minInvalidRows; counter++) {
            MatrixCursor.RowBuilder builder = cursor.newRow();
            // Example: with one image, counter is 1 after the loop, so two "invalid" rows are
            // added for three in total; with zero images all three rows are "invalid".
            builder.add("invalid");
        }
        return cursor;
    }

    /**
     * Returns the same identifier for repeated calls with one file name, creating a random UUID on
     * first use.
     */
    private synchronized String getStickerIdentifier(String name) {
        String identifier = stickerIdentifiers.get(name);
        if(identifier != null) return identifier;
        identifier = UUID.randomUUID().toString();
        stickerIdentifiers.put(name, identifier);
        return identifier;
    }

    /**
     * Builds the sticker list from the static pack list instead of the directory, listing the real
     * file name and the emojis joined with commas.
     */
    private Cursor getStickersForAStickerPack(@NonNull String identifier) {
        if(getContext() == null) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_file_name", "sticker_emoji"});
        for (StickerPack stickerPack : StickerPackListActivity.getstaticStickerPackList()) {
            if (identifier.equals(stickerPack.identifier)) {
                for (Sticker sticker : stickerPack.getStickers()) {
                    cursor.addRow(new Object[]{sticker.imageFileName, TextUtils.join(",", sticker.emojis)});
                }
            }
        }

        return cursor;

    }

    // Maps a generated sticker identifier back to its file name, falling back to a path in Download
    private synchronized String resolveStickerFile(String fileName) {

        // Reverse lookup by scanning every entry, so its cost grows with the number of stickers
        // listed so far.
        for(Map.Entry<String, String> e: stickerIdentifiers.entrySet()) {
            if(e.getValue().equals(fileName)) return e.getKey();
        }
        // Used when the identifier is unknown: "Download" maps to <root>/Download/ and any other
        // value x maps to <root>/Download/x.
        return Environment.getExternalStorageDirectory() + "/" + "Download/" + (fileName.equals("Download") ? "" : fileName);
    }

    private ParcelFileDescriptor getImagePersonalSticker(Uri uri, String mode) throws IllegalArgumentException, IOException {
        Context c = getContext();
        if(c == null) {
            return null;
        }
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments.size() < 3) {
            return ParcelFileDescriptor.open(getPlaceholderIconFile(), parseFileMode(mode));
        }
        String fileName = pathSegments.get(pathSegments.size() - 1);
        String identifier = pathSegments.get(pathSegments.size() - 2);
        // Turns the generated identifier from the sticker cursor back into a file name.
        String actualFileName = resolveStickerFile(fileName);
        if(actualFileName != null) {
            File dir = Utils.findDirectory(c, identifier);
            File img = dir;
            // When the pack directory is absent, img stays the directory path itself.
            if (img.exists()) {
                img = new File(img, actualFileName);
            }

            File cache = getContext().getCacheDir();
            // The cache name joins pack identifier and file name, e.g. pack "p" and "a.png" give
            // p_a.png.webp, so one file serves every later request.
            File out = new File(cache, identifier + "_" + img.getName() + ".webp");
            // Both checks compare canonical paths, so a name that resolves outside the pack
            // directory, or an output outside the cache, gets the placeholder.
            if (!isInside(dir, img) || !isInside(cache, out)) {
                return ParcelFileDescriptor.open(getPlaceholderIconFile(), parseFileMode(mode));
            }

            // The cached copy is reused as is; a changed source image is not picked up while this
            // file exists.
            if (!out.exists()) {
                Bitmap image = BitmapFactory.decodeFile(img.getAbsolutePath());
                if (image == null) {
                    return ParcelFileDescriptor.open(getPlaceholderIconFile(), parseFileMode(mode));
                }
                // Every sticker is forced to 512 by 512 and written as WebP at quality 50,
                // whatever its source size or aspect ratio.
                Bitmap scaledImage = Bitmap.createScaledBitmap(image, 512, 512, true);
                FileOutputStream fos = new FileOutputStream(out);
                scaledImage.compress(Bitmap.CompressFormat.WEBP, 50, fos);
                scaledImage.recycle();
                flushAndClose(fos);
            }
            return ParcelFileDescriptor.open(out, parseFileMode(mode));
        }
        return ParcelFileDescriptor.open(getPlaceholderIconFile(), parseFileMode(mode));
    }

    /**
     * Expects stickers_asset/<pack>/icon; the pack identifier is the second-to-last segment.
     */
    private ParcelFileDescriptor getImagePersonalPack(Uri uri, String mode) throws IllegalArgumentException, IOException {
        Context c = getContext();
        if(c == null) {
            return null;
        }

        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments.size() < 2) {
            return ParcelFileDescriptor.open(getPlaceholderIconFile(), parseFileMode(mode));
        }
        String identifier = pathSegments.get(pathSegments.size() - 2);
        Utils utils = Utils.fromIdentifier(c, identifier);

        if(utils==null || utils.imageFiles == null || utils.imageFiles.length == 0) {
            return ParcelFileDescriptor.open(getPlaceholderIconFile(), parseFileMode(mode));
        }
        // The tray icon is made from the first image file of the pack.
        File img = utils.imageFiles[0];

        File cache = getContext().getCacheDir();
        // Prefixed with "icon" so it does not clash with the sticker cache names, e.g. pack "p"
        // and "a.png" give iconp_a.png.
        File out = new File(cache, "icon" + identifier + "_" + img.getName());
        if (!isInside(cache, out)) {
            return ParcelFileDescriptor.open(getPlaceholderIconFile(), parseFileMode(mode));
        }

        if (!out.exists()) {
            Bitmap image = BitmapFactory.decodeFile(img.getAbsolutePath());
            if (image == null) {
                return ParcelFileDescriptor.open(getPlaceholderIconFile(), parseFileMode(mode));
            }
            // Tray icons are 96 by 96 PNG at quality 100.
            Bitmap scaledImage = Bitmap.createScaledBitmap(image, 96, 96, true);
            FileOutputStream fos = new FileOutputStream(out);
            scaledImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            scaledImage.recycle();
            flushAndClose(fos);
        }

        return ParcelFileDescriptor.open(out, parseFileMode(mode));
    }

    /**
     * Builds the placeholder once from the app drawable, scaled to 96 by 96, and reuses the cached
     * file afterwards.
     */
    private File getPlaceholderIconFile() {
        File out = new File(getContext().getCacheDir(), "icon_invalid.png");
        if(out.exists()) return out;
        Bitmap image = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sticker_placeholder);
        Bitmap scaledImage = Bitmap.createScaledBitmap(image, 96, 96, true);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(out);
            scaledImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            scaledImage.recycle();
            flushAndClose(fos);
            return out;
        } catch(IOException e) {
            // On a write failure null is returned, so callers pass null into
            // ParcelFileDescriptor.open.
            return null;
        }

    }

    /**
     * Resolves both paths canonically so that ".." segments and symbolic links are followed before
     * the comparison.
     */
    private static boolean isInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The appended separator keeps sibling prefixes out: with base /cache, /cache/a passes but
        // /cache2/a does not.
        return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
    }

    /**
     * Flushes before closing so buffered image bytes reach the file that is opened right after.
     */
    private void flushAndClose(FileOutputStream fos) throws IOException {
        fos.flush();
        fos.close();
    }

    /**
     * Translates a ContentProvider mode string into ParcelFileDescriptor flags. An unknown mode
     * throws IllegalArgumentException, which openFile does not catch, since it handles only
     * IOException.
     */
    private static int parseFileMode(String mode) {
        if ("r".equals(mode)) {
            return ParcelFileDescriptor.MODE_READ_ONLY;
        } else if ("w".equals(mode) || "wt".equals(mode)) {
            return ParcelFileDescriptor.MODE_READ_WRITE;
        } else if ("wa".equals(mode)) {
            return ParcelFileDescriptor.MODE_WRITE_ONLY;
        } else if ("rw".equals(mode)) {
            return ParcelFileDescriptor.MODE_READ_WRITE;
        } else if ("rwt".equals(mode)) {
            return ParcelFileDescriptor.MODE_APPEND;
        } else {
            throw new IllegalArgumentException("Invalid mode: " + mode);
        }
    }

}

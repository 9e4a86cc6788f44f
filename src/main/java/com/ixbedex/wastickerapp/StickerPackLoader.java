/*
 * Builds sticker packs from folders under the public Downloads directory, either one named
 * subfolder or Downloads itself plus every direct subdirectory. Each pack's folder is then scanned
 * for small image files, which become Sticker entries. Each file's size is recorded by reading it
 * in full, and packs left with no stickers are dropped. The static isFirst flag is shared across
 * calls and decides whether Downloads itself appears as a pack. Each sticker file is also
 * registered in the "ids" SharedPreferences through Utils, so identifiers can later be mapped back
 * to folders.
 */
package com.ixbedex.wastickerapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import androidx.annotation.NonNull;

import com.ixbedex.wastickerapp.model.Sticker;
import com.ixbedex.wastickerapp.model.StickerPack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A utility class to fetch sticker packs from the local Downloads folder
 */
public class StickerPackLoader {
    /**
     * Cleared the first time fetchFromLocal walks a nonempty Downloads listing, so the Downloads
     * pack is produced in that call only. Being static, it keeps that value for later calls until
     * something assigns it again.
     */
    public static boolean isFirst=true;
    private static int identi = 1;

    /**
     * @throws IllegalStateException if a sticker file is empty or can't be read
     */
    @NonNull
    public static ArrayList<StickerPack> fetchStickerPacksPersonalDir(Context context, String folderPath) throws IllegalStateException {

        final HashSet<String> identifiers = new HashSet<>();
        // fetchFromLocalDir returns a list holding exactly one pack, for folderPath.
        ArrayList<StickerPack> stickerPackList = fetchFromLocalDir(folderPath);

        for (StickerPack stickerPack : stickerPackList) {
            if (identifiers.contains(stickerPack.identifier)) {
                continue;
            }
            identifiers.add(stickerPack.identifier);
        }
        // An empty list is handed back as is, with no sticker scan.
        if (stickerPackList.isEmpty()) {
            return stickerPackList;
        }
        ArrayList<StickerPack> packsWithStickers = new ArrayList<>();
        for (StickerPack stickerPack :stickerPackList){
            // An IllegalStateException from an empty or unreadable sticker file is not caught
            // here, so it ends the whole fetch rather than skipping that pack.
            List<Sticker> stickers = getStickersForPackPersonal(context, stickerPack);
            // A folder with no qualifying images, for example one holding only .gif files,
            // produces no pack.
            if (stickers.size() > 0) {
                stickerPack.setStickers(stickers);
                packsWithStickers.add(stickerPack);
            }
        }

        return packsWithStickers;
    }
    /**
     * Identifier and name are folderPath exactly as passed, and the path is Downloads plus "/"
     * plus folderPath, for example "Memes" becomes <Downloads>/Memes. Existence isn't checked
     * here: a missing folder lists as no files and is dropped later for having no stickers.
     */
    @NonNull
    private static ArrayList<StickerPack> fetchFromLocalDir(String folderPath) {
        ArrayList<StickerPack> stickerPackList = new ArrayList<>();

        String identifier = folderPath;
        String name = folderPath;
        String publisher = "You";
        // Left empty here and overwritten with the first image name when the folder is scanned.
        String trayImageFile = "";
        String publisherEmail = "";
        String publisherWebsite = "";
        String privacyPolicyWebsite = "";
        String licenseAgreementWebsite = "";

        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File fileEntry = new File(downloads.getAbsoluteFile() + "/" + folderPath);
        String path = fileEntry.getAbsolutePath();

        StickerPack stickerPack = new StickerPack(identifier, path, name, publisher, trayImageFile, publisherEmail, publisherWebsite, privacyPolicyWebsite, licenseAgreementWebsite);

        stickerPack.setAndroidPlayStoreLink("");
        stickerPack.setIosAppStoreLink("");
        stickerPackList.add(stickerPack);
        return stickerPackList;
    }

    /**
     * @throws IllegalStateException if a sticker file is empty or can't be read
     */
    @NonNull
    public static ArrayList<StickerPack> fetchStickerPacksPersonal(Context context) throws IllegalStateException {

        // Same flow as fetchStickerPacksPersonalDir, applied to every pack fetchFromLocal finds. A
        // stickerless pack is dropped, while a bad sticker file aborts the call.
        final HashSet<String> identifiers = new HashSet<>();
        ArrayList<StickerPack> stickerPackList = fetchFromLocal();

        for (StickerPack stickerPack : stickerPackList) {
            if (identifiers.contains(stickerPack.identifier)) {
                continue;
            }
            identifiers.add(stickerPack.identifier);
        }
        if (stickerPackList.isEmpty()) {
            return stickerPackList;
        }
        ArrayList<StickerPack> packsWithStickers = new ArrayList<>();
        for (StickerPack stickerPack :stickerPackList){
            List<Sticker> stickers = getStickersForPackPersonal(context, stickerPack);
            if (stickers.size() > 0) {
                stickerPack.setStickers(stickers);
                packsWithStickers.add(stickerPack);
            }
        }

        return packsWithStickers;
    }
    /**
     * Each pack is identified and named by its folder's bare name. Packs follow listFiles order,
     * which Java leaves unspecified.
     */
    @NonNull
    private static ArrayList<StickerPack> fetchFromLocal() {
        ArrayList<StickerPack> stickerPackList = new ArrayList<>();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File downloadsDir = downloads.getAbsoluteFile();
        // Downloads itself is added just before its first entry, so an empty Downloads folder
        // yields no packs, as does one that is absent or can't be listed. Only direct
        // subdirectories become packs, named after the folder; plain files are skipped.
        File[] entries = downloadsDir.listFiles();
        if (entries == null) {
            return stickerPackList;
        }
        for (final File fileEntry : entries) {
            // The Downloads folder itself is added as a pack only once
            if(isFirst){
                isFirst=false;
                String identifier = downloads.getName();
                String name = downloads.getName();
                String publisher = "You";
                String trayImageFile = "";
                String publisherEmail = "";
                String publisherWebsite = "";
                String privacyPolicyWebsite = "";
                String licenseAgreementWebsite = "";

                // The Downloads pack points at Downloads itself, so its stickers are images lying
                // directly in Downloads, not in subfolders.
                String path =  downloads.getAbsolutePath();

                StickerPack stickerPack = new StickerPack(identifier, path, name, publisher, trayImageFile, publisherEmail, publisherWebsite, privacyPolicyWebsite, licenseAgreementWebsite);

                stickerPack.setAndroidPlayStoreLink("");
                stickerPack.setIosAppStoreLink("");
                stickerPackList.add(stickerPack);
            }
            // Checked separately from the isFirst block, so the first entry still becomes a pack
            // too when it is a directory.
            if (fileEntry.isDirectory()) {
                String identifier = fileEntry.getName();
                String name = fileEntry.getName();
                String publisher = "You";
                String trayImageFile = "";
                String publisherEmail = "";
                String publisherWebsite = "";
                String privacyPolicyWebsite = "";
                String licenseAgreementWebsite = "";

                String path = fileEntry.getAbsolutePath();
                StickerPack stickerPack = new StickerPack(identifier, path, name, publisher, trayImageFile, publisherEmail, publisherWebsite, privacyPolicyWebsite, licenseAgreementWebsite);

                stickerPack.setAndroidPlayStoreLink("");
                stickerPack.setIosAppStoreLink("");
                stickerPackList.add(stickerPack);
            }
        }
        return stickerPackList;
    }

    /**
     * Each file is read in full only to learn its byte length for setSize. An empty file or a
     * failed read becomes an IllegalStateException naming the pack and file.
     */
    @NonNull
    private static List<Sticker> getStickersForPackPersonal(Context context, StickerPack stickerPack) {
        List<Sticker> stickers = fetchFromContentForStickersPersonal(context, stickerPack);
        for (Sticker sticker : stickers) {
            try {
                byte[] bytes = fetchStickerPersonal(sticker.dirPath, sticker.imageFileName);

                if (bytes.length <= 0) {
                    throw new IllegalStateException("Asset file is empty, pack: " + stickerPack.name + ", sticker: " + sticker.imageFileName);
                }
                sticker.setSize(bytes.length);
            } catch (IOException | IllegalArgumentException e) {
                // Only IOException and IllegalArgumentException are wrapped here. The empty-file
                // IllegalStateException thrown above passes through unchanged, since it is neither
                // type.
                throw new IllegalStateException("Asset file doesn't exist. pack: " + stickerPack.name + ", sticker: " + sticker.imageFileName, e);
            }
        }
        return stickers;
    }

    /**
     * Lists the pack folder's images and makes one Sticker per file. The pack's tray image is set
     * to the first one, and each file is registered in the "ids" preferences when it has no stored
     * entry yet.
     */
    @NonNull
    private static List<Sticker> fetchFromContentForStickersPersonal(Context context, StickerPack stickerPack) {
        String dirPath = stickerPack.maindirPath;
        File files[] = (new File(dirPath)).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (file.isFile()) {
                    String path = file.getName();
                    // Only lowercase .webp, .png, .jpg or .jpeg names under 2072576 bytes pass, so
                    // "A.PNG" or a 3 MB png is skipped.
                    return (path.endsWith(".webp") || path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".jpeg")) && file.length() < 2072576L;
                }
                return false;
            }
        });
        // A folder that is absent or can't be listed holds no stickers.
        if (files == null) {
            files = new File[0];
        }
        ArrayList<String> stickerList = new ArrayList<String>();
        for (File file : files) {
            // A second, case-sensitive substring test on the whole absolute path. Only the file's
            // bare name is kept.
            if (file.getAbsolutePath().contains(".jpg") || file.getAbsolutePath().contains(".JPG") ||
                    file.getAbsolutePath().contains(".png") || file.getAbsolutePath().contains(".PNG") ||
                    file.getAbsolutePath().contains(".webp") || file.getAbsolutePath().contains(".WEBP")) {
                stickerList.add(file.getName());
            }
        }
        // A single empty list is shared by every Sticker made below.
        ArrayList<String> emojis = new ArrayList<>();
        List<Sticker> stickers = new ArrayList<>();
        if (stickerList.size() > 0) {
            // The first name in listing order becomes the tray image. getName returns it unchanged
            // because it holds no separator.
            stickerPack.trayImageFile = new File(stickerList.get(0)).getName();
            for (String imageFileName : stickerList) {
                File file = new File(imageFileName);
                String name = file.getName();
                stickers.add(new Sticker(dirPath, name, emojis));
                // Looks up the bare file name, which is the key getOrCreateIdentifier writes
                // under. A registered file is therefore skipped, and so is a same-named file in
                // another folder.
                String storedIdentifier = getStoredIdentifier(context, name);
                if (storedIdentifier == null) {
                    Utils.getOrCreateIdentifier(context, dirPath + "/" + name);
                }
            }
        }
        return stickers;
    }

    /**
     * Returns the value stored under key in the private "ids" preferences, or null when there is
     * none.
     */
    public static String getStoredIdentifier(Context context, String key) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("ids", 0);
        String identifier = sharedPreferences.getString(key, null);
        return identifier;
    }

    /**
     * @param contentFileName the file to read
     * @return the bytes of the file. Caller should check for emptiness
     * @throws IOException if file read fails, or if file not found
     */
    public static byte[] fetchStickerPersonal(@NonNull String dirPath, @NonNull String contentFileName) throws IOException {

        // The path is joined with "/" and read in 16 KiB chunks until read returns -1.
        // Try-with-resources closes both streams. A missing file raises FileNotFoundException,
        // which is an IOException.
        File file = new File(dirPath + "/" + contentFileName);
        try (InputStream input = new FileInputStream(file);
             ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
            int nRead;
            byte[] data = new byte[16384];
            while ((nRead = input.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }
            return buffer.toByteArray();
        }
    }
}

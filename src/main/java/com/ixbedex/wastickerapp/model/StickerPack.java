/*
 * Plain holder for a downloaded pack. Its public fields hold the identifier, display name, tray
 * image file and folder path. The sticker list is set after construction, and getStickers returns
 * null until setStickers has been called. The downloaded page reads its size for each row.
 */
package com.ixbedex.wastickerapp.model;

import java.util.List;

/**
 * A sticker pack read from a folder under Downloads. maindirPath is that folder, and the
 * identifier is what StickerContentProvider resolves back to it.
 */
public class StickerPack {
    public String identifier;

    public String name;

    public String trayImageFile;

    public String maindirPath;

    /**
     * Package-private and written only through its setter, like iosAppStoreLink.
     */
    String androidPlayStoreLink;

    String iosAppStoreLink;

    private List<Sticker> stickers;

    /**
     * Only identifier, path, name and trayImageFile are kept; the publisher and its links are
     * not used by this app.
     */
    public StickerPack(String identifier, String path, String name, String publisher, String trayImageFile, String publisherEmail, String publisherWebsite, String privacyPolicyWebsite, String licenseAgreementWebsite) {
        this.identifier = identifier;
        this.maindirPath = path;
        this.name = name;
        this.trayImageFile = trayImageFile;
    }

    /**
     * The list is stored as given, so later changes made through the caller's reference show
     * through getStickers.
     */
    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public void setAndroidPlayStoreLink(String androidPlayStoreLink) {
        this.androidPlayStoreLink = androidPlayStoreLink;
    }

    public void setIosAppStoreLink(String iosAppStoreLink) {
        this.iosAppStoreLink = iosAppStoreLink;
    }
}

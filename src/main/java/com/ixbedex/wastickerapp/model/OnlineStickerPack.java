/*
 * Holds one server pack's name and image list, which are set once in the constructor and then only
 * read. The list is stored as passed in. Serializing the pack needs that list to be serializable
 * too; the online page builds it as an ArrayList.
 */
package com.ixbedex.wastickerapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * One pack of the sticker server's list. It travels to the details screen as the "packInfo"
 * extra, so it and its images are Serializable.
 */
public class OnlineStickerPack implements Serializable {
    private final String pack_name;

    private final List<Images> images;

    public OnlineStickerPack(String pack_name, List<Images> images) {
        this.pack_name = pack_name;
        this.images = images;
    }

    public String getPack_name() {
        return pack_name;
    }

    public List<Images> getImages() {
        return images;
    }

    /**
     * One sticker of the pack. image is its path under OnlineStickerFragment.BASE_URL.
     */
    public static class Images implements Serializable {
        private final String image;

        public Images(String image) {
            this.image = image;
        }

        public String getImage() {
            return image;
        }
    }
}

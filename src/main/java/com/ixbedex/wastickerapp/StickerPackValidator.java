/*
 * Declares private limits for sticker packs: text length, image and tray dimensions, sticker
 * count, file sizes, emoji count and store domains.
 */
package com.ixbedex.wastickerapp;

public class StickerPackValidator {

    private static final int CHAR_COUNT_MAX = 128;
    /**
     * Evaluates to 8192, eight times 1024.
     */
    private static final long ONE_KIBIBYTE = 8 * 1024;
    private static final int IMAGE_HEIGHT = 512;
    private static final int IMAGE_WIDTH = 512;
    private static final int STICKER_SIZE_MAX = 100;
    private static final int STICKER_SIZE_MIN = 1;
    private static final int TRAY_IMAGE_FILE_SIZE_MAX_KB = 1024;
    private static final int STICKER_FILE_SIZE_LIMIT_KB = 1024;
    private static final int TRAY_IMAGE_DIMENSION_MIN = 24;
    private static final int TRAY_IMAGE_DIMENSION_MAX = 3000;
    private static final int EMOJI_LIMIT = 3;
    private static final String APPLE_STORE_DOMAIN = "itunes.apple.com";
    private static final String PLAY_STORE_DOMAIN = "play.google.com";
}

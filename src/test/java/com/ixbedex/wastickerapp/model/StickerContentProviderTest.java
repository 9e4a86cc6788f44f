package com.ixbedex.wastickerapp.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import static com.ixbedex.wastickerapp.TestPacks.downloads;
import static com.ixbedex.wastickerapp.TestPacks.pack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

/**
 * Calls the provider through ContentResolver, the way the messenger does.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerContentProviderTest {
    private static final String BASE = "content://com.ixbedex.wastickerapp.provider/";
    private ContentResolver resolver;
    private File downloads;

    @Before
    public void setUp() {
        downloads = downloads();
        // As on a device, a file that is no image decodes to null (Robolectric makes one up).
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void servesMetadataStickersAndImagesOfAPackFolder() throws Exception {
        pack(downloads, "cats", 2);
        try (Cursor metadata = resolver.query(Uri.parse(BASE + "metadata/cats"), null, null, null, null)) {
            assertEquals(1, metadata.getCount());
            metadata.moveToFirst();
            assertEquals("cats", metadata.getString(metadata.getColumnIndexOrThrow("sticker_pack_identifier")));
            assertEquals("cats", metadata.getString(metadata.getColumnIndexOrThrow("sticker_pack_name")));
            assertEquals("You", metadata.getString(metadata.getColumnIndexOrThrow("sticker_pack_publisher")));
            assertEquals("icon", metadata.getString(metadata.getColumnIndexOrThrow("sticker_pack_icon")));
        }
        List<String> stickers = stickerNames("cats");
        assertEquals(3, stickers.size());
        assertEquals("invalid", stickers.get(2));

        assertSize(96, open("stickers_asset/cats/icon"));
        assertSize(512, open("stickers_asset/cats/" + stickers.get(0)));

        assertEquals("vnd.android.cursor.dir/vnd.com.ixbedex.wastickerapp.provider.sticker.packs", resolver.getType(Uri.parse(BASE + "metadata/cats")));
        assertEquals("vnd.android.cursor.dir/vnd.com.ixbedex.wastickerapp.provider.sticker.items", resolver.getType(Uri.parse(BASE + "stickers/cats")));
        assertEquals("image/png", resolver.getType(Uri.parse(BASE + "stickers_asset/cats/icon")));
        assertEquals("image/webp", resolver.getType(Uri.parse(BASE + "stickers_asset/cats/" + stickers.get(0))));
    }

    @Test
    public void unknownUriThrowsAndUnknownPackGivesNoCursor() {
        Uri unknown = Uri.parse(BASE + "packs");
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.getType(unknown));
        assertNull(resolver.query(Uri.parse(BASE + "metadata/nosuchpack"), null, null, null, null));
    }

    @Test
    public void namesThatAreNoStickerOfThePackOpenThePlaceholder() throws Exception {
        pack(downloads, "cats", 1);
        pack(downloads, "secret", 1);
        stickerNames("cats");
        assertSize(96, open("stickers_asset/cats/invalid"));
        assertSize(96, open("stickers_asset/cats/" + Uri.encode("../secret/0.png")));
    }

    @Test
    public void packOfMoreThanThirtyImagesGivesThirtyRows() throws Exception {
        pack(downloads, "many", 31);
        assertEquals(30, stickerNames("many").size());
    }

    private List<String> stickerNames(String id) {
        List<String> names = new ArrayList<>();
        try (Cursor stickers = resolver.query(Uri.parse(BASE + "stickers/" + id), null, null, null, null)) {
            while (stickers.moveToNext()) {
                names.add(stickers.getString(stickers.getColumnIndexOrThrow("sticker_file_name")));
            }
        }
        return names;
    }

    private Bitmap open(String path) throws Exception {
        try (InputStream input = resolver.openInputStream(Uri.parse(BASE + path))) {
            return BitmapFactory.decodeStream(input);
        }
    }

    private static void assertSize(int size, Bitmap image) {
        assertEquals(size, image.getWidth());
        assertEquals(size, image.getHeight());
    }
}

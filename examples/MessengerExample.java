/*
 * Acts as the messenger would once the app hands it a pack. It places a folder of images in
 * Downloads and gets the pack identifier the same way the details screen does. It then reads the
 * pack back through the app's content provider. The metadata and stickers queries give the pack's
 * fields and its sticker file names, and the icon and each file are then opened as streams under
 * stickers_asset/<id>/ and decoded. The sticker names are gathered while the cursors are open,
 * because open runs only after the try block has closed them.
 */
package examples;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.ixbedex.wastickerapp.StickerPackLoader;
import com.ixbedex.wastickerapp.TestPacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the messenger's part and no more. The given folder is copied into Downloads as a
 * downloaded pack; then, for the id the app hands the messenger, it queries metadata/<id> and
 * stickers/<id> and opens the icon and each sticker, printing what it gets.
 *
 *   mvn test -Dtest=MessengerExample -Dpack=<folder of images>
 */
@RunWith(RobolectricTestRunner.class)
public class MessengerExample {
    /**
     * This is the same authority that addStickerPackToMessenger passes as sticker_pack_authority,
     * so every URI below reaches the provider the messenger would query.
     */
    private static final String BASE = "content://com.ixbedex.wastickerapp.provider/";
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void readPack() throws Exception {
        // A file that is no image decodes to null, as on a device.
        File downloads = TestPacks.downloads();
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File source = new File(System.getProperty("pack"));
        File pack = new File(downloads, source.getName());
        pack.mkdirs();
        for (File image : source.listFiles()) {
            Files.copy(image.toPath(), new File(pack, image.getName()).toPath());
        }
        // The identifier comes from the first pack read from the copied folder, looked up by the
        // folder name it was copied under.
        String id = StickerPackLoader.fetchStickerPacksPersonalDir(RuntimeEnvironment.getApplication(), source.getName()).get(0).identifier;

        List<String> stickers = new ArrayList<>();
        try (Cursor metadata = resolver.query(Uri.parse(BASE + "metadata/" + id), null, null, null, null);
             Cursor rows = resolver.query(Uri.parse(BASE + "stickers/" + id), null, null, null, null)) {
            // The metadata cursor is read as a single row, and each of its columns is printed by
            // name.
            metadata.moveToFirst();
            for (int i = 0; i < metadata.getColumnCount(); i++) {
                System.out.println("metadata " + metadata.getColumnName(i) + " = " + metadata.getString(i));
            }
            // In each stickers row, column 0 is kept as the file name to open later and column 1
            // is printed as its emoji.
            while (rows.moveToNext()) {
                stickers.add(rows.getString(0));
                System.out.println("sticker " + rows.getString(0) + " emoji " + rows.getString(1));
            }
        }
        open("stickers_asset/" + id + "/icon");
        for (String sticker : stickers) {
            open("stickers_asset/" + id + "/" + sticker);
        }
    }

    private void open(String path) throws Exception {
        byte[] bytes;
        try (InputStream input = resolver.openInputStream(Uri.parse(BASE + path))) {
            bytes = input.readAllBytes();
        }
        // Decoding the bytes already read means the printed size and byte count come from one read
        // of the stream.
        Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        System.out.println(path + ": " + image.getWidth() + "x" + image.getHeight() + ", " + bytes.length + " bytes");
    }
}

/*
 * Shared setup for the Robolectric tests and examples. It makes pack folders from one placeholder
 * PNG and prepares Downloads with storage permissions. It also starts the sticker server, points
 * the app at it, and pumps the main looper while background work finishes. The usual order is
 * downloads(), then pack or serve, then building the activity, because the online page reads
 * BASE_URL when its view is created.
 */
package com.ixbedex.wastickerapp;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.ixbedex.wastickerapp.activity.StickerPackListActivity;
import com.ixbedex.wastickerapp.fragment.OnlineStickerFragment;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubs.StickerServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Folders of packs made for a test, the device's Downloads folder and the stand-in sticker server.
 */
public class TestPacks {
    /**
     * The path is relative, so tests must run from the module directory for this file to be found.
     */
    public static final File PNG = new File("src/main/res/drawable/sticker_placeholder.png");

    /**
     * Downloads, inside external storage as on a device (Robolectric keeps the two apart), with
     * the storage permission granted as the user's "Allow" would.
     */
    public static File downloads() {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Setting external storage to the parent of Downloads places Downloads inside it, the way
        // the app expects on a device.
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return downloads;
    }

    /**
     * A folder holding images 0.png .. (count-1).png.
     */
    public static File pack(File parent, String name, int count) throws IOException {
        File pack = new File(parent, name);
        pack.mkdirs();
        for (int i = 0; i < count; i++) {
            // Files.copy throws if the target already exists, so a pack of a given name can be
            // made only once under the same parent.
            Files.copy(PNG.toPath(), new File(pack, i + ".png").toPath());
        }
        return pack;
    }

    /**
     * Serves the folder with the stand-in and points the app at it.
     */
    public static HttpServer serve(File folder) throws IOException {
        // The port the server actually bound is read back from its address, so BASE_URL matches it
        // whatever port was passed.
        HttpServer server = StickerServer.start(folder, 0);
        OnlineStickerFragment.BASE_URL = "http://localhost:" + server.getAddress().getPort() + "/";
        return server;
    }

    /**
     * Runs the main looper until done holds, for work that a background thread finishes.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The loop runs at most 500 rounds of idling the looper and sleeping 20 ms, about ten
        // seconds of sleep, before it gives up.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs anything posted after the final check; the assertion then fails the
        // test if the condition never held.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /**
     * The list of the launcher's page shown by the given fragment, once its rows are laid out.
     */
    public static ListView pageList(StickerPackListActivity activity, Class<? extends Fragment> page) throws InterruptedException {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                ListView list = fragment.getView().findViewById(R.id.sticker_list);
                // Waiting for child views, not just an adapter, means the rows are laid out and
                // can be clicked or read with getChildAt.
                waitFor(() -> list.getChildCount() > 0);
                return list;
            }
        }
        // Reached when no attached fragment is of the given class.
        throw new AssertionError("no page " + page);
    }
}

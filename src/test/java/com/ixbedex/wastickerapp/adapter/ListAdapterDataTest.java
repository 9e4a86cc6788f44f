/*
 * Tests the online row's button. A first tap downloads every image of the pack into
 * Downloads/<pack name> alongside a .nomedia file and relabels the button View; a later tap opens
 * the details screen. A failed download must leave no folder, so the next tap tries again. A pack
 * name containing .. must not write outside Downloads. Each test waits for the progress dialog to
 * close, which marks the end of the download.
 */
package com.ixbedex.wastickerapp.adapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Button;

import com.ixbedex.wastickerapp.R;
import com.ixbedex.wastickerapp.activity.OnlineStickerPackDetailsActivity;
import com.ixbedex.wastickerapp.activity.StickerPackListActivity;
import com.ixbedex.wastickerapp.fragment.OnlineStickerFragment;
import com.ixbedex.wastickerapp.model.OnlineStickerPack;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static com.ixbedex.wastickerapp.TestPacks.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListAdapterDataTest {

    @Test
    public void downloadSavesEveryImageBesideNomediaThenViewOpensDetails() throws Exception {
        File served = Files.createTempDirectory("packs").toFile();
        pack(served, "cats", 3);
        File downloads = downloads();
        HttpServer server = serve(served);
        try {
            StickerPackListActivity activity = Robolectric.buildActivity(StickerPackListActivity.class).setup().get();
            Button button = pageList(activity, OnlineStickerFragment.class).getChildAt(0).findViewById(R.id.dwn_img);
            button.performClick();
            // The dialog is checked right after the click, before any looper idling lets the
            // download finish.
            ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            waitFor(() -> !dialog.isShowing());

            File pack = new File(downloads, "cats");
            assertTrue(new File(pack, ".nomedia").isFile());
            for (int i = 0; i < 3; i++) {
                assertArrayEquals(Files.readAllBytes(PNG.toPath()), Files.readAllBytes(new File(pack, i + ".png").toPath()));
            }
            // Four entries, the three images plus .nomedia, show that nothing else was written
            // into the folder.
            assertEquals(4, pack.list().length);
            assertEquals("View", button.getText().toString());

            button.performClick();
            // With the folder now present, the same button opens the details screen instead of
            // downloading.
            Intent details = shadowOf(activity).getNextStartedActivity();
            assertEquals(OnlineStickerPackDetailsActivity.class.getName(), details.getComponent().getClassName());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void failedDownloadLeavesNoFolderSoTheNextTapDownloadsAgain() throws Exception {
        File served = Files.createTempDirectory("packs").toFile();
        File image = new File(pack(served, "cats", 3), "1.png");
        File downloads = downloads();
        HttpServer server = serve(served);
        try {
            StickerPackListActivity activity = Robolectric.buildActivity(StickerPackListActivity.class).setup().get();
            Button button = pageList(activity, OnlineStickerFragment.class).getChildAt(0).findViewById(R.id.dwn_img);
            // The list is already loaded, so it still names 1.png; moving that file out of the
            // served folder makes one of the three downloads fail.
            File aside = new File(served, "1.png");
            assertTrue(image.renameTo(aside));
            button.performClick();
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Download", button.getText().toString());
            // The failed attempt leaves no cats folder behind, so images saved before the failure
            // are not kept.
            assertFalse(new File(downloads, "cats").exists());

            // With the image back, the same button must download again rather than offer View.
            assertTrue(aside.renameTo(image));
            button.performClick();
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("View", button.getText().toString());
            assertEquals(4, new File(downloads, "cats").list().length);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void packNameLeadingOutsideDownloadsWritesNothing() throws Exception {
        File downloads = downloads();
        StickerPackListActivity activity = Robolectric.buildActivity(StickerPackListActivity.class).setup().get();
        // No server is started here, so nothing can be fetched; the test only checks that no
        // folder appears beside Downloads.
        OnlineStickerPack outside = new OnlineStickerPack("../outside", Collections.singletonList(new OnlineStickerPack.Images("outside/0.png")));
        // getView with null convertView and parent builds a row outside any list, so its button
        // can be clicked directly.
        new ListAdapterData(activity, Collections.singletonList(outside)).getView(0, null, null).findViewById(R.id.dwn_img).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The path resolves to a folder next to Downloads, so its absence shows that nothing was
        // created there.
        assertFalse(new File(downloads, "../outside").exists());
    }
}

/*
 * Checks the path from the online list to the details screen. A served pack of three images is
 * listed, its row is tapped, and the intent that tap starts is used to build the details activity.
 * The grid must show one cell per image, with URIs built from BASE_URL, the pack folder and the
 * file name. The Add button must stay hidden because nothing was placed in Downloads.
 */
package com.ixbedex.wastickerapp.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbedex.wastickerapp.R;
import com.ixbedex.wastickerapp.fragment.OnlineStickerFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static com.ixbedex.wastickerapp.TestPacks.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnlineStickerPackDetailsActivityTest {

    @Test
    public void rowTapOpensGridOfEveryStickerOfThePack() throws Exception {
        File served = Files.createTempDirectory("packs").toFile();
        pack(served, "cats", 3);
        downloads();
        HttpServer server = serve(served);
        try {
            StickerPackListActivity activity = Robolectric.buildActivity(StickerPackListActivity.class).setup().get();
            pageList(activity, OnlineStickerFragment.class).getChildAt(0).performClick();
            // Robolectric only records the started activity, so the intent is taken from the
            // shadow and launched by hand.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            OnlineStickerPackDetailsActivity details = Robolectric.buildActivity(OnlineStickerPackDetailsActivity.class, intent).setup().get();

            assertEquals("cats", details.getTitle().toString());
            RecyclerView grid = details.findViewById(R.id.sticker_grid);
            // The adapter is set after the first layout, so the test waits for three cells instead
            // of checking at once.
            waitFor(() -> grid.getChildCount() == 3);
            assertEquals(3, grid.getAdapter().getItemCount());
            for (int i = 0; i < 3; i++) {
                String controller = ((com.facebook.drawee.view.SimpleDraweeView) grid.getChildAt(i)).getController().toString();
                // The trailing comma anchors the match, so cats/1.png cannot be satisfied by
                // cats/10.png.
                assertTrue(controller.contains("uri=" + OnlineStickerFragment.BASE_URL + "cats/" + i + ".png,"));
            }
            // Not downloaded, so nothing to add.
            assertEquals(View.GONE, details.findViewById(R.id.add_button).getVisibility());
        } finally {
            server.stop(0);
        }
    }
}

/*
 * Tests the launcher. The first test checks that the pager has two pages, opens on the online one,
 * and that the two labels switch pages. The second checks that each online row shows the pack
 * name, sticker count, previews and a button. The button's label depends on whether the pack is
 * already in Downloads. The server is stopped in finally, so a failed assertion does not leave it
 * running.
 */
package com.ixbedex.wastickerapp.activity;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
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

@RunWith(RobolectricTestRunner.class)
public class StickerPackListActivityTest {

    @Test
    public void opensOnOnlinePageAndLabelsSwitchPages() {
        StickerPackListActivity activity = Robolectric.buildActivity(StickerPackListActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Two pages: online at 0 and downloaded at 1.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());

        activity.findViewById(R.id.downloaded_tab).performClick();
        assertEquals(1, pager.getCurrentItem());
        activity.findViewById(R.id.online_tab).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void onlinePageShowsNameCountPreviewsAndButtonOfEachPack() throws Exception {
        File served = Files.createTempDirectory("packs").toFile();
        pack(served, "cats", 6);
        pack(served, "dogs", 2);
        // Only dogs is also put in Downloads, so its button should read View while cats reads
        // Download.
        pack(downloads(), "dogs", 2);
        HttpServer server = serve(served);
        try {
            ListView list = pageList(Robolectric.buildActivity(StickerPackListActivity.class).setup().get(), OnlineStickerFragment.class);

            LinearLayout cats = (LinearLayout) list.getChildAt(0);
            assertEquals("cats", ((TextView) cats.findViewById(R.id.package_name)).getText().toString());
            assertEquals("6 Stickers", ((TextView) cats.findViewById(R.id.count)).getText().toString());
            LinearLayout previews = cats.findViewById(R.id.imgList);
            // cats has six images but its row shows four previews, while dogs with two shows both,
            // so the row caps previews at four.
            assertEquals(4, previews.getChildCount());
            SimpleDraweeView first = previews.getChildAt(0).findViewById(R.id.img_show);
            // The first preview points at cats/0.png on the server, the pack's first image.
            assertTrue(first.getController().toString().contains("uri=" + OnlineStickerFragment.BASE_URL + "cats/0.png,"));
            assertEquals("Download", ((Button) cats.findViewById(R.id.dwn_img)).getText().toString());

            LinearLayout dogs = (LinearLayout) list.getChildAt(1);
            assertEquals("2 Stickers", ((TextView) dogs.findViewById(R.id.count)).getText().toString());
            assertEquals(2, ((LinearLayout) dogs.findViewById(R.id.imgList)).getChildCount());
            assertEquals("View", ((Button) dogs.findViewById(R.id.dwn_img)).getText().toString());
        } finally {
            server.stop(0);
        }
    }

}

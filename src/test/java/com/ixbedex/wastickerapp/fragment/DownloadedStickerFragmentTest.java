package com.ixbedex.wastickerapp.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.ixbedex.wastickerapp.R;
import com.ixbedex.wastickerapp.StickerPackLoader;
import com.ixbedex.wastickerapp.activity.OnlineStickerPackDetailsActivity;
import com.ixbedex.wastickerapp.activity.StickerPackListActivity;
import com.ixbedex.wastickerapp.model.OnlineStickerPack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.ixbedex.wastickerapp.TestPacks.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadedStickerFragmentTest {

    @Test
    public void listsFoldersHoldingStickersWithCountsAfreshEachTimeShown() throws Exception {
        File downloads = downloads();
        pack(downloads, "cats", 2);
        pack(downloads, "dogs", 3);
        new File(downloads, "empty").mkdirs();
        Files.write(new File(downloads, "notes.txt").toPath(), "not a sticker".getBytes());
        Files.copy(PNG.toPath(), new File(downloads, "loose.png").toPath());
        StickerPackListActivity activity = Robolectric.buildActivity(StickerPackListActivity.class).setup().get();

        activity.findViewById(R.id.downloaded_tab).performClick();
        assertEquals(Arrays.asList("Download\n1 Stickers", "cats\n2 Stickers", "dogs\n3 Stickers"), rows(activity));
        activity.findViewById(R.id.online_tab).performClick();
        pack(downloads, "eels", 1);
        activity.findViewById(R.id.downloaded_tab).performClick();
        assertEquals(Arrays.asList("Download\n1 Stickers", "cats\n2 Stickers", "dogs\n3 Stickers", "eels\n1 Stickers"), rows(activity));
    }

    @Test
    public void rowTapAndDetailsAddButtonHandTheMessengerAnIdTheProviderResolves() throws Exception {
        pack(downloads(), "cats", 2);
        StickerPackListActivity activity = Robolectric.buildActivity(StickerPackListActivity.class).setup().get();
        activity.findViewById(R.id.downloaded_tab).performClick();
        ListView list = pageList(activity, DownloadedStickerFragment.class);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertAddsCats(shadowOf(activity).getNextStartedActivity());

        OnlineStickerPack cats = new OnlineStickerPack("cats", Collections.singletonList(new OnlineStickerPack.Images("cats/0.png")));
        OnlineStickerPackDetailsActivity details = Robolectric.buildActivity(OnlineStickerPackDetailsActivity.class,
                new Intent(activity, OnlineStickerPackDetailsActivity.class).putExtra("packInfo", cats)).setup().get();
        assertEquals(View.VISIBLE, details.findViewById(R.id.add_button).getVisibility());
        details.findViewById(R.id.add_button).performClick();
        assertAddsCats(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void mistypedPackFolderYieldsNoPack() throws Exception {
        pack(downloads(), "cats", 2);
        assertTrue(StickerPackLoader.fetchStickerPacksPersonalDir(RuntimeEnvironment.getApplication(), "cast").isEmpty());
    }

    private static void assertAddsCats(Intent intent) {
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", intent.getAction());
        assertEquals("cats", intent.getStringExtra("sticker_pack_name"));
        String authority = intent.getStringExtra("sticker_pack_authority");
        assertEquals("com.ixbedex.wastickerapp.provider", authority);
        String id = intent.getStringExtra("sticker_pack_id");
        try (Cursor metadata = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse("content://" + authority + "/metadata/" + id), null, null, null, null)) {
            assertTrue(metadata.moveToFirst());
            assertEquals(id, metadata.getString(0));
            assertEquals("cats", metadata.getString(1));
        }
    }

    private static List<String> rows(StickerPackListActivity activity) throws InterruptedException {
        ListView list = pageList(activity, DownloadedStickerFragment.class);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i).toString());
        }
        Collections.sort(rows);
        return rows;
    }
}

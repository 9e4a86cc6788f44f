/*
 * Hosts the two pages in a ViewPager and wires the two tab labels to set its current page. It also
 * holds two static helpers that the pages use. One returns the downloaded list kept on
 * StickerContentProvider, and the other sends the enable-pack intent for a given pack. Fresco is
 * initialized once per process, before the layout is set.
 */
package com.ixbedex.wastickerapp.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixbedex.wastickerapp.R;
import com.ixbedex.wastickerapp.adapter.ViewPagerAdapter;
import com.ixbedex.wastickerapp.model.StickerContentProvider;
import com.ixbedex.wastickerapp.model.StickerPack;

import java.util.ArrayList;

/**
 * The launcher. Page 0 lists the sticker server's packs and page 1 the downloaded packs; the
 * "Online" and "Downloaded" labels above the pager switch between them.
 */
public class StickerPackListActivity extends FragmentActivity {
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco must be ready before the first SimpleDraweeView inflates.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(this);
        }
        setContentView(R.layout.activity_sticker_pack_list);
        viewPager = findViewById(R.id.view_pager);
        // 2 is the page count the pager reports through getCount().
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), 2, ""));
        findViewById(R.id.online_tab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(0);
            }
        });
        findViewById(R.id.downloaded_tab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1);
            }
        });
    }

    /**
     * The downloaded packs as the downloaded page last listed them, or null before it has.
     */
    public static ArrayList<StickerPack> getstaticStickerPackList() {
        // The list is a static field on StickerContentProvider, so the provider and the downloaded
        // page's click handler see whatever showStickerPacks stored last.
        return StickerContentProvider.stickerPackList;
    }

    /**
     * Asks the messenger to add the pack. It then reads the pack back through
     * StickerContentProvider, which resolves the identifier to the pack's folder.
     */
    public static void addStickerPackToMessenger(Activity activity, StickerPack stickerPack) {
        Intent intent = new Intent();
        // The identifier sent here is the one the messenger later puts in its metadata/<id> and
        // stickers/<id> queries.
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", stickerPack.identifier);
        intent.putExtra("sticker_pack_authority", "com.ixbedex.wastickerapp.provider");
        intent.putExtra("sticker_pack_name", stickerPack.name);
        // If no app handles the action, startActivity throws ActivityNotFoundException, which is
        // caught and shown as a toast.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "The messenger app is not installed", Toast.LENGTH_LONG).show();
        }
    }
}

/*
 * Builds the details screen from the OnlineStickerPack carried in the intent, so the intent must
 * carry it under "packInfo". The pack's name gives the title. The grid's adapter is created only
 * once the first layout gives a width. The Add button is shown only when the pack's folder in
 * Downloads reads back as at least one sticker pack.
 */
package com.ixbedex.wastickerapp.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import com.ixbedex.wastickerapp.BottomFadingRecyclerView;
import com.ixbedex.wastickerapp.R;
import com.ixbedex.wastickerapp.StickerPackLoader;
import com.ixbedex.wastickerapp.adapter.OnlineStickerPreviewAdapter;
import com.ixbedex.wastickerapp.model.OnlineStickerPack;
import com.ixbedex.wastickerapp.model.StickerPack;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows every sticker of the online pack passed as the "packInfo" extra in a grid. When the pack
 * is downloaded into Downloads/<pack name>, an Add button hands it to the messenger.
 */
public class OnlineStickerPackDetailsActivity extends FragmentActivity {
    /**
     * This is the grid's column count; each cell is the grid width divided by it.
     */
    private static final int COLUMN_COUNT = 4;
    OnlineStickerPack stickerPack;
    BottomFadingRecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_sticker_pack_details);
        stickerPack = (OnlineStickerPack) getIntent().getSerializableExtra("packInfo");
        setTitle(stickerPack.getPack_name());

        recyclerView = findViewById(R.id.sticker_grid);
        recyclerView.setLayoutManager(new GridLayoutManager(this, COLUMN_COUNT));
        // The cell size comes from the grid's width, which is known once it is laid out. For
        // example, a 1080 px wide grid gives cells of 270 px with 27 px of padding.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A layout pass with zero width gives no cell size yet, so the listener stays
                // registered and waits for the next pass.
                if (recyclerView.getWidth() == 0) {
                    return;
                }
                // The listener is removed before the adapter is made, so later layout passes don't
                // each build a new adapter.
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int cellSize = recyclerView.getWidth() / COLUMN_COUNT;
                // The padding is a tenth of the cell, by integer division, so a 275 px cell gets
                // 27 px.
                recyclerView.setAdapter(new OnlineStickerPreviewAdapter(getLayoutInflater(), R.drawable.sticker_placeholder, cellSize, cellSize / 10, stickerPack));
            }
        });

        // Only a pack whose folder holds stickers can be added.
        File packDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), stickerPack.getPack_name());
        // The folder is looked up by the pack name exactly as it came from the server's list.
        if (packDir.exists()) {
            // The button uses only the first pack of the result.
            final ArrayList<StickerPack> stickerPacks = StickerPackLoader.fetchStickerPacksPersonalDir(this, stickerPack.getPack_name());
            if (!stickerPacks.isEmpty()) {
                Button addButton = findViewById(R.id.add_button);
                addButton.setVisibility(View.VISIBLE);
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // stickerPacks is read when the button is pressed, not when the screen
                        // opens; it is final so the listener can hold it.
                        StickerPackListActivity.addStickerPackToMessenger(OnlineStickerPackDetailsActivity.this, stickerPacks.get(0));
                    }
                });
            }
        }
    }
}

/*
 * Lists the packs found in Downloads and sends the tapped one to the messenger. showStickerPacks
 * rereads the folder on every resume and whenever the page becomes visible. It stores the result
 * in the static StickerContentProvider.stickerPackList and builds one text row per pack. The click
 * handler indexes that same static list by row position, so rows and packs line up because both
 * come from one read.
 */
package com.ixbedex.wastickerapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ixbedex.wastickerapp.R;
import com.ixbedex.wastickerapp.StickerPackLoader;
import com.ixbedex.wastickerapp.activity.StickerPackListActivity;
import com.ixbedex.wastickerapp.model.StickerContentProvider;
import com.ixbedex.wastickerapp.model.StickerPack;

import java.util.ArrayList;

/**
 * Page 1: the packs in Downloads, each with its sticker count. A tap on a row adds that pack to
 * the messenger.
 */
public class DownloadedStickerFragment extends Fragment {
    ListView listView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker_list, container, false);
        listView = view.findViewById(R.id.sticker_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row n is pack n because showStickerPacks replaces the static list and the
                // adapter together.
                StickerPackListActivity.addStickerPackToMessenger(getActivity(), StickerPackListActivity.getstaticStickerPackList().get(position));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showStickerPacks();
    }

    /**
     * The pager calls this when the page is shown, so packs downloaded meanwhile appear.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isResumed keeps this from running before onCreateView has set listView; onResume covers
        // the first showing.
        if (isVisibleToUser && isResumed()) {
            showStickerPacks();
        }
    }

    private void showStickerPacks() {
        // isFirst is static: without this the Downloads folder itself is listed only on the first
        // read.
        StickerPackLoader.isFirst = true;
        // Storing the result in the static field makes it the list that both the provider and the
        // click handler use.
        StickerContentProvider.stickerPackList = StickerPackLoader.fetchStickerPacksPersonal(getContext());
        ArrayList<String> rows = new ArrayList<>();
        for (StickerPack stickerPack : StickerContentProvider.stickerPackList) {
            // A row is the name, a line break, then the count; a pack of 3 stickers shows its name
            // over "3 Stickers".
            rows.add(stickerPack.name + "\n" + stickerPack.getStickers().size() + " Stickers");
        }
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
    }
}

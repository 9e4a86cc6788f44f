/*
 * Fetches the pack list from BASE_URL on a background task each time the view is created, and
 * shows it with ListAdapterData. doInBackground reads the whole response into memory, parses it as
 * a JSON array and builds one OnlineStickerPack per element. onPostExecute then sets the adapter
 * on the main thread. BASE_URL is static and not final, so any change to it must happen before the
 * view is created.
 */
package com.ixbedex.wastickerapp.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ixbedex.wastickerapp.R;
import com.ixbedex.wastickerapp.adapter.ListAdapterData;
import com.ixbedex.wastickerapp.model.OnlineStickerPack;
import com.ixbedex.wastickerapp.model.StickerContentProvider;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Page 0: the sticker server's packs, listed with ListAdapterData.
 */
public class OnlineStickerFragment extends Fragment {
    /**
     * The sticker server's address. The pack list is read from BASE_URL itself, and each image of
     * a pack lies at BASE_URL + its path.
     */
    public static String BASE_URL = "http://localhost:8080/";
    ListView listView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker_list, container, false);
        listView = view.findViewById(R.id.sticker_list);
        // The task starts with the view, so each new view fetches the list again.
        new LoadPacksTask().execute(BASE_URL);
        return view;
    }

    /**
     * Reads the pack list, a JSON array of {"pack_name": ..., "images": [{"image": ...}]}.
     */
    private class LoadPacksTask extends AsyncTask<String, String, List<OnlineStickerPack>> {
        @Override
        protected List<OnlineStickerPack> doInBackground(String... params) {
            List<OnlineStickerPack> stickerPacks = new ArrayList<>();
            // A server that can't be reached, or a list that can't be read, leaves the packs read
            // so far.
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
                InputStream input = connection.getInputStream();
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                // The whole body is buffered first because JSONArray parses from the complete
                // text.
                StickerContentProvider.copyStream(input, buffer);
                input.close();

                // The bytes are decoded as UTF-8; a body that is not a JSON array throws here, and
                // the empty list is returned.
                JSONArray packs = new JSONArray(buffer.toString("UTF-8"));
                for (int i = 0; i < packs.length(); i++) {
                    JSONObject pack = packs.getJSONObject(i);
                    // getJSONArray and getString throw when a key is missing, so one bad pack ends
                    // the loop. If pack 2 of 3 has no "images", only pack 1 is listed.
                    JSONArray images = pack.getJSONArray("images");
                    List<OnlineStickerPack.Images> imageList = new ArrayList<>();
                    for (int j = 0; j < images.length(); j++) {
                        // Each image path is kept as given, relative to BASE_URL.
                        imageList.add(new OnlineStickerPack.Images(images.getJSONObject(j).getString("image")));
                    }
                    stickerPacks.add(new OnlineStickerPack(pack.getString("pack_name"), imageList));
                }
            } catch (Exception e) {
            }
            return stickerPacks;
        }

        @Override
        protected void onPostExecute(List<OnlineStickerPack> stickerPacks) {
            super.onPostExecute(stickerPacks);
            // The page may have been closed while the list loaded.
            if (getActivity() == null) {
                return;
            }
            // An empty list still sets an adapter, so the page shows no rows rather than staying
            // without one.
            listView.setAdapter(new ListAdapterData(getActivity(), stickerPacks));
        }
    }
}

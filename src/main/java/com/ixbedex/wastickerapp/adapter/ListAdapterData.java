/*
 * Builds one list row per online sticker pack, with the pack name, the sticker count, up to four
 * preview images and a button that either downloads the pack or opens its details screen. Each
 * pack is stored in a folder named after it under the public Downloads directory. The button reads
 * "View" when that folder exists and holds files, otherwise "Download". A download runs in
 * DownloadTask, which saves every image of the pack into that folder behind a progress dialog and
 * relabels the button when it finishes. The downloadButton and previewUrl fields are overwritten
 * by every getView call and then read by the click handler and the task.
 */
package com.ixbedex.wastickerapp.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ixbedex.wastickerapp.R;
import com.ixbedex.wastickerapp.activity.OnlineStickerPackDetailsActivity;
import com.ixbedex.wastickerapp.fragment.OnlineStickerFragment;
import com.ixbedex.wastickerapp.model.OnlineStickerPack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class ListAdapterData extends BaseAdapter {
    List<OnlineStickerPack> stickerPacks;
    Activity context;
    String previewUrl;
    Button downloadButton;

    /**
     * Keeps a reference to the caller's list, so getCount and each row read the list as it is at
     * call time.
     */
    public ListAdapterData(Activity context, List<OnlineStickerPack> stickerPacks) {

        this.context = context;
        this.stickerPacks = stickerPacks;
    }

    @Override
    public int getCount() {
        return stickerPacks.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the boxed index rather than the pack, so callers must look packs up in
        // stickerPacks themselves.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A fresh row is inflated on every call and the recycled view is ignored, so each row
        // starts with an empty image strip and the previews added below never pile onto older
        // ones.
        final View itemView = LayoutInflater.from(context).inflate(R.layout.activity_main_item, parent, false);
        TextView packName = itemView.findViewById(R.id.package_name);
        TextView count = itemView.findViewById(R.id.count);
        LinearLayout imageList = itemView.findViewById(R.id.imgList);
        downloadButton = itemView.findViewById(R.id.dwn_img);
        packName.setText(stickerPacks.get(position).getPack_name());
        count.setText(stickerPacks.get(position).getImages().size() + " " + "Stickers");
        int previewCount = 0;
        // Caps the preview at four: a pack of 7 images shows 4, and a pack of 3 shows 3.
        if (stickerPacks.get(position).getImages().size() <= 4) {
            previewCount = stickerPacks.get(position).getImages().size();
        } else {
            previewCount = 4;
        }

        // Show a preview of at most four stickers
        for (int i = 0; i < previewCount; i++) {
            // Leaves previewUrl holding the last preview URL built, which the click handler later
            // passes to the task as params[0].
            previewUrl = OnlineStickerFragment.BASE_URL + stickerPacks.get(position).getImages().get(i).getImage();
            View v = context.getLayoutInflater().inflate(R.layout.show_img, null);
            SimpleDraweeView imageView = v.findViewById(R.id.img_show);
            // GIF URLs get a controller with autoplay so the animation runs; every other URL is
            // loaded as a still image.
            if (previewUrl.contains(".gif")) {
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(ImageRequest.fromUri(previewUrl))
                        .setAutoPlayAnimations(true)
                        .build();
                imageView.setController(controller);
            } else {
                imageView.setImageURI(previewUrl);
            }
            imageList.addView(v);
        }

        // Asks for storage write permission each time a row is built while it is not yet granted.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
        }

        // The label depends only on whether Downloads/<pack name> exists with at least one file in
        // it.
        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + stickerPacks.get(position).getPack_name();
        downloadButton.setText("Download");
        File myDir = new File(root);
        if (myDir.exists()) {
            if (myDir.listFiles().length != 0) {
                downloadButton.setText("View");
            }
        }
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the permission a tap only asks for it; the user has to tap again once it
                // is granted.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
                } else {
                    String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + stickerPacks.get(position).getPack_name();
                    File myDir = new File(root);
                    if (myDir.exists()) {
                        // An existing folder opens the details screen when the button reads "View"
                        // or the folder is non-empty; the download branch runs only when the
                        // folder does not exist.
                        if (downloadButton.getText().toString().equals("View") || myDir.listFiles().length != 0) {
                            context.startActivity(new Intent(context, OnlineStickerPackDetailsActivity.class)
                                    .putExtra("packInfo", stickerPacks.get(position)));
                        }
                    } else {
                        // Points the shared field back at this row's button, since later getView
                        // calls may have moved it, so onPostExecute relabels the row that was
                        // tapped.
                        downloadButton = itemView.findViewById(R.id.dwn_img);
                        new DownloadTask().execute(previewUrl, String.valueOf(position));
                    }
                }
            }
        });

        // Tapping anywhere else on the row opens the details screen whether or not the pack has
        // been downloaded; the pack travels as the "packInfo" extra.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, OnlineStickerPackDetailsActivity.class)
                        .putExtra("packInfo", stickerPacks.get(position)));
            }
        });
        return itemView;
    }

    /**
     * Compares canonical paths, which resolves "..", and requires the base plus a separator as
     * prefix, so the base itself is rejected. Example: base /sdcard/Download and a pack named
     * "../Pictures" give /sdcard/Pictures, which is outside; /sdcard/Download2 is also rejected,
     * because the prefix is /sdcard/Download/.
     */
    private static boolean isInside(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.startsWith(basePath + File.separator);
    }

    /**
     * onPreExecute, onProgressUpdate and onPostExecute run on the UI thread and doInBackground
     * runs on a worker; root is set in the background and read afterwards in onPostExecute.
     */
    private class DownloadTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        String root;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable horizontal bar from 0 to 100 keeps the user on this screen until
            // onPostExecute dismisses it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setMax(100);
            progressDialog.show();
        }

        // params[1] holds the position of the sticker pack to download
        @Override
        protected String doInBackground(String... params) {
            // Any exception ends the loop early and removes the folder with what it saved, so the
            // button stays "Download" and the next tap downloads the pack again.
            try {
                File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                root = downloads.toString() + "/" + stickerPacks.get(Integer.parseInt(params[1])).getPack_name();
                File myDir = new File(root);
                // A pack name that resolves outside Downloads stops the task before any folder or
                // file is created.
                if (!isInside(downloads, myDir)) {
                    return null;
                }
                if (!myDir.exists()) {
                    myDir.mkdirs();
                }
                File nomedia = new File(myDir, ".nomedia");
                // An empty .nomedia file tells the media scanner to skip the folder, so the
                // stickers stay out of gallery apps.
                nomedia.createNewFile();
                for (int i = 0; i < stickerPacks.get(Integer.parseInt(params[1])).getImages().size(); i++) {
                    String imageUrl = OnlineStickerFragment.BASE_URL + stickerPacks.get(Integer.parseInt(params[1])).getImages().get(i).getImage();
                    // The file name is the text after the last slash, so ".../stickers/a.webp" is
                    // saved as "a.webp".
                    String imageName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
                    // Skips any image whose name would place the file outside the pack folder and
                    // carries on with the rest.
                    if (!isInside(myDir, new File(myDir, imageName))) {
                        continue;
                    }
                    // The bar restarts at 0 for each image, so it shows the progress of the
                    // current file and not of the whole pack.
                    progressDialog.setProgress(0);
                    URL url = new URL(imageUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    int fileLength = connection.getContentLength();

                    OutputStream output = new FileOutputStream(myDir + "/" + imageName);

                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        output.write(data, 0, count);
                        // Percent of the current file: 512 of 2048 bytes gives 512*100/2048 = 25.
                        publishProgress(String.valueOf((int) (total * 100 / fileLength)));
                    }

                    output.flush();
                    output.close();
                    input.close();
                }
            } catch (Exception e) {
                // listFiles returns null when root is missing or is not a directory, so there is
                // nothing to clear; a directory's delete succeeds only once its children are gone.
                File[] saved = root == null ? null : new File(root).listFiles();
                if (saved != null) {
                    for (File file : saved) {
                        file.delete();
                    }
                    new File(root).delete();
                }
            }
            return null;
        }

        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // Turns the published percent string back into an int for the bar.
            progressDialog.setProgress(Integer.valueOf(progress[0]));
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            File myDir = new File(root);
            if (myDir.exists()) {
                // Relabels the button only when the folder survived with files, so a failed
                // download leaves it at "Download".
                if (myDir.listFiles().length != 0) {
                    downloadButton.setText("View");
                }
            }
        }
    }
}

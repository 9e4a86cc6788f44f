/*
 * Shows every sticker of one online pack as square grid cells of the given size and padding. Each
 * cell loads its image from BASE_URL plus the sticker's path through Fresco, and GIFs play
 * automatically. cellLimit is fixed at 0, so the grid never truncates the pack.
 */
package com.ixbedex.wastickerapp.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ixbedex.wastickerapp.R;
import com.ixbedex.wastickerapp.StickerPreviewViewHolder;
import com.ixbedex.wastickerapp.fragment.OnlineStickerFragment;
import com.ixbedex.wastickerapp.model.OnlineStickerPack;

public class OnlineStickerPreviewAdapter extends RecyclerView.Adapter<StickerPreviewViewHolder> {

    private final int cellLimit;
    private final int cellSize;
    private final int cellPadding;
    private final int errorResource;
    private final LayoutInflater layoutInflater;
    @NonNull
    private OnlineStickerPack stickerPack;


    public OnlineStickerPreviewAdapter(@NonNull LayoutInflater layoutInflater, @DrawableRes int errorResource, int cellSize, int cellPadding, @NonNull  OnlineStickerPack stickerPack) {
        this.cellSize = cellSize;
        this.cellPadding = cellPadding;
        // A limit of 0 switches off the cap in getItemCount.
        this.cellLimit = 0 ;
        this.layoutInflater = layoutInflater;
        this.errorResource = errorResource;
        this.stickerPack = stickerPack;
    }

    @NonNull
    @Override
    public StickerPreviewViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View stickerImageView = layoutInflater.inflate(R.layout.sticker_image, viewGroup, false);
        StickerPreviewViewHolder stickerPreviewHolder = new StickerPreviewViewHolder(stickerImageView);
        // Sets width and height to the same cellSize, so every cell is square whatever the layout
        // file says.
        ViewGroup.LayoutParams layoutParams = stickerPreviewHolder.stickerPreviewView.getLayoutParams();
        layoutParams.height = cellSize;
        layoutParams.width = cellSize;
        stickerPreviewHolder.stickerPreviewView.setLayoutParams(layoutParams);
        stickerPreviewHolder.stickerPreviewView.setPadding(cellPadding, cellPadding, cellPadding, cellPadding);
        return stickerPreviewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull StickerPreviewViewHolder stickerPreviewViewHolder, int position) {
        // Holders are reused, so the cell is reset to the error drawable before the new sticker's
        // URL is assigned.
        stickerPreviewViewHolder.stickerPreviewView.setImageResource(errorResource);
         // Index position must exist in the pack's image list, which holds as long as getItemCount
         // returned that list's size.
         String url = OnlineStickerFragment.BASE_URL + stickerPack.getImages().get(position).getImage();
        // Like the list rows, any URL containing ".gif" gets an autoplaying controller and all
        // others load as still images.
        if (url.contains(".gif")){
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
            .setImageRequest(ImageRequest.fromUri(url))
                    .setAutoPlayAnimations(true)
                    .build();
            stickerPreviewViewHolder.stickerPreviewView.setController(controller);

        }else {
        stickerPreviewViewHolder.stickerPreviewView.setImageURI(Uri.parse(url));
        }
    }

    @Override
    public int getItemCount() {
        int stickerCount = stickerPack.getImages().size();
        // A positive limit caps the count: 30 stickers with a limit of 12 show 12; with the
        // constructor's 0, all 30 show.
        if (cellLimit > 0) {
            return Math.min(stickerCount, cellLimit);
        }
        return stickerCount;
    }
}

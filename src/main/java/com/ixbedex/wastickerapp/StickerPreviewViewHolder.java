/*
 * Keeps the SimpleDraweeView found under R.id.sticker_preview in a list row. It is looked up once
 * when the holder is built, for reuse on each bind.
 */
package com.ixbedex.wastickerapp;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

public class StickerPreviewViewHolder extends RecyclerView.ViewHolder {
    public SimpleDraweeView stickerPreviewView;

    public StickerPreviewViewHolder(View view) {
        super(view);
        stickerPreviewView = view.findViewById(R.id.sticker_preview);
    }
}

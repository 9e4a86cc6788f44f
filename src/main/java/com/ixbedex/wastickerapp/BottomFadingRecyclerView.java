/*
 * A RecyclerView that reports zero strength for its top fading edge, so only the bottom edge can
 * fade; the constructors pass straight to the parent.
 */
package com.ixbedex.wastickerapp;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class BottomFadingRecyclerView extends RecyclerView {

    public BottomFadingRecyclerView(Context context) {
        super(context);
    }

    public BottomFadingRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomFadingRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returning 0 suppresses the top fade at every scroll position; the bottom strength still
     * comes from RecyclerView's own calculation.
     */
    @Override
    protected float getTopFadingEdgeStrength() {
        return 0;
    }
}

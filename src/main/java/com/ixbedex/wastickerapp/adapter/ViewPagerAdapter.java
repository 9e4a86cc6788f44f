/*
 * Supplies the pages of a two-tab pager: online sticker packs at position 0 and downloaded packs
 * at position 1.
 */
package com.ixbedex.wastickerapp.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixbedex.wastickerapp.fragment.DownloadedStickerFragment;
import com.ixbedex.wastickerapp.fragment.OnlineStickerFragment;

public class ViewPagerAdapter extends FragmentPagerAdapter{

    FragmentManager fragmentManager;
    int count;
    String click;
    public ViewPagerAdapter(@NonNull FragmentManager fm, int count, String click) {
        super(fm);
        this.fragmentManager = fm;
        this.count = count;
        this.click = click;
    }

    @Override
    public int getCount() {
        // The count comes from the caller and should be at most 2, since only positions 0 and 1
        // produce a fragment.
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment per call; FragmentPagerAdapter calls this only when no fragment
        // exists for the position.
        switch(position){
            case 0:
                return new OnlineStickerFragment();
            case 1:
                return new DownloadedStickerFragment();
        }
        return null;
    }
}

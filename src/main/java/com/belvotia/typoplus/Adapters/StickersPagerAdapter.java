/*
 * Supplies one StickerPageFragment per sticker pack of the TypoConstraints singleton.
 * FragmentStatePagerAdapter keeps only saved state for pages that leave the screen, so getItem can
 * run again for the same position and builds a fresh fragment from the pack at that index each
 * time.
 */
package com.belvotia.typoplus.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belvotia.typoplus.Fragments.TabFragments.StickerPageFragment;
import com.belvotia.typoplus.Utils.TypoConstraints;

/**
 * One StickerPageFragment per sticker pack of TypoConstraints, in list order.
 */
public class StickersPagerAdapter extends FragmentStatePagerAdapter {

    public StickersPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        StickerPageFragment fragment = new StickerPageFragment();
        fragment.setStickerPack(TypoConstraints.getInstance().getStickerPackAt(position));
        return fragment;
    }

    @Override
    public int getCount() {
        // The count is read from the singleton's pack list on every call rather than stored.
        return TypoConstraints.getInstance().getStickerPackList().size();
    }
}

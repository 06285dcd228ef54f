/*
 * Defines the callbacks an edit host receives from its fragments and list adapters: picked
 * colours, opacity, stickers, filters and patterns, the confirmed design, and requests to change
 * the video preview, the floating button and sticker touch handling. In this code FiltersAdapter
 * calls onFilterSelected and PatternsAdapter calls onPatternSelected, each on a tap, while shapes
 * go through ShapeCallback instead.
 */
package com.belvotia.typoplus.Interfaces;

import com.belvotia.typoplus.MultiTouchView.Img;

import java.util.ArrayList;

/**
 * Callbacks from the edit fragments and adapters to the activity that hosts them.
 */
public interface TypoEditListener {

    /**
     * The adjusted photo has been written back over the cached file.
     */
    void onImageAdjusted();

    /**
     * The designed text and shape images are confirmed and become the mask.
     */
    void onDesignConfirm(ArrayList<Img> images);

    void playSelectedSound();

    /**
     * rgb is the picked colour; position is the x of the cursor on the colour bar.
     */
    void onBackgroundColorSelected(int rgb, int position);

    /**
     * alpha is the picked opacity; position is the x of the cursor on the alpha bar.
     */
    void onAlphaSelected(int alpha, int position);

    /**
     * drawableRes is the drawable resource id of the picked sticker.
     */
    void onStickerSelected(int drawableRes);

    /**
     * position indexes the filter list of TypoConstraints.
     */
    void onFilterSelected(int position);

    /**
     * res is the pattern's drawable resource id; position is its index in the pattern list.
     */
    void onPatternSelected(int res, int position);

    void setIvStickersMultitouchDisabled(boolean disabled);

    void setFabVisible(boolean visible);

    /**
     * true pauses the video preview, false starts it again.
     */
    void pauseVideo(boolean pause);
}

/*
 * Immutable holder of one drawable resource id, set once by the constructor and only read after
 * that through its getter.
 */
package com.belvotia.typoplus.Model;

/**
 * Shape image of a preset, cut out of the mask.
 */
public class CropPattern {

    private int imageResId;

    public CropPattern(int imageResId) {
        this.imageResId = imageResId;
    }

    /**
     * Drawable resource id of the shape.
     */
    public int getImageResId() {
        return imageResId;
    }
}

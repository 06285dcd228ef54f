/*
 * Pairs a color id with a list of CropPattern items. The list reference is stored as given and not
 * copied, so later changes the caller makes to that list show up through getCropPatterns.
 */
package com.belvotia.typoplus.Model;

import java.util.List;

public class Preset {

    private int colorResId;
    private List<CropPattern> cropPatterns;

    public Preset(int colorResId, List<CropPattern> cropPatterns) {
        this.colorResId = colorResId;
        this.cropPatterns = cropPatterns;
    }

    public List<CropPattern> getCropPatterns() {
        return cropPatterns;
    }

    public void setCropPatterns(List<CropPattern> cropPatterns) {
        this.cropPatterns = cropPatterns;
    }

    public int getColorResId() {
        return colorResId;
    }

    public void setColorResId(int colorResId) {
        this.colorResId = colorResId;
    }
}

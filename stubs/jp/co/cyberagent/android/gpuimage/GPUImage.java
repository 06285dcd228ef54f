// Stand-in for android-gpuimage's GPUImage: the real library renders through OpenGL ES; this
// build keeps the image and filter and applies the filter on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * An image together with the filter to apply to it.
 */
public class GPUImage {

    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();

    /**
     * The library's public constructor takes a Context; here only this package can construct one.
     */
    GPUImage() {
    }

    void setImage(Bitmap image) {
        this.image = image;
    }

    void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /**
     * Returns a new mutable ARGB_8888 bitmap of the image with the current filter applied; the
     * caller owns it and may draw on it and recycle it. Returns null when no image is set.
     */
    public Bitmap getBitmapWithFilterApplied() {
        return image == null ? null : filter.apply(image);
    }
}

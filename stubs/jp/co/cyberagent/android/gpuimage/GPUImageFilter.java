// Stand-in for android-gpuimage's GPUImageFilter: the real library filters with OpenGL ES
// shaders; this build filters pixel arrays on the CPU, which also works under Robolectric.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * A per-pixel image filter. This base filter leaves the pixels as they are.
 */
public class GPUImageFilter {

    public GPUImageFilter() {
    }

    /**
     * Returns a new mutable ARGB_8888 bitmap holding the source with this filter applied. The
     * source is left unchanged.
     */
    Bitmap apply(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            source.getPixels(row, 0, width, 0, y, width, 1);
            filterPixels(row);
            result.setPixels(row, 0, width, 0, y, width, 1);
        }
        return result;
    }

    /** Filters the given ARGB colours in place. */
    void filterPixels(int[] pixels) {
    }
}

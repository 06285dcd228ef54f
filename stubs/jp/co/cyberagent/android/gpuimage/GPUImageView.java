// Stand-in for android-gpuimage's GPUImageView: the real view renders through a GLSurfaceView;
// this one is an ImageView showing the bitmap filtered on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows an image with the current filter applied (the identity filter until one is set).
 */
public class GPUImageView extends ImageView {

    private final GPUImage gpuImage = new GPUImage();
    private Bitmap shown;

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the image to show, filtered by the current filter. */
    public void setImage(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
        refresh();
    }

    /** Sets the filter and shows the image through it, if an image is set. */
    public void setFilter(GPUImageFilter filter) {
        gpuImage.setFilter(filter);
        refresh();
    }

    /** Returns the image and filter shown by this view. */
    public GPUImage getGPUImage() {
        return gpuImage;
    }

    /** Shows a freshly filtered copy of the image and recycles the copy shown before. */
    private void refresh() {
        Bitmap old = shown;
        shown = null;
        setImageBitmap(null);
        if (old != null) {
            old.recycle();
        }
        shown = gpuImage.getBitmapWithFilterApplied();
        setImageBitmap(shown);
    }
}

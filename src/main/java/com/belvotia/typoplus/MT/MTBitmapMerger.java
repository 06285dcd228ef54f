/*
 * Paints one bitmap over another, in place, scaled with bitmap filtering.
 */
package com.belvotia.typoplus.MT;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class MTBitmapMerger
{
    /**
     * Draws overlay over base, into base itself, stretched to base's size. base must be mutable.
     * Example: a 720 px square overlay on a 1080 px square base covers the whole base at 1.5x.
     */
    public static void combineBitmaps(Bitmap base, Bitmap overlay)
    {
        Canvas canvas = new Canvas(base);
        // FILTER_BITMAP_FLAG smooths the overlay while it is being stretched.
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // A null source rectangle takes the whole overlay, and the aspect ratio is not kept. For
        // example, a 720x360 overlay on a 1080x1080 base is stretched 1.5 times across and 3 times
        // down.
        canvas.drawBitmap(overlay, null, new Rect(0, 0, base.getWidth(), base.getHeight()), paint);
    }
}

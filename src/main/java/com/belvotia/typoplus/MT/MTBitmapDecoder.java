/*
 * Both public methods first decode a reduced copy through decodeSampled, then use
 * createScaledBitmap with filtering to reach the size they need. A null from decoding ends either
 * method early with null.
 */
package com.belvotia.typoplus.MT;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files down to about the size they are shown at, so a large photo is never loaded
 * whole. Each method returns null when the file cannot be decoded.
 */
public class MTBitmapDecoder
{
    /**
     * Scales the image, keeping its shape, so that it just covers width x height: the side that
     * fits first matches and the other one is longer. Example: 4000x3000 for 1080x1080 gives
     * 1440x1080.
     */
    public static Bitmap decodeAndScaleBitmap(String path, int width, int height)
    {
        Bitmap sampled = decodeSampled(path, width, height, 1);
        if (sampled == null)
        {
            return null;
        }
        // Taking the larger of the two ratios keeps both sides at least the target size. For
        // 4000x3000 to 1080x1080, sampling by 2 gives 2000x1500, and the larger of 0.54 and 0.72
        // is 0.72, which gives 1440x1080.
        float scale = Math.max(width / (float) sampled.getWidth(), height / (float) sampled.getHeight());
        int scaledWidth = Math.round(sampled.getWidth() * scale);
        int scaledHeight = Math.round(sampled.getHeight() * scale);
        return Bitmap.createScaledBitmap(sampled, scaledWidth, scaledHeight, true);
    }

    /**
     * Cuts the centre of the image to the shape of width x height, then scales that to exactly
     * width x height. minSampleSize is the smallest inSampleSize used, so each side is decoded at
     * most 1/minSampleSize of its full length even when the full size would be needed to cover the
     * target. Example: a 2000x1500 capture for 1080x1080 with 2 decodes 1000x750, keeps the
     * middle 750x750 and scales it up to 1080x1080.
     */
    public static Bitmap decodeCropAndScaleBitmap(String path, int width, int height, int minSampleSize)
    {
        Bitmap sampled = decodeSampled(path, width, height, minSampleSize);
        if (sampled == null)
        {
            return null;
        }
        int cropWidth = sampled.getWidth();
        // The crop first keeps the full width and derives the height from the target's aspect. If
        // that is taller than the image, it keeps the full height instead. For 1000x750 to
        // 1080x1080, cropHeight 1000 exceeds 750, so the crop becomes 750x750.
        int cropHeight = Math.round(cropWidth * height / (float) width);
        if (cropHeight > sampled.getHeight())
        {
            cropHeight = sampled.getHeight();
            cropWidth = Math.round(cropHeight * width / (float) height);
        }
        // The offsets centre the crop. In the 1000x750 example they are (1000 - 750) / 2 = 125
        // across and 0 down.
        Bitmap cropped = Bitmap.createBitmap(sampled,
                (sampled.getWidth() - cropWidth) / 2,
                (sampled.getHeight() - cropHeight) / 2,
                cropWidth, cropHeight);
        return Bitmap.createScaledBitmap(cropped, width, height, true);
    }

    /**
     * Reads only the bounds first, then decodes with the largest power of two, not below
     * minSampleSize, that still leaves the image covering width x height.
     */
    private static Bitmap decodeSampled(String path, int width, int height, int minSampleSize)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth and
        // outHeight. For a file that cannot be decoded, the second decodeFile returns null, which
        // the public methods pass on.
        BitmapFactory.decodeFile(path, options);

        int sampleSize = 1;
        // The sample size doubles only while halving once more would still cover both target
        // sides. For 4000x3000 to 1080x1080 it stops at 2, because 4000 / 4 = 1000 is below 1080.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height)
        {
            sampleSize *= 2;
        }
        // minSampleSize can push the size past what covering needs. For 2000x1500 to 1080x1080 the
        // loop stays at 1, and a minimum of 2 raises it to 2, giving a 1000x750 decode.
        options.inSampleSize = Math.max(sampleSize, minSampleSize);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}

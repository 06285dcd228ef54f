/*
 * Crops by touch: setContainerSize fixes the measured size and setImageBitmap loads an image, and
 * each of them refits the image, so they may be called in either order. Touch events add moves and
 * zooms to one Matrix kept in a field. keepCovered then clamps that matrix so the image never
 * exposes the container's background, and the result is applied with setImageMatrix.
 */
package com.belvotia.typoplus.MT;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Crop view of a fixed container size. The image always covers the container; one finger moves
 * it and two fingers zoom it, so the view's drawing cache holds the chosen crop.
 */
public class MTEditableImageView extends AppCompatImageView
{
    /**
     * The matrix is kept between events, so each move or zoom step builds on the last one.
     */
    private final Matrix imageMatrix = new Matrix();
    /**
     * A reused buffer for getValues, so no array is allocated on each move.
     */
    private final float[] matrixValues = new float[9];

    /**
     * Both stay 0 until setContainerSize is called. onMeasure then falls back to normal measuring.
     */
    private int containerWidth;
    private int containerHeight;

    /**
     * Scale at which the image just covers the container. Zooming out stops there.
     */
    private float coverScale;

    // Midpoint and finger distance of the previous touch event, and how many fingers it had
    private float lastX, lastY, lastSpan;
    /**
     * Compared with the current finger count to decide whether a move may be applied.
     */
    private int lastCount;

    public MTEditableImageView(Context context)
    {
        super(context);
        // With the MATRIX scale type the view draws with the matrix given to setImageMatrix. Other
        // scale types replace it with their own transform.
        setScaleType(ScaleType.MATRIX);
    }

    public MTEditableImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * The view measures itself to this size, and a set image is fitted to cover it.
     */
    public void setContainerSize(int width, int height)
    {
        containerWidth = width;
        containerHeight = height;
        // requestLayout makes onMeasure run again with the new size.
        requestLayout();
        // Without an image, fitImage returns at once and the fit waits for setImageBitmap.
        fitImage();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (containerWidth > 0 && containerHeight > 0)
        {
            setMeasuredDimension(containerWidth, containerHeight);
        }
        else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Each new image starts centred at the scale that just covers the container.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap)
    {
        super.setImageBitmap(bitmap);
        fitImage();
    }

    private void fitImage()
    {
        Drawable drawable = getDrawable();
        if (drawable == null)
        {
            return;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Example: a 1440x1080 image in a 1080 square gets scale 1 and is moved 180 px left.
        coverScale = Math.max(containerWidth / (float) width, containerHeight / (float) height);
        imageMatrix.setScale(coverScale, coverScale);
        imageMatrix.postTranslate((containerWidth - width * coverScale) / 2,
                (containerHeight - height * coverScale) / 2);
        setImageMatrix(imageMatrix);
    }

    /**
     * Moves the image by the change of the fingers' midpoint and, with two fingers, zooms it about
     * that midpoint by the change of their distance. When the number of fingers changes, the
     * event only becomes the new reference, so the image does not jump.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Without an image there is nothing to move.
        if (getDrawable() == null)
        {
            return false;
        }
        int action = event.getActionMasked();
        // The finger being lifted is still part of its own POINTER_UP event, so it is left out.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        // This is the number of fingers still down. For example, two fingers with one lifting
        // gives a pointer count of 2 and a skip at its index, so count is 1.
        int count = event.getPointerCount() - (skip >= 0 ? 1 : 0);

        float[] xs = new float[2];
        float[] ys = new float[2];
        int used = 0;
        // At most the first two remaining fingers are used, so a third finger does not change the
        // midpoint or the distance.
        for (int i = 0; i < event.getPointerCount() && used < 2; i++)
        {
            if (i != skip)
            {
                xs[used] = event.getX(i);
                ys[used] = event.getY(i);
                used++;
            }
        }
        float x = used > 1 ? (xs[0] + xs[1]) / 2 : xs[0];
        float y = used > 1 ? (ys[0] + ys[1]) / 2 : ys[0];
        // With one finger the distance is 0, which later turns off zooming.
        float span = used > 1 ? (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]) : 0;

        // Only a move with an unchanged finger count changes the image. Down, pointer down and
        // pointer up only reset the reference, so when a second finger lands the midpoint changes
        // without the image jumping.
        if (action == MotionEvent.ACTION_MOVE && count == lastCount)
        {
            imageMatrix.postTranslate(x - lastX, y - lastY);
            // lastSpan is 0 after a one-finger event, which avoids dividing by it. For example,
            // fingers moving from 200 px apart to 300 px apart zoom by 1.5 about their midpoint.
            if (used > 1 && lastSpan > 0)
            {
                float factor = span / lastSpan;
                imageMatrix.postScale(factor, factor, x, y);
            }
            // The clamp runs after every step, so the image cannot end a step zoomed below the
            // cover scale or uncovering an edge.
            keepCovered(x, y);
            setImageMatrix(imageMatrix);
        }

        lastX = x;
        lastY = y;
        lastSpan = span;
        lastCount = count;
        // Returning true for the down event keeps the later move and up events of the gesture
        // coming to this view.
        return true;
    }

    /**
     * Scales back up to coverScale about (px, py) and moves the image back so that no edge of it
     * lies inside the container.
     */
    private void keepCovered(float px, float py)
    {
        imageMatrix.getValues(matrixValues);
        // Only MSCALE_X is checked, because every scale here is the same on both axes.
        float scale = matrixValues[Matrix.MSCALE_X];
        if (scale < coverScale)
        {
            // For example, coverScale 1 and a pinch down to 0.8 post a scale of 1.25 about the
            // pinch point, bringing it back to 1.
            imageMatrix.postScale(coverScale / scale, coverScale / scale, px, py);
            imageMatrix.getValues(matrixValues);
        }
        Drawable drawable = getDrawable();
        float imageWidth = drawable.getIntrinsicWidth() * matrixValues[Matrix.MSCALE_X];
        float imageHeight = drawable.getIntrinsicHeight() * matrixValues[Matrix.MSCALE_Y];
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];
        // The left edge may go from 0 to containerWidth - imageWidth, which is 0 or less.
        float fixedX = Math.min(0, Math.max(containerWidth - imageWidth, transX));
        float fixedY = Math.min(0, Math.max(containerHeight - imageHeight, transY));
        // Example with imageWidth 1440 and containerWidth 1080: the allowed range is -360 to 0, so
        // transX 50 becomes 0 and -400 becomes -360. The difference is posted, moving the image
        // back by 50 or forward by 40.
        imageMatrix.postTranslate(fixedX - transX, fixedY - transY);
    }
}

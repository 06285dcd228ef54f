/*
 * Implements a multi-touch canvas that holds text, image and shape layers in one list, where list
 * order is paint order and the last entry is on top. Each frame is drawn into an offscreen bitmap:
 * it is cleared, filled with the background colour, masked with a tiled pattern, then the layers
 * are drawn over it, and the bitmap is copied to the screen. Touches go to the
 * MultiTouchController, which calls back into this view to hit-test, select and move layers. The
 * offscreen bitmap exists only after the first onSizeChanged.
 */
package com.belvotia.typoplus.MultiTouchView;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belvotia.typoplus.Cache.TypoCache;
import com.belvotia.typoplus.Utils.TypoConstraints;

import java.util.ArrayList;

public class PhotoSortrView extends View implements MultiTouchController.MultiTouchObjectCanvas<Img> {

    // All the images
    private ArrayList<Img> mImages = new ArrayList<>();

    // Used by the Multi-Touch controller.
    // Two points of finger down are passed to it, and it processes them
    // in terms of "logical" gesture,  e.g. one-finger panning, two-finger pinch zooming,
    // and so on.
    private MultiTouchController<Img> multiTouchController = new MultiTouchController<Img>(this);

    // Point info passed to and from the multi-touch controller.
    private MultiTouchController.PointInfo currTouchPoint = new MultiTouchController.PointInfo();

    /**
     * Receives the latest touch point on every redraw and when a touch hits no layer.
     */
    private OnImgTouchListener onImgTouchListener;

    // Show debug info (multitouch circles, etc.)
    private boolean mShowDebugInfo = false;

    // Configure behavior of View.
    private int mUIMode = 1;
    /**
     * Offscreen surface for each frame, sized to the view; onDraw paints into it through
     * offscreenCanvas and then copies it to the screen.
     */
    private Bitmap bitmap;
    /**
     * Drawable resource id of the background pattern; 0 means no pattern is drawn.
     */
    private int selectedPattern;
    private Canvas offscreenCanvas;
    /**
     * Background fill colour; only its RGB is used, since mergeColorAlpha swaps in selectedAlpha.
     * A value of 0 skips the fill.
     */
    private int selectedBackgroundColor;
    private int selectedAlpha;
    /**
     * When true, the current layer is drawn with the highlight flag that Img.draw receives.
     */
    private boolean selectNextImg;

    private Img currentImg;
    // Drawing info
    private Paint mLinePaintTouchPointCircle = new Paint();

    /**
     * When set, onTouchEvent consumes every event without passing it to the controller.
     */
    private boolean multiTouchDisabled = false;

    public PhotoSortrView(Context context) {
        this(context, null);
    }

    public PhotoSortrView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);

    }

    public PhotoSortrView(Context context, AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);
    }

    public void setMultiTouchDisabled(boolean multiTouchDisabled) {
        this.multiTouchDisabled = multiTouchDisabled;
    }

    public boolean isMultiTouchDisabled() {
        return multiTouchDisabled;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Returns the live list, so changes by the caller also change what is drawn and hit-tested.
     */
    public ArrayList<Img> getmImages() {
        return mImages;
    }

    /**
     * Replaces the list as is; its images are not loaded here, so call loadImages before they are
     * drawn.
     */
    public void setmImages(ArrayList<Img> mImages) {
        this.mImages = mImages;
    }

    /**
     * Appends a layer so it is drawn on top, makes it the current layer, and loads it with the
     * context's resources before the repaint.
     */
    public void addTextImage(Context context, String text) {

        Resources res = context.getResources();
        // image type 1: text
        mImages.add(new Img(text, res, 1));
        int last = mImages.size() - 1;
        currentImg = mImages.get(last);
        mImages.get(last).load(res);
        invalidate();
    }

    public void addShapeImage(Context context, int shapeResId, boolean isPreset) {
        Resources res = context.getResources();
        // image type 3: shape
        mImages.add(new Img(shapeResId, res, 3, isPreset));
        int last = mImages.size() - 1;
        currentImg = mImages.get(last);
        mImages.get(last).load(res);
        invalidate();
    }

    public void addImage(Context context, int imgRes) {

        Resources res = context.getResources();
        // image type 2: image
        mImages.add(new Img(imgRes, res, 2));
        int last = mImages.size() - 1;
        currentImg = mImages.get(last);
        mImages.get(last).load(res);
        invalidate();
    }

    /**
     * Loads every layer's resources, for example after setmImages or after unloadImages.
     */
    public void loadImages(Context context) {
        Resources res = context.getResources();
        int mCount = mImages.size();
        for (int i = 0; i < mCount; i++) {
            Img img = mImages.get(i);
            img.load(res);
        }
    }

    public void unloadImages() {
        int mCount = mImages.size();
        for (int i = 0; i < mCount; i++) {
            Img img = mImages.get(i);
            img.unload();
        }
    }

    // Called once we know our view size

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // offscreenCanvas and bitmap are created only here, and onDraw draws into them, so a draw
        // before the first size change has no canvas. createBitmap rejects a width or height of 0.
        bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        // A new bitmap starts fully transparent, so the first frame has no leftover pixels.
        bitmap.eraseColor(Color.TRANSPARENT);
        offscreenCanvas = new Canvas(bitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Clears the whole offscreen bitmap first; without this, layers from earlier frames would
        // stay where they were.
        offscreenCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        if (selectedBackgroundColor != 0) {
            offscreenCanvas.drawColor(mergeColorAlpha());
        }
        // The pattern runs after the fill because its SRC_IN mode keeps pattern pixels only where
        // the canvas already has alpha.
        if (selectedPattern != 0) {
            drawPattern();
        }

        int mCount = mImages.size();

        for (int i = 0; i < mCount; i++) {
            Img img = mImages.get(i);
            // Paints in list order, so later entries cover earlier ones; only the current layer
            // gets the highlight, and only while selectNextImg is true.
            img.draw(offscreenCanvas, getContext(), (img == currentImg && selectNextImg));
        }
        if (onImgTouchListener != null) {
            onImgTouchListener.onImgTouch(currTouchPoint);
        }

        if (mShowDebugInfo) {
            drawMultitouchDebugMarks(offscreenCanvas);

        }
        // The view's canvas gets only this single finished bitmap.
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    /**
     * Decodes the pattern each time it is called and scales it evenly by the larger of the height
     * and width ratios, so one tile covers the canvas. Example: canvas 1080x1920 and pattern
     * 540x540 give ratios 3.56 and 2.0, so the scale is 3.56 and the tile is about 1920x1920.
     */
    private void drawPattern() {
        Shader.TileMode tileModeX = Shader.TileMode.REPEAT;
        Shader.TileMode tileModeY = Shader.TileMode.REPEAT;

        Bitmap patternBitmap = BitmapFactory.decodeResource(getResources(), selectedPattern);

        Rect r = new Rect(0, 0, offscreenCanvas.getWidth(), offscreenCanvas.getHeight());
        Paint paint = new Paint();
        paint.setAntiAlias(false);
        paint.setShader(new BitmapShader(patternBitmap, tileModeX, tileModeY));
        Matrix matrix = new Matrix();
        float heightScale = (float) offscreenCanvas.getHeight() / (float) patternBitmap.getHeight();
        float widthScale = (float) offscreenCanvas.getWidth() / (float) patternBitmap.getWidth();
        float scale = (heightScale > widthScale) ? heightScale : widthScale;
        matrix.postScale(scale, scale);
        // With SRC_IN the result alpha is the pattern alpha times the canvas alpha, so the pattern
        // shows where the background fill left alpha and not where the canvas is still clear.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        paint.getShader().setLocalMatrix(matrix);
        offscreenCanvas.drawRect(r, paint);
    }

    /**
     * Keeps the background's RGB and replaces its alpha with selectedAlpha, for example colour
     * 0xFF336699 with alpha 128 gives 0x80336699.
     */
    public int mergeColorAlpha() {

        return Color.argb(selectedAlpha, Color.red(selectedBackgroundColor), Color.green(selectedBackgroundColor), Color.blue(selectedBackgroundColor));
    }

    // Switch UI mode
    public void trackballClicked() {
        // Cycles 1, 2, 0, 1; bit 1 picks uniform or separate X/Y scaling, and bit 0 sets the flag
        // passed with the angle in getPositionAndScale.
        mUIMode = (mUIMode + 1) % 3;
        invalidate();
    }

    /**
     * Draws at most two touch points as circles of radius 50 plus 80 times the pressure (pressure
     * 0.5 gives 90), and joins them with a line when there are two.
     */
    private void drawMultitouchDebugMarks(Canvas canvas) {
        if (currTouchPoint.isDown()) {
            float[] xs = currTouchPoint.getXs();
            float[] ys = currTouchPoint.getYs();
            float[] pressures = currTouchPoint.getPressures();
            int numPoints = Math.min(currTouchPoint.getNumTouchPoints(), 2);
            for (int i = 0; i < numPoints; i++)
                canvas
                        .drawCircle(xs[i], ys[i], 50 + pressures[i] * 80, mLinePaintTouchPointCircle);
            if (numPoints == 2)
                canvas.drawLine(xs[0], ys[0], xs[1], ys[1], mLinePaintTouchPointCircle);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true still claims the gesture for this view, so the events are swallowed
        // instead of handled elsewhere.
        if (multiTouchDisabled) {
            return true;
        }
        return multiTouchController.onTouchEvent(event);
    }

    //
    // MultiTouchObjectCanvas implementation
    //

    @Override
    public Img getDraggableObjectAtPoint(MultiTouchController.PointInfo touchPoint) {
        float x = touchPoint.getX(), y = touchPoint.getY();
        int n = mImages.size();
        // Scans from the end of the list so the topmost layer under the finger wins; null means
        // the touch hit no layer.
        for (int i = n - 1; i >= 0; i--) {
            Img img = mImages.get(i);
            if (img.containsPoint(x, y)) {
                return mImages.get(i);
            }
        }

        return null;
    }

    @Override
    public void selectObject(Img img, MultiTouchController.PointInfo touchPoint) {
        currTouchPoint.set(touchPoint);
        if (img != null) {
            // Move image to the top of the stack when selected
            this.currentImg = img;
            // Removing and then appending keeps one entry per layer while moving it to the end of
            // the paint order.
            mImages.remove(img);
            mImages.add(img);
        } else {
            // Called with img == null when touch-down event occurs without
            // hitting an image, or when all touches are raised.
            if (onImgTouchListener != null) {
                onImgTouchListener.onImgTouch(currTouchPoint);
            }
        }
        invalidate();
    }

    /**
     * Reports the layer's state to the controller: with UI mode bit 1 clear it offers one uniform
     * scale, the mean of scaleX and scaleY; with bit 1 set it offers separate X and Y scales; bit
     * 0 sets the flag sent with the angle.
     */
    @Override
    public void getPositionAndScale(Img img, MultiTouchController.PositionAndScale objPosAndScaleOut) {
        objPosAndScaleOut.set(img.getCenterX(), img.getCenterY(),
                (mUIMode & 2) == 0,
                (img.getScaleX() + img.getScaleY()) / 2, (mUIMode & 2) != 0,
                img.getScaleX(), img.getScaleY(),
                (mUIMode & 1) != 0,
                img.getAngle());
    }

    @Override
    public boolean setPositionAndScale(Img img, MultiTouchController.PositionAndScale newImgPosAndScale,
                                       MultiTouchController.PointInfo touchPoint) {
        currTouchPoint.set(touchPoint);
        // Img.setPos decides whether the new position and scale are accepted for this UI mode; the
        // view repaints only if it accepts them, and the result goes back to the controller.
        boolean ok = img.setPos(newImgPosAndScale, mUIMode);
        if (ok)
            invalidate();
        return ok;
    }

    //
    // Methods
    //

    // Change Font Of Current Image
    public void changeCurrentImgFont() {
        // Only text layers (type 1) change font; the index moves to the next font and goes back to
        // the first after the last one.
        if (currentImg != null) {
            if (currentImg.getImgType() == 1) {
                currentImg.setFontIndex(
                        TypoConstraints.getInstance().getNextFontIndex(
                                currentImg.getFontIndex()), getContext());
                invalidate();
            }
        }

    }

    public void setOnImgTouchListener(
            OnImgTouchListener onImgTouchListener) {
        this.onImgTouchListener = onImgTouchListener;
    }

    /**
     * Frees the current layer's resources and removes it from the list, leaving no current layer
     * until another is selected or added.
     */
    public void removeCurrentImg() {
        if (currentImg != null) {
            currentImg.unload();
            mImages.remove(currentImg);
            currentImg = null;
        }
    }

    public void setSelectedBackgroundColor(int selectedBackgroundColor) {
        this.selectedBackgroundColor = selectedBackgroundColor;
        invalidate();
    }


    public void setSelectedAlpha(int selectedAlpha) {
        this.selectedAlpha = selectedAlpha;
        invalidate();
    }

    /**
     * Choosing a pattern also reloads the cached background colour and sets alpha to 255, which
     * gives the SRC_IN pattern a fully opaque area to show through.
     */
    public void setSelectedPattern(int selectedPattern) {
        this.selectedPattern = selectedPattern;
        selectedBackgroundColor = TypoCache.getInstance().getBackgroundSelected();

        selectedAlpha = 255;
    }

    /**
     * Restores the background colour and alpha from TypoCache.
     */
    public void setDefaultValues() {
        selectedBackgroundColor = TypoCache.getInstance().getBackgroundSelected();
        selectedAlpha = TypoCache.getInstance().getAlphaSelected();
    }

    /**
     * Rotates the list: the bottom layer (index 0) moves to the top and becomes current. For
     * example [A,B,C] becomes [B,C,A] with A current, and the next call selects B, so repeated
     * calls visit every layer.
     */
    public void selectNextImg() {
        if (mImages != null && mImages.size() > 0) {
            currentImg = mImages.get(0);
            mImages.remove(currentImg);
            mImages.add(currentImg);
            invalidate();


        }
    }

    public void setSelectNextImg(boolean selectNextImg) {
        this.selectNextImg = selectNextImg;
        invalidate();
    }
}

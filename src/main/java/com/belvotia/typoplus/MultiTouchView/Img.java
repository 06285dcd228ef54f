/*
 * One movable item on an editing canvas. It is either text cut out of the canvas (type 1), a
 * bitmap erased from the canvas (type 3), or a drawable painted normally. load measures the
 * content and places it. setPos accepts or rejects each centre, scale and angle from
 * MultiTouchController and rebuilds the unrotated box and its rotated corners. contains hit-tests
 * against those corners, and draw renders the item rotated about its centre, adding a border when
 * it is selected. load must run before draw or contains, because both read state that it sets.
 */
package com.belvotia.typoplus.MultiTouchView;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import com.belvotia.typoplus.MT.MTScreenMetrics;
import com.belvotia.typoplus.R;
import com.belvotia.typoplus.Utils.TypoConstraints;

import java.util.ArrayList;

public class Img
{
   /**
    * These limits apply only to non-text items.
    */
   private static final float MIN_SCALE = 0.1f;
   private static final float MAX_SCALE = 2f;
   /**
    * The number of pixels of the item that must stay inside each display edge. It is also the
    * inset used when text is sized to the display.
    */
   private static final float SCREEN_MARGIN = 100f;

   /**
    * Text is measured at this size, and the size is then scaled linearly to the wanted width or
    * height.
    */
   private static final float DEFAULT_TEXT_SIZE = 48f;

   private String text;
   private int resId;

   private Drawable drawable;
   private Paint paint;
   private RectF borderRect;

   // Content width and height
   private int width, height;

   // Whether the position still has to be initialized
   private boolean firstLoad = true;

   // These are set when setPos succeeds
   private float centerX, centerY;
   private float scaleX, scaleY;
   private float angle;

   // Unrotated bounds, set by setPos
   private float minX, maxX;
   private float minY, maxY;

   // Rotated corners of the bounds, set by setPos
   private ArrayList<PointF> points;
   /**
    * getMetrics sets both values from the activity width, so the area treated as the display is a
    * square of that width.
    */
   private int displayWidth, displayHeight;

   /**
    * Read only for type 3, where it makes load fit the drawable to 90% of the display.
    */
   private boolean isPreset;
   // 1 is text, 3 is a shape cut out of the canvas, anything else a plain drawable
   private int imgType;

   private int fontIndex;

   public Img(int resId, Resources res, int img_type)
   {
      this.resId = resId;
      this.imgType = img_type;
      paint = new Paint();
      borderRect = new RectF();
      getMetrics(res);
   }

   public Img(int resId, Resources res, int img_type, boolean isPreset)
   {
      this.isPreset = isPreset;
      this.resId = resId;
      this.imgType = img_type;
      paint = new Paint();
      borderRect = new RectF();
      getMetrics(res);
   }

   public Img(String text, Resources res, int img_type)
   {
      this.text = text;
      this.imgType = img_type;
      paint = new Paint();
      borderRect = new RectF();
      getMetrics(res);
   }

   private void getMetrics(Resources res)
   {
      displayHeight = MTScreenMetrics.getActivityWidth(res);
      displayWidth = MTScreenMetrics.getActivityWidth(res);
   }

   public void load(Resources res)
   {
      // Refreshed on each load, so the sizes below use the current activity width.
      getMetrics(res);
      Paint textPaint = new Paint();
      if (imgType == 1)
      {
         Rect bounds = new Rect();
         textPaint.setTypeface(Typeface.createFromAsset(res.getAssets(), TypoConstraints.getInstance().getFontAt(fontIndex)));
         // The text is fitted to a square of displayWidth minus 100: first by width, then by
         // height if it overflows. width and height become the glyph bounds at that size.
         setTextSizeForWidthAndHeight(textPaint,displayWidth-SCREEN_MARGIN,displayWidth-SCREEN_MARGIN, text);
         textPaint.getTextBounds(text, 0, text.length(), bounds);
         width = bounds.width();
         height = bounds.height();
      }
      else if(imgType == 3)
      {
         drawable = res.getDrawable(resId);
         if (isPreset)
         {
            int originalWidth = drawable.getIntrinsicWidth();
            int originalHeight = drawable.getIntrinsicHeight();

            // The drawable is fitted by the smaller of the two axis scales and then shrunk to 90%.
            // Example: 500 by 250 on a 1080 display gives scales 2.16 and 4.32, so the scale is
            // 2.16, the width 972 and the height 486.
            float widthScale = displayWidth / (float)originalWidth;
            float heightScale = displayHeight / (float)originalHeight;

            float scale = widthScale < heightScale ? widthScale : heightScale;

            width = (int)(originalWidth * scale * 0.9f);
            height = (int)(originalHeight * scale * 0.9f);
         }
         else
         {
            width = drawable.getIntrinsicWidth();
            height = drawable.getIntrinsicHeight();
         }
      }
      else
      {
         drawable = res.getDrawable(resId);
         width = drawable.getIntrinsicWidth();
         height = drawable.getIntrinsicHeight();
      }

      float cx, cy, sx, sy, a;

      // The first load centres the item at scale 1 with no rotation. Later loads reuse the last
      // accepted pose, so reloading does not move the item.
      if (firstLoad)
      {
         cx = displayWidth/2;
         cy = displayHeight/2;
         sx = sy = 1f;
         a = 0f;
         firstLoad = false;
      }
      else
      {
         cx = centerX; cy = centerY;
         sx = scaleX; sy = scaleY;
         a = angle;
      }

      // The result is ignored here; if the pose is rejected, the previous bounds stay in place.
      setPos(cx, cy, sx, sy, a);
   }

   public void unload()
   {
      drawable = null;
   }

   /**
    * The values become the new absolute centre and scale; they are not added to the current ones.
    * When the bit with value 2 is set in touchPointCount, the x and y scales are taken separately;
    * otherwise the uniform scale is used for both.
    */
   public boolean setPos(MultiTouchController.PositionAndScale newImgPosAndScale, int touchPointCount)
   {
      float newCenterX = newImgPosAndScale.getXOff();
      float newCenterY = newImgPosAndScale.getYOff();
      float diffScaleX, diffScaleY;
      if ((touchPointCount & 2) != 0)
      {
         diffScaleX = newImgPosAndScale.getScaleX();
         diffScaleY = newImgPosAndScale.getScaleY();
      }
      else
      {
         diffScaleX = newImgPosAndScale.getScale();
         diffScaleY = newImgPosAndScale.getScale();
      }
      float newAngle = newImgPosAndScale.getAngle();

      return setPos(newCenterX, newCenterY, diffScaleX, diffScaleY, newAngle);
   }

   private boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle)
   {
      // An out-of-range scale collapses to a uniform clamp. Example: scales of 2.5 and 1 become 2
      // and 2, while 1.8 and 0.5 are kept as given.
      if(imgType!=1)
      {
         if(scaleX > MAX_SCALE || scaleY > MAX_SCALE)
         {
            scaleX = scaleY = MAX_SCALE;
         }
         else if (scaleX < MIN_SCALE || scaleY < MIN_SCALE)
         {
            scaleX = scaleY = MIN_SCALE;
         }
      }

      // width / 2 is integer division done before scaling, so a width of 101 at scale 2 gives a
      // half width of 100.
      float halfWidth = (width / 2) * scaleX;
      float halfHeight = (height / 2) * scaleY;

      float newMinX = centerX - halfWidth;
      float newMinY = centerY - halfHeight;
      float newMaxX = halfWidth + centerX;
      float newMaxY = halfHeight + centerY;

      // Reject positions that would move the content off screen
      if (newMinX > displayWidth - SCREEN_MARGIN
            || newMaxX < SCREEN_MARGIN
            || newMinY > displayHeight - SCREEN_MARGIN
            || newMaxY < SCREEN_MARGIN)
      {
         // A rejected pose changes no field. With a 1080 display, a box whose left edge lies past
         // 980, or whose right edge lies before 100, is refused.
         return false;
      }

      // These fields are stored before the corners are built, because setRotatedPoints reads
      // centerX, centerY and angle from them.
      this.centerX = centerX;
      this.centerY = centerY;
      this.scaleX = scaleX;
      this.scaleY = scaleY;
      this.angle = angle;

      minX = newMinX;
      minY = newMinY;
      maxX = newMaxX;
      maxY = newMaxY;

      // The corners are added in order around the box, not across it, so each pair of neighbouring
      // points forms an edge for contains.
      points = new ArrayList<PointF>();
      setRotatedPoints(minX, minY);
      setRotatedPoints(maxX, minY);
      setRotatedPoints(maxX, maxY);
      setRotatedPoints(minX, maxY);

      return true;
   }

   /**
    * Rotates one corner about the centre by angle, in radians, and appends it to points.
    */
   private void setRotatedPoints(float x, float y)
   {
      x -= centerX;
      y -= centerY;

      points.add(
            new PointF(
                  (float)(centerX + x * Math.cos(angle) - y * Math.sin(angle)),
                  (float)(centerY + x * Math.sin(angle) + y * Math.cos(angle))
            )
      );
   }

   public boolean containsPoint(float x, float y)
   {
      return contains(new PointF(x, y));
   }

   // Point-in-polygon test over the rotated corners
   public boolean contains(PointF point)
   {
      // Casts a ray from the point toward positive x and flips isIn at each edge it crosses; an
      // odd count means the point is inside.
      boolean isIn = false;

      int i;
      int j = points.size() - 1;
      for (i = 0; i < points.size(); i++)
      {
         // a != b exactly when one corner is above the point and the other is not.
         boolean a = points.get(i).y > point.y;
         boolean b = points.get(j).y > point.y;

         if (a != b)
         {
            // This is reached only when the two corner y values differ, so the division is never
            // by zero. The right side is the x where the edge crosses the point's height.
            if (point.x < (points.get(j).x - points.get(i).x) * (point.y - points.get(i).y) / (points.get(j).y - points.get(i).y) + points.get(i).x)
            {
               isIn = !isIn;
            }
         }
         j = i;
      }

      return isIn;
   }

   /**
    * Example: text 200 pixels wide at size 48, with 980 wanted, gets size 48 * 980 / 200 = 235.2.
    */
   public static void setTextSizeForWidth(Paint paint, float desiredWidth, String text)
   {
      paint.setTextSize(DEFAULT_TEXT_SIZE);
      Rect bounds = new Rect();
      paint.getTextBounds(text, 0, text.length(), bounds);
      paint.setTextSize(desiredWidth * DEFAULT_TEXT_SIZE / bounds.width());
   }

   /**
    * If the text is taller than allowed after the width fit, it is refitted by height, which gives
    * a smaller size. The result therefore fits both limits.
    */
   private void setTextSizeForWidthAndHeight(Paint paint, float desiredWidth, float desiredHeight, String text)
   {
      setTextSizeForWidth(paint, desiredWidth, text);
      Rect bounds = new Rect();
      paint.getTextBounds(text, 0, text.length(), bounds);
      if(bounds.height() > desiredHeight)
      {
         paint.setTextSize(DEFAULT_TEXT_SIZE);
         bounds = new Rect();
         paint.getTextBounds(text, 0, text.length(), bounds);
         paint.setTextSize(desiredHeight * DEFAULT_TEXT_SIZE / bounds.height());
      }
   }

   public void draw(Canvas canvas, Context context, boolean selected)
   {
      // The canvas turns about the box midpoint by angle converted from radians to degrees.
      // restore at the end undoes the turn.
      canvas.save();
      float midX = (maxX + minX) / 2;
      float midY = (maxY + minY) / 2;

      canvas.translate(midX, midY);
      canvas.rotate(angle * 180 / (float) Math.PI);
      canvas.translate(-midX, -midY);
      if(imgType == 1)
      {
         // Transparent paint with SRC_OUT clears the destination under the glyphs, cutting the
         // text out. The size is refitted to the box width on every draw, so scaling resizes the
         // text. The baseline sits at maxY.
         paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
         paint.setColor(Color.TRANSPARENT);
         paint.setStyle(Paint.Style.FILL);
         paint.setTypeface(Typeface.createFromAsset(context.getAssets(),TypoConstraints.getInstance().getFontAt(fontIndex)));
         paint.setAntiAlias(true);
         setTextSizeForWidth(paint, maxX - minX, text);
         canvas.drawText(text, minX, maxY, paint);

         Rect bounds = new Rect();
         paint.getTextBounds(text, 0, text.length(), bounds);

         if (selected)
         {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            paint.setColor(ContextCompat.getColor(context, R.color.pink_typo));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics()));
            // This border follows the measured glyph bounds up from the baseline, padded by 15
            // pixels, rather than the box.
            borderRect.set(minX - 15, maxY - bounds.height() - 15, minX + bounds.width() + 15, maxY + 15);
            canvas.drawRoundRect(borderRect, 0, 0, paint);
         }
      }
      else if(imgType == 3)
      {
         // DST_OUT erases the destination where the bitmap is opaque. setAlpha(255) restores full
         // paint alpha, so the bitmap's own alpha controls the erasing. The drawable must be a
         // BitmapDrawable.
         paint.setColor(Color.TRANSPARENT);
         paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
         paint.setAlpha(255);
         paint.setAntiAlias(true);

         Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();

         canvas.drawBitmap(bitmap, null, new RectF(minX, minY, maxX, maxY), paint);

         if (selected)
         {
            // Normal blending is restored on the shared paint, so the border is painted rather
            // than erased.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            paint.setColor(ContextCompat.getColor(context, R.color.pink_typo));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics()));
            borderRect.set(minX-15, minY-15,maxX+15, maxY+15);
            canvas.drawRoundRect(borderRect, 0, 0, paint);
         }
      }
      else
      {
         // The bounds are truncated to whole pixels; the canvas rotation turns the drawable.
         drawable.setBounds((int)minX, (int)minY, (int)maxX, (int)maxY);
         drawable.draw(canvas);

         if (selected)
         {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            paint.setColor(ContextCompat.getColor(context, R.color.pink_typo));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics()));
            borderRect.set(minX-15, minY-15,maxX+15, maxY+15);
            canvas.drawRoundRect(borderRect, 0, 0, paint);
         }
      }
      canvas.restore();
   }

   public Drawable getDrawable()
   {
      return drawable;
   }

   public int getWidth()
   {
      return width;
   }

   public int getHeight()
   {
      return height;
   }

   public float getCenterX()
   {
      return centerX;
   }

   public float getCenterY()
   {
      return centerY;
   }

   public float getScaleX()
   {
      return scaleX;
   }

   public float getScaleY()
   {
      return scaleY;
   }

   public float getAngle()
   {
      return angle;
   }

   public float getMinX()
   {
      return minX;
   }

   public float getMaxX()
   {
      return maxX;
   }

   public float getMinY()
   {
      return minY;
   }

   public float getMaxY()
   {
      return maxY;
   }

   public int getImgType()
   {
      return imgType;
   }

   /**
    * Refits text in the new font to the current width, so mainly the height changes. The box and
    * corners stay unchanged until the next setPos or load.
    */
   public void setFontIndex(int x, Context context)
   {
      fontIndex = x;
      Rect bounds = new Rect();
      Paint p = new Paint();
      p.setTypeface(Typeface.createFromAsset(context.getAssets(),TypoConstraints.getInstance().getFontAt(fontIndex)));
      setTextSizeForWidth(p,width,text);
      p.getTextBounds(text, 0, text.length(), bounds);
      width = bounds.width();
      height = bounds.height();
   }

   public int getFontIndex()
   {
      return fontIndex;
   }

}

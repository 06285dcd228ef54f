/*
 * A text view that draws with a typeface loaded from assets through TypefaceManager. The font
 * comes from the fontName layout attribute, or from R.string.font_medium when there are no
 * attributes or the attribute is absent. Each constructor sets fontName first and then calls init,
 * which looks the font up and applies it. setfont_Bold and setfont_Medium swap fontName and apply
 * it again through the stored context.
 */
package com.belvotia.typoplus.MT;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.belvotia.typoplus.R;

public class MTTextView extends AppCompatTextView
{

   private String fontName;
   private Context context;

   public MTTextView(Context context){

      super(context);
      this.context=context;
      fontName = getResources().getString(R.string.font_medium);
      init(context);
   }

   public MTTextView(Context context, AttributeSet attrs){

      super(context, attrs);
      // getAttr uses its own context parameter, so it can run before the context field is
      // assigned.
      getAttr(context, attrs);
      this.context=context;
      init(context);
   }

   public MTTextView(Context context, AttributeSet attrs, int defStyle){

      super(context, attrs, defStyle);
      getAttr(context, attrs);
      this.context=context;
      init(context);
   }

   /**
    * The typeface comes from the process-wide cache, so views sharing a font name share one
    * Typeface.
    */
   private void init(Context context){

      Typeface tf = TypefaceManager.get(context, fontName);
      setTypeface(tf);
   }

   /**
    * Reads the fontName attribute from the layout
    */
   private void getAttr(Context context, AttributeSet attrs){

      // Only fontName is resolved, with no default style attribute or resource, so index 0 of the
      // array is that attribute.
      TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
              new int[] {R.attr.fontName},
              0, 0);

      try{

         fontName = typedArray.getString(0);

         if(fontName==null) {

            fontName = getResources().getString(R.string.font_medium);
         }

      }finally{

         // The array is recycled in finally, after it has been read, so it is released even when
         // reading throws.
         if(typedArray!=null) typedArray.recycle();

      }
   }

   /**
    * This relies on the context field, which every constructor sets before it returns.
    */
   public void setfont_Bold(){

      fontName = context.getString(R.string.font_bold);
      init(context);
   }

   public void setfont_Medium(){

      fontName = context.getString(R.string.font_medium);
      init(context);
   }

   public boolean checkVisibility()
   {
      return getVisibility() == VISIBLE;
   }
}

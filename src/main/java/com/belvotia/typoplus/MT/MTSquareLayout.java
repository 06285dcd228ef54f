/*
 * A RelativeLayout whose height is measured from the same constraint as its width, so it comes out
 * square. The three constructors only pass their arguments through to RelativeLayout.
 */
package com.belvotia.typoplus.MT;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MTSquareLayout extends RelativeLayout
{

    public MTSquareLayout(Context context)
    {
        super(context);
    }

    public MTSquareLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MTSquareLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Use the width for both dimensions to keep the layout square
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}

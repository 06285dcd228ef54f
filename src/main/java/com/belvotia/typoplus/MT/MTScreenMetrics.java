/*
 * Both helpers read the display metrics afresh on every call and return raw pixel counts, with no
 * density scaling and no caching.
 */
package com.belvotia.typoplus.MT;

import android.content.res.Resources;

/**
 * Screen size in pixels, read from the resources' display metrics.
 */
public class MTScreenMetrics
{
    public static int getActivityWidth(Resources resources)
    {
        return resources.getDisplayMetrics().widthPixels;
    }

    public static int getActivityHeight(Resources resources)
    {
        return resources.getDisplayMetrics().heightPixels;
    }
}

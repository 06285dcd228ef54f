/*
 * A process-wide cache of typefaces loaded from app assets by file name, so each asset is read at
 * most once on success. Every lookup holds the cache lock, so two threads asking for the same new
 * name cannot both create it.
 */
package com.belvotia.typoplus.MT;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.belvotia.typoplus.R;

import java.util.Hashtable;

public class TypefaceManager
{

    private static final String TAG = "TypefaceManager";
    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface get(Context context, String name) {

        synchronized (cache) {

            if (!cache.containsKey(name)) {


                // When loading fails, the error is logged and nothing is stored. The caller then
                // gets null, and the next call tries again.
                try {
                    cache.put(name, Typeface.createFromAsset(context.getAssets(), name));
                }
                catch (Exception e) {

                    Log.e(TAG, "Could not get typeface '" + name
                            + "' because " + e.getMessage());
                }
            }
            return cache.get(name);
        }
    }

    public static Typeface getDefault(Context context){

        // The default is the font named by R.string.font_medium.
        return TypefaceManager.get(context, context.getResources().getString(R.string.font_medium));
    }
}

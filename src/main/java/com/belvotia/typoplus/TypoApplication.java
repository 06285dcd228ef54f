/*
 * Application subclass created before any activity. onCreate publishes the instance through the
 * static field and fills TypoConstraints, so other code can reach both without a Context.
 */
package com.belvotia.typoplus;

import android.app.Application;
import android.util.Log;
import android.widget.LinearLayout;

import com.belvotia.typoplus.Utils.TypoConstraints;

/**
 * The application. trackScreen and trackEvent stand in for the analytics service, and
 * showFacebookBanner and showFacebookInterstitial for the ad service: neither service is part of
 * this build, so each only writes a log line and nothing goes to the network.
 */
public class TypoApplication extends Application
{
    private static final String TAG = "TypoApplication";

    /**
     * Null until onCreate runs; it is public and not final, so any code can read or replace it.
     */
    public static TypoApplication typoApplication;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Assigned before initialize runs, so code called while the data loads already finds the
        // instance.
        typoApplication = this;
        // Loads stickers, shapes, sounds, patterns, fonts and filters before any screen reads them.
        TypoConstraints.getInstance().initialize(this);
    }

    public void trackScreen(String screenName)
    {
        Log.d(TAG, "screen: " + screenName);
    }

    public void trackEvent(String category, String action, String label)
    {
        Log.d(TAG, "event: " + category + " / " + action + " / " + label);
    }

    public void showFacebookBanner(LinearLayout adContainer)
    {
        Log.d(TAG, "banner ad in " + adContainer);
    }

    public void showFacebookInterstitial()
    {
        Log.d(TAG, "interstitial ad");
    }
}

// Stand-in for Android-ScalableVideoView's ScalableType, written from the app's use: the real
// library is not available to this Maven build. Only the two types the app uses.
package com.yqritc.scalablevideoview;

/**
 * How ScalableVideoView fits the clip: both keep its aspect ratio and fill the view, cutting
 * off what spills over.
 */
public enum ScalableType {
    /** Keeps the centre of the clip. */
    CENTER_CROP,
    /** Keeps the top rows of the clip, centred horizontally. */
    CENTER_TOP_CROP
}

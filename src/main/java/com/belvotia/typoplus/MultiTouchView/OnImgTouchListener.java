/*
 * Single callback that receives a PointInfo, whose isDown tells a press from a release.
 */
package com.belvotia.typoplus.MultiTouchView;

/**
 * Told about the touch point of a PhotoSortrView: on every redraw, and when a touch-down hits no
 * image or all fingers are lifted.
 */
public interface OnImgTouchListener {

    void onImgTouch(MultiTouchController.PointInfo pointInfo);
}

/*
 * Holds, in one process-wide instance, the state that the editing screens share: the captured or
 * picked file's path, type, orientation and camera, the chosen preset, the background colour and
 * alpha with their picker cursor positions, the sticker count and the selected filter and pattern
 * positions. Screens read and write it through getInstance(), and resetCache() swaps in a fresh
 * instance with every field back at its initial value.
 */
package com.belvotia.typoplus.Cache;

import android.graphics.Color;

import com.belvotia.typoplus.Model.Preset;

public class TypoCache
{
    public static final String GALLERY_PHOTO = "gallery_photo";
    public static final String GALLERY_VIDEO = "gallery_video";
    /**
     * The checks below compare this against "video", GALLERY_PHOTO and GALLERY_VIDEO. While it is
     * null, both checks return false because equals is called on the constants.
     */
    private String filetype;
    private int orientation;
    private String absolutePath;
    private int cameraType;
    private int cameraId;
    private Preset selectedPreset;
    /**
     * This is the initial alpha, and setBackgroundDefaultColor restores this same 229 together
     * with the background colour.
     */
    private int alphaSelected = 229;
    private int backgroundSelected = Color.parseColor("#F4F4F4");
    private int backgroundCursorPostion;
    private int alphaCursorPosition;
    private int stickersSize;
    private int filterSelectedPosition;
    private int patternSelectedPosition;

    private String audioResName;


    private static TypoCache instance;

    private TypoCache()
    {

    }

    /**
     * The instance is created lazily on the first call, with no locking, so all callers share one
     * object until resetCache replaces it.
     */
    public static TypoCache getInstance()
    {
        if(instance == null)
        {
            instance = new TypoCache();
        }

        return instance;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }



    /**
     * Records the capture in one call and leaves cameraId, the colours, the positions and the
     * sticker count as they were.
     */
    public void setPhotoTakenParams(String absolutePath, int cameraType, String filetype, int orientation, Preset preset)
    {
        this.absolutePath = absolutePath;
        this.cameraType = cameraType;
        this.filetype = filetype;
        this.orientation = orientation;
        this.selectedPreset = preset;
    }

    public String getFiletype() {
        return filetype;
    }

    /**
     * True for camera videos ("video") and for gallery videos alike, so the edit tabs treat both
     * the same way.
     */
    public boolean isVideoFile()
    {
        return "video".equals(filetype) || GALLERY_VIDEO.equals(filetype);
    }

    public boolean isGalleryFile()
    {
        return GALLERY_PHOTO.equals(filetype) || GALLERY_VIDEO.equals(filetype);
    }



    public int getOrientation() {
        return orientation;
    }

    public int getCameraType() {
        return cameraType;
    }

    public Preset getSelectedPreset() {
        return selectedPreset;
    }

    public int getBackgroundCursorPostion() {
        return backgroundCursorPostion;
    }

    public int getAlphaSelected() {
        return alphaSelected;
    }

    public int getBackgroundSelected() {
        return backgroundSelected;
    }

    /**
     * Keeps the colour and its picker cursor position in step. setBackgroundDefaultColor later
     * resets only the colour, not this position.
     */
    public void setBackgroundAndCursorPosition(int backgroundSelected, int cursorPosition) {
        this.backgroundSelected = backgroundSelected;
        this.backgroundCursorPostion = cursorPosition;
    }

    public void setAlphaAndCursorPosition(int alphaSelected, int cursorPosition) {
        this.alphaSelected = alphaSelected;
        this.alphaCursorPosition = cursorPosition;
    }

    public int getAlphaCursorPosition() {
        return alphaCursorPosition;
    }

    public int stickersSize() {
        return stickersSize;
    }

    public void setStickersSize(int size)
    {
        stickersSize = size;
    }

    public void setFilterSelectedPosition(int position)
    {
        this.filterSelectedPosition = position;
    }

    public int getFilterSelectedPosition()
    {
        return filterSelectedPosition;
    }

    public void setPatternSelectedPosition(int position)
    {
        this.patternSelectedPosition = position;
    }

    public int getPatternSelectedPosition()
    {
        return patternSelectedPosition;
    }


    /**
     * Replaces the static instance rather than clearing this one, so a caller that kept the old
     * reference still sees the old values. Fetch through getInstance afterwards.
     */
    public void resetCache()
    {
        instance = new TypoCache();
    }



    public String getAudioResName()
    {
        return this.audioResName;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setFileType(String filetype)
    {
        this.filetype = filetype;
    }

    /**
     * Restores the initial colour and alpha without touching backgroundCursorPostion or
     * alphaCursorPosition.
     */
    public void setBackgroundDefaultColor()
    {
        this.backgroundSelected = Color.parseColor("#F4F4F4");
        this.alphaSelected = 229;
    }
}

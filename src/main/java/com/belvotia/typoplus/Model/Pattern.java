/*
 * A mutable holder for one pattern item: an int id for the item, an int id for its thumbnail, and
 * a locked flag. All three are set in the constructor, and each can be changed later through its
 * setter, without checks.
 */
package com.belvotia.typoplus.Model;

public class Pattern {

    private int resId;
    private int thumbId;
    private boolean locked;

    public Pattern(int resId, int thumbId, boolean locked) {
        this.resId = resId;
        this.thumbId = thumbId;
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getThumbId() {
        return thumbId;
    }

    public void setThumbId(int thumbId) {
        this.thumbId = thumbId;
    }
}

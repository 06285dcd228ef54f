package com.belvotia.typoplus.Interfaces;

/**
 * Receives the shape picked in the shapes grid.
 */
public interface ShapeCallback {

    /**
     * shapeResId is the drawable resource id of the picked shape.
     */
    void onShapeSelected(int shapeResId);
}

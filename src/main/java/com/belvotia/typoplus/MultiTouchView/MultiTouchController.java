/*
 * onTouchEvent sorts each MotionEvent by action: a touch-down picks and selects an object through
 * the canvas, finger changes and moves either re-anchor or move it, and up or cancel clears the
 * selection. anchor() copies the object's pose into startPos, together with the tracked point, the
 * finger count and the two-finger geometry. move() builds newPos from that copy and the current
 * fingers and hands it back through setPositionAndScale. currPoint is one PointInfo, refilled for
 * every event and passed to every canvas callback. The canvas must fill the update flags in
 * getPositionAndScale, because move() obeys only the flags in startPos.
 */
package com.belvotia.typoplus.MultiTouchView;

import android.view.MotionEvent;

/**
 * Turns touch events into moves of one object of a MultiTouchObjectCanvas. The object under the
 * first finger is picked; one finger drags it, and two fingers also scale and turn it, as the
 * update flags of its PositionAndScale allow. Each gesture works from the object's pose and the
 * fingers at its start, taken again whenever the number of fingers changes, so the object does
 * not jump.
 */
public class MultiTouchController<T> {

    /**
     * Receives all picking, selecting and pose reads and writes; it is set once and never
     * replaced.
     */
    private MultiTouchObjectCanvas<T> objectCanvas;

    // The object being moved, null while none is
    private T selectedObject;

    /**
     * The same object is refilled for every event and passed to the canvas, so a canvas that keeps
     * the reference sees it change with later events.
     */
    private PointInfo currPoint = new PointInfo();

    // Pose of the selected object and finger geometry when the current gesture started
    private PositionAndScale startPos = new PositionAndScale();
    /**
     * Scratch pose filled by move() and passed to setPositionAndScale; its fields are overwritten
     * on the next move.
     */
    private PositionAndScale newPos = new PositionAndScale();
    /**
     * Tracked point at the start of the gesture; move() shifts the object by how far that point
     * has travelled since then.
     */
    private float startX, startY;
    /**
     * Distance, absolute horizontal and vertical distances, and angle in radians of the line from
     * finger 0 to finger 1, taken when the gesture starts; anchor refreshes them only when two or
     * more fingers are down.
     */
    private float startSpan, startSpanX, startSpanY, startLineAngle;
    /**
     * A MOVE whose finger count differs from this value re-anchors instead of moving, so one
     * gesture never mixes one-finger and two-finger start values.
     */
    private int startNumPoints;

    public MultiTouchController(MultiTouchObjectCanvas<T> objectCanvas) {
        this.objectCanvas = objectCanvas;
    }

    /**
     * Always returns true, so the view keeps getting the rest of the gesture.
     */
    public boolean onTouchEvent(MotionEvent event) {
        // getActionMasked removes the pointer index bits, so POINTER_DOWN and POINTER_UP match
        // their cases whichever finger they concern.
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // -1 keeps every pointer, and isDown is true because a finger is now on the
                // screen.
                currPoint.setFromEvent(event, -1, true);
                // Only the touch-down picks an object; fingers that join later never change the
                // selection.
                selectedObject = objectCanvas.getDraggableObjectAtPoint(currPoint);
                // selectObject is called with null too, so the canvas hears about touches that
                // hit nothing.
                objectCanvas.selectObject(selectedObject, currPoint);
                if (selectedObject != null) {
                    anchor();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The finger being lifted is still part of its own POINTER_UP event, so it is
                // left out of the new start.
                currPoint.setFromEvent(event,
                        action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1, true);
                // Re-anchoring at every finger change keeps the object still: the new start pose
                // is the object's present pose, and the tracked point may switch from a finger to
                // a midpoint or back.
                if (selectedObject != null) {
                    anchor();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                currPoint.setFromEvent(event, -1, true);
                if (selectedObject != null) {
                    // A MOVE whose finger count differs from the anchored count only re-anchors,
                    // so the object stays where it is for that event.
                    if (currPoint.getNumTouchPoints() != startNumPoints) {
                        anchor();
                    } else {
                        move();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The released point keeps the last finger's position, with isDown false.
                currPoint.setFromEvent(event, -1, false);
                // With no selection, later MOVE and pointer events are ignored until the next
                // touch-down picks again.
                selectedObject = null;
                objectCanvas.selectObject(null, currPoint);
                break;
        }
        return true;
    }

    /**
     * Takes the selected object's current pose and the current fingers as the start of a gesture.
     */
    private void anchor() {
        // The canvas fills startPos, including the update flags that move() later obeys.
        objectCanvas.getPositionAndScale(selectedObject, startPos);
        startX = currPoint.getX();
        startY = currPoint.getY();
        startNumPoints = currPoint.getNumTouchPoints();
        // With one finger the span fields keep their old values; move() reads them only while two
        // fingers are down, and any change to two fingers re-anchors first.
        if (currPoint.isMultiTouch()) {
            // Only fingers 0 and 1 count; a third finger changes the count and re-anchors, but
            // adds nothing to scale or angle.
            float spanX = currPoint.xs[1] - currPoint.xs[0];
            float spanY = currPoint.ys[1] - currPoint.ys[0];
            // Fingers at (0,0) and (60,80) give startSpan 100, startSpanX 60, startSpanY 80 and
            // startLineAngle atan2(80,60), about 0.927 rad.
            startSpan = (float) Math.hypot(spanX, spanY);
            startSpanX = Math.abs(spanX);
            startSpanY = Math.abs(spanY);
            startLineAngle = (float) Math.atan2(spanY, spanX);
        }
    }

    /**
     * The object follows the tracked point by the same offset as at the start. With two fingers,
     * scales are the start scales times the ratio of finger distances (for X and Y apart, of the
     * horizontal and vertical distances), and the angle turns as much as the line between the
     * fingers did. A distance that started at 0 leaves its scale as it was. Example: fingers 100 px
     * apart that spread to 150 px turn scale 1.2 into 1.8.
     */
    private void move() {
        // Every value starts from the anchored pose, not from the last move, so rounding does not
        // build up over events and a disabled flag leaves its value exactly as it started.
        float scale = startPos.scale;
        float scaleX = startPos.scaleX;
        float scaleY = startPos.scaleY;
        float angle = startPos.angle;
        if (currPoint.isMultiTouch()) {
            float spanX = currPoint.xs[1] - currPoint.xs[0];
            float spanY = currPoint.ys[1] - currPoint.ys[0];
            // startSpan > 0 guards the division; two fingers at the same spot at anchor time leave
            // scale fixed for the whole gesture.
            if (startPos.updateScale && startSpan > 0) {
                scale = startPos.scale * (float) Math.hypot(spanX, spanY) / startSpan;
            }
            // Fingers 40 px apart horizontally that spread to 60 px turn scaleX 1.0 into 1.5,
            // whatever happens to the vertical distance.
            if (startPos.updateScaleXY) {
                if (startSpanX > 0) {
                    scaleX = startPos.scaleX * Math.abs(spanX) / startSpanX;
                }
                if (startSpanY > 0) {
                    scaleY = startPos.scaleY * Math.abs(spanY) / startSpanY;
                }
            }
            // Start angle 1.0, start line angle 0.5 and current line angle 0.8 give 1.3. The
            // result is not wrapped into any range, so crossing the ±π line adds about ±2π, which
            // is the same visible turn.
            if (startPos.updateAngle) {
                angle = startPos.angle + (float) Math.atan2(spanY, spanX) - startLineAngle;
            }
        }
        // Start xOff 100 with the tracked point going from 200 to 230 gives xOff 130. The flags
        // are copied unchanged from startPos.
        newPos.set(startPos.xOff + currPoint.getX() - startX, startPos.yOff + currPoint.getY() - startY,
                startPos.updateScale, scale, startPos.updateScaleXY, scaleX, scaleY,
                startPos.updateAngle, angle);
        // The boolean result is ignored; a rejected pose leaves startPos as it was, so the next
        // move starts from the same pose again.
        objectCanvas.setPositionAndScale(selectedObject, newPos, currPoint);
    }

    /**
     * The fingers of one touch event. getX and getY give the first finger, or the midpoint of the
     * first two when more are down.
     */
    public static class PointInfo {
        /**
         * Empty until the first event; each setFromEvent replaces the arrays rather than refilling
         * them, so arrays handed out earlier keep the older values.
         */
        private float[] xs = new float[0];
        private float[] ys = new float[0];
        private float[] pressures = new float[0];
        private int numPoints;
        /**
         * Fingers after the second never affect the tracked point.
         */
        private float x, y;
        private boolean down;

        public PointInfo() {
        }

        /**
         * Copies other, arrays included.
         */
        public void set(PointInfo other) {
            xs = other.xs.clone();
            ys = other.ys.clone();
            pressures = other.pressures.clone();
            numPoints = other.numPoints;
            x = other.x;
            y = other.y;
            down = other.down;
        }

        /**
         * Reads every pointer of event except the one at skipIndex (-1 keeps all).
         */
        private void setFromEvent(MotionEvent event, int skipIndex, boolean down) {
            // With three pointers and skipIndex 1, count is 2, and fingers 0 and 2 fill slots 0
            // and 1.
            int count = event.getPointerCount() - (skipIndex >= 0 ? 1 : 0);
            xs = new float[count];
            ys = new float[count];
            pressures = new float[count];
            int n = 0;
            for (int i = 0; i < event.getPointerCount(); i++) {
                if (i != skipIndex) {
                    xs[n] = event.getX(i);
                    ys[n] = event.getY(i);
                    pressures[n] = event.getPressure(i);
                    n++;
                }
            }
            numPoints = count;
            // When one finger is left, for example after the POINTER_UP of a two-finger touch, the
            // tracked point jumps from the midpoint to that finger, which is why the controller
            // re-anchors on finger changes.
            if (count > 1) {
                x = (xs[0] + xs[1]) / 2;
                y = (ys[0] + ys[1]) / 2;
            } else {
                // At least one pointer is always kept here, because a POINTER_UP event carries two
                // or more pointers.
                x = xs[0];
                y = ys[0];
            }
            this.down = down;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        /**
         * Returns the internal array itself, so writes to it change this PointInfo.
         */
        public float[] getXs() {
            return xs;
        }

        public float[] getYs() {
            return ys;
        }

        public float[] getPressures() {
            return pressures;
        }

        public int getNumTouchPoints() {
            return numPoints;
        }

        /**
         * False once all fingers are lifted.
         */
        public boolean isDown() {
            return down;
        }

        public boolean isMultiTouch() {
            return numPoints > 1;
        }
    }

    /**
     * Pose of an object: centre offset, one scale, X and Y scales, and angle in radians. The
     * update flags say which of scale, X/Y scales and angle a two-finger gesture may change.
     */
    public static class PositionAndScale {
        /**
         * The fields are private, but the enclosing controller reads them directly; other code
         * reads them only through the getters and writes them only through set.
         */
        private float xOff, yOff;
        private float scale, scaleX, scaleY;
        private float angle;
        /**
         * No getters exist for the flags, so only the enclosing controller reads them.
         */
        private boolean updateScale, updateScaleXY, updateAngle;

        public PositionAndScale() {
        }

        /**
         * Replaces all nine values at once; with no partial setter, a canvas filling out in
         * getPositionAndScale has to pass every flag and value.
         */
        public void set(float xOff, float yOff, boolean updateScale, float scale,
                        boolean updateScaleXY, float scaleX, float scaleY,
                        boolean updateAngle, float angle) {
            this.xOff = xOff;
            this.yOff = yOff;
            this.updateScale = updateScale;
            this.scale = scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }

        public float getXOff() {
            return xOff;
        }

        public float getYOff() {
            return yOff;
        }

        public float getScale() {
            return scale;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getAngle() {
            return angle;
        }
    }

    /**
     * A view holding objects that the controller can pick and move.
     */
    public interface MultiTouchObjectCanvas<T> {

        /**
         * The object under the point, or null if there is none.
         */
        T getDraggableObjectAtPoint(PointInfo touchPoint);

        /**
         * Called with the picked object on touch-down, and with null when the touch-down hits
         * nothing or all fingers are lifted.
         */
        void selectObject(T obj, PointInfo touchPoint);

        /**
         * Fills out with the object's current pose and update flags.
         */
        void getPositionAndScale(T obj, PositionAndScale out);

        /**
         * Moves the object to newPos; returns whether it was accepted.
         */
        boolean setPositionAndScale(T obj, PositionAndScale newPos, PointInfo touchPoint);
    }
}

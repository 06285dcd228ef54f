/*
 * Robolectric tests pinning the editor's rules: time-string parsing, preset and constraint
 * lookups, how image poses are clamped and kept on screen, hit testing on a rotated box, file
 * kinds in the cache and its reset, and touch handling in PhotoSortrView. Images are built by star
 * and posed by pose, which fills a PositionAndScale and hands it to Img.setPos. The After hook
 * resets the TypoCache singleton, so cache state set by one test does not leak into the next.
 */
package com.belvotia.typoplus;

import static org.junit.Assert.*;

import android.content.res.Resources;
import android.view.MotionEvent;

import com.belvotia.typoplus.Cache.TypoCache;
import com.belvotia.typoplus.DataTest.HardcodedPresets;
import com.belvotia.typoplus.MT.MTStringTimeToFloat;
import com.belvotia.typoplus.MultiTouchView.Img;
import com.belvotia.typoplus.MultiTouchView.MultiTouchController.PositionAndScale;
import com.belvotia.typoplus.MultiTouchView.PhotoSortrView;
import com.belvotia.typoplus.Utils.TypoConstraints;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Resources of the Robolectric test application; Img needs them both to construct and to load
     * its content.
     */
    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    @After
    public void resetCache() {
        TypoCache.getInstance().resetCache();
    }

    private Img star() {
        // The loaded star measures 200 by 200 px here, as the box spans given in
        // containsPointUsesRotatedBox show.
        Img img = new Img(R.drawable.sticker_star, res, 2);
        img.load(res);
        return img;
    }

    /**
     * With 2 as setPos's second argument, the per-axis scales sx and sy apply and the 9f uniform
     * value is ignored; scaleLimits shows that 1 picks the uniform value instead. Returns whether
     * the pose was accepted.
     */
    private static boolean pose(Img img, float x, float y, float sx, float sy, float angle) {
        PositionAndScale p = new PositionAndScale();
        p.set(x, y, true, 9f, true, sx, sy, true, angle);
        return img.setPos(p, 2);
    }

    // The H:M:S text after the keyword becomes seconds; a missing keyword gives 0.
    @Test
    public void stringToSecondsParsesAfterKeyword() {
        // 0*3600 + 1*60 + 2.50 = 62.5 seconds; in the next case, one hour gives 3600.
        assertEquals(62.5f, MTStringTimeToFloat.stringToSeconds("Duration: 00:01:02.50", ": "), 1e-4);
        assertEquals(3600f, MTStringTimeToFloat.stringToSeconds("a time=01:00:00.00", "time="), 1e-4);
        assertEquals(0f, MTStringTimeToFloat.stringToSeconds("frame=1", "time="), 0);
    }

    // Past the end falls back to index 0, "no preset".
    @Test
    public void presetsByIndex() {
        assertNull(HardcodedPresets.getInstance().getPresetForIndex(6));
    }

    // Past-the-end lookups fall back to entry 0, and fonts wrap.
    @Test
    public void constraintsFallBackAndWrap() {
        TypoConstraints c = TypoConstraints.getInstance();
        // Fonts run from 0 to 37: index 38 is past the end and gives font 0, and getNextFontIndex
        // wraps 37 to 0 but steps 36 to 37.
        assertEquals(c.getFontAt(0), c.getFontAt(38));
        assertEquals(0, c.getNextFontIndex(37));
        assertEquals(37, c.getNextFontIndex(36));
        // Index 10 is past the end of the filters, so entry 0, the original curve file, comes
        // back.
        assertEquals("acv/original.acv", c.getFilterAt(10));
        int packs = c.getStickerPackList().size();
        // packs is one past the last valid index, so it gets entry 0, while packs - 1 is still in
        // range and comes back as is; assertSame requires the list's own objects.
        assertSame(c.getStickerPackList().get(0), c.getStickerPackAt(packs));
        assertSame(c.getStickerPackList().get(packs - 1), c.getStickerPackAt(packs - 1));
    }

    // Non-text scales are clamped to [0.1, 2], both axes together, MAX first; text is not clamped.
    @Test
    public void scaleLimits() {
        Img img = star();
        // X is over 2, so both axes become 2. That is why Y, given as 1, reads 2.
        assertTrue(pose(img, 160, 160, 2.5f, 1f, 0));
        assertEquals(2f, img.getScaleY(), 0);
        // Y is under 0.1, so both axes drop to 0.1 and X, given as 1, reads 0.1.
        assertTrue(pose(img, 160, 160, 1f, 0.05f, 0));
        assertEquals(0.1f, img.getScaleX(), 1e-6);
        // With one axis over the range and one under it, the MAX check runs first and both axes
        // become 2.
        assertTrue(pose(img, 160, 160, 3f, 0.05f, 0));
        assertEquals(2f, img.getScaleY(), 0);
        // Exactly 2 and exactly 0.1 lie inside the range, so each axis keeps its own value.
        assertTrue(pose(img, 160, 160, 2f, 0.1f, 0));
        assertEquals(2f, img.getScaleX(), 0);
        assertEquals(0.1f, img.getScaleY(), 1e-6);
        PositionAndScale uniform = new PositionAndScale();
        // With 1 as setPos's second argument, the uniform 1.5 is used and the per-axis 0.5 is
        // ignored.
        uniform.set(160, 160, true, 1.5f, true, 0.5f, 0.5f, true, 0);
        assertTrue(img.setPos(uniform, 1));
        assertEquals(1.5f, img.getScaleY(), 0);

        // Built from a string rather than a drawable, so it is a text image; X stays at 5 although
        // non-text images stop at 2.
        Img text = new Img("Hi", res, 1);
        text.load(res);
        assertTrue(pose(text, 160, 160, 5f, 0.01f, 0));
        assertEquals(5f, text.getScaleX(), 0);
    }

    // A pose leaving under 100 px of content on the 320 px screen is refused; the last pose stays.
    @Test
    public void setPosKeepsContentOnScreen() {
        Img img = star();
        // A centre on the edge leaves half of the 200 px star on screen, exactly 100 px, so both
        // corners are accepted.
        assertTrue(pose(img, 320, 320, 1, 1, 0));
        assertTrue(pose(img, 0, 0, 1, 1, 0));
        // One pixel past each edge is refused in every direction. Each refused pose also carries
        // angle 0.5, so the checks below can tell that no part of it was applied.
        assertFalse(pose(img, 321, 160, 1, 1, 0.5f));
        assertFalse(pose(img, -1, 160, 1, 1, 0.5f));
        assertFalse(pose(img, 160, 321, 1, 1, 0.5f));
        assertFalse(pose(img, 160, -1, 1, 1, 0.5f));
        assertEquals(0f, img.getCenterX(), 0);
        assertEquals(0f, img.getCenterY(), 0);
        assertEquals(0f, img.getAngle(), 0);
    }

    // Hit testing follows the rotated box, not the unrotated one.
    @Test
    public void containsPointUsesRotatedBox() {
        Img img = star();
        assertTrue(pose(img, 160, 160, 1f, 0.5f, 0)); // x 60..260, y 110..210
        // (240,160) lies inside the wide box; (160,80) is above y 110, (50,160) is left of x 60
        // and (160,220) is below y 210. After the quarter turn the box swaps axes, so the first
        // two outcomes swap.
        assertTrue(img.containsPoint(240, 160));
        assertFalse(img.containsPoint(160, 80));
        assertFalse(img.containsPoint(50, 160));
        assertFalse(img.containsPoint(160, 220));
        assertTrue(pose(img, 160, 160, 1f, 0.5f, (float) (Math.PI / 2))); // x 110..210, y 60..260
        assertFalse(img.containsPoint(240, 160));
        assertTrue(img.containsPoint(160, 80));
    }

    // Only "video"/GALLERY_VIDEO are videos, only GALLERY_* are gallery files, by text and not by
    // object; reset gives fresh defaults.
    @Test
    public void cacheFileKindsAndReset() {
        TypoCache c = TypoCache.getInstance();
        String[] types = {"video", TypoCache.GALLERY_VIDEO, "photo", TypoCache.GALLERY_PHOTO};
        boolean[] video = {true, true, false, false};
        boolean[] gallery = {false, true, false, true};
        for (int i = 0; i < types.length; i++) {
            // Each type is copied into a new String, so sharing identity with the constants cannot
            // make the checks pass.
            c.setFileType(new String(types[i]));
            // The type text serves as the assertion message and names the row that failed.
            assertEquals(types[i], video[i], c.isVideoFile());
            assertEquals(types[i], gallery[i], c.isGalleryFile());
        }
        // Fills the cache with non-default values so that the reset has something to clear.
        c.setPhotoTakenParams("/x.jpg", 1, "photo", 90, null);
        c.setAlphaAndCursorPosition(10, 3);
        c.setBackgroundAndCursorPosition(0xFF000000, 2);
        c.resetCache();
        TypoCache fresh = TypoCache.getInstance();
        // resetCache drops the instance: getInstance then returns a new object, so a reference
        // held from before the reset is not the current cache.
        assertNotSame(c, fresh);
        assertNull(fresh.getAbsolutePath());
        // 229 and 0xFFF4F4F4 are the defaults, different from the 10 and 0xFF000000 set above.
        assertEquals(229, fresh.getAlphaSelected());
        assertEquals(0xFFF4F4F4, fresh.getBackgroundSelected());
    }

    private static void touch(PhotoSortrView v, int action, float x, float y) {
        // Sends one single-pointer event at (x, y) straight to the view, then recycles it, because
        // obtained MotionEvents are pooled.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.onTouchEvent(e);
        e.recycle();
    }

    /**
     * Builds a two-pointer event with ids 0 and 1 at x0 and x1, both at y 160.
     */
    private static MotionEvent two(int action, float x0, float x1) {
        MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        p[1].id = 1;
        c[0].x = x0;
        c[1].x = x1;
        c[0].y = c[1].y = 160;
        return MotionEvent.obtain(0, 0, action, 2, p, c, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    // A drag moves the topmost image under the finger; a miss or disabled touch moves nothing;
    // a pinch scales it; selectNextImg sends the first image to the end.
    @Test
    public void photoSortrViewTouchRules() {
        PhotoSortrView v = new PhotoSortrView(RuntimeEnvironment.getApplication());
        // Lays the view out at 320 by 320 so that hit tests and centring see a real size; new
        // images start at its centre, (160,160).
        v.layout(0, 0, 320, 320);
        v.addImage(v.getContext(), R.drawable.sticker_star);
        v.addImage(v.getContext(), R.drawable.sticker_star);
        Img a = v.getmImages().get(0), b = v.getmImages().get(1);
        // Both stars sit at the same spot. After selectNextImg, a is last in the list, and the
        // drag below moves a, so the last entry counts as topmost.
        v.selectNextImg();
        assertSame(b, v.getmImages().get(0));
        assertSame(a, v.getmImages().get(1));

        touch(v, MotionEvent.ACTION_DOWN, 160, 160);
        touch(v, MotionEvent.ACTION_MOVE, 200, 180);
        touch(v, MotionEvent.ACTION_UP, 200, 180);
        // The drag of +40, +20 from (160,160) carries a's centre to (200,180), while b underneath
        // stays at 160.
        assertEquals(200f, a.getCenterX(), 1e-3);
        assertEquals(180f, a.getCenterY(), 1e-3);
        assertEquals(160f, b.getCenterX(), 0);

        // (5,5) lies outside both stars, whose boxes start at x 100 and 60, so this drag moves
        // nothing.
        touch(v, MotionEvent.ACTION_DOWN, 5, 5);
        touch(v, MotionEvent.ACTION_MOVE, 50, 50);
        touch(v, MotionEvent.ACTION_UP, 50, 50);
        assertEquals(200f, a.getCenterX(), 1e-3);

        // Fingers at 140 and 180 are 40 px apart and spread to 120 and 200, 80 px apart, so the
        // scale doubles. Their midpoint stays at 160, so a's centre stays at 200.
        touch(v, MotionEvent.ACTION_DOWN, 140, 160);
        // The pointer index in the action's index bits is 1, which marks the second finger as the
        // one that went down.
        v.onTouchEvent(two(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 140, 180));
        v.onTouchEvent(two(MotionEvent.ACTION_MOVE, 120, 200));
        assertEquals(2f, a.getScaleX(), 1e-4);
        assertEquals(200f, a.getCenterX(), 1e-3);

        // Once multitouch is disabled, even a single-finger drag starting on a's centre leaves it
        // where it was.
        v.setMultiTouchDisabled(true);
        touch(v, MotionEvent.ACTION_DOWN, 200, 180);
        touch(v, MotionEvent.ACTION_MOVE, 240, 200);
        assertEquals(200f, a.getCenterX(), 1e-3);
    }
}

/*
 * Static test helpers that act as the user and the device for the Robolectric tests. They run the
 * paused main looper, wait for background work, click views, draw frames, send a
 * press-hold-drag-lift touch sequence, write single-colour JPEGs and open TypoEditActivity the way
 * CameraActivity does. MediaStoreProvider is registered under the media store authority, so the
 * editor's deletes are recorded for the tests to check.
 */
package com.belvotia.typoplus;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.belvotia.typoplus.Activities.TypoEditActivity;
import com.belvotia.typoplus.Cache.TypoCache;
import com.belvotia.typoplus.Model.Preset;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** Drives the app as its user and the device do, for the tests. */
final class Driver {

    private Driver() {
    }

    /** Runs what is due on the main thread, as the device's looper would. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main thread until the condition holds, while background work goes on. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 60 seconds of wall-clock time; each pass runs due main-thread work, then
        // sleeps 20 ms so background threads can post their results.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            Thread.sleep(20);
        }
    }

    /**
     * One finger presses an item, holds it for holdMillis, moves it to the middle of the trash and
     * lifts. yShift is what the view's own y is shifted by against the trash's.
     */
    static void dropOnTrash(View view, float x, float y, View trash, float yShift, long holdMillis) {
        // Frames come only as the clock goes, as on a device.
        ShadowChoreographer.setPaused(true);
        // Down time 0 for all three events, with the MOVE at 500 and the UP at 600, so they form
        // one gesture; the last argument is metaState 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // One frame after the press, as a device would show one before the finger moves on.
        frame(view);
        // Moves the paused clock in 5 ms steps so that timed callbacks fire in order; holds of
        // both 96 and 100 ms take 20 steps, which is 100 ms, and 500 ms takes 100 steps.
        for (long held = 0; held < holdMillis; held += 5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        }
        // Aims at the trash's centre in its parent's coordinates, less yShift: trash at y 1000
        // with height 100 and yShift 56 gives toY 994.
        float toX = trash.getX() + trash.getWidth() / 2f;
        float toY = trash.getY() + trash.getHeight() / 2f - yShift;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_UP, toX, toY, 0));
        // Unpausing before the last frame and the 500 ms idle lets the frames and callbacks queued
        // during the gesture run.
        ShadowChoreographer.setPaused(false);
        frame(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Draws the view as the device's next frame would; Robolectric draws no frames itself. */
    static void frame(View view) {
        // Uses the view's current size; a view not yet laid out has width or height 0, and
        // Bitmap.createBitmap throws for that.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    static void click(View root, int id) {
        // performClick calls the click listener directly, with no touch events; idle then runs
        // what the listener posted.
        root.findViewById(id).performClick();
        idle();
    }

    /** A JPEG of one colour, as a camera or gallery would leave it. */
    static File photo(String name, int color) throws Exception {
        // Files go into the application's files directory, and a second call with the same name
        // overwrites the first file.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The device's media store, which the editor asks to forget the files it deletes. */
    static class MediaStoreProvider extends ContentProvider {
        /**
         * Records the first selection argument of every delete, in call order; tests compare it
         * with the deleted file's canonical path.
         */
        final List<String> deleted = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            deleted.add(selectionArgs[0]);
            // Always reports 0 rows, so callers never see a row as removed.
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Queries return a null cursor instead of rows.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Opens the editor on a file, as CameraActivity does. */
    static TypoEditActivity edit(File file, String type, Preset preset) {
        // Fills the cache before the activity is built, because the editor reads it while it
        // starts up; the two int arguments are passed as 0.
        TypoCache.getInstance().setPhotoTakenParams(file.getAbsolutePath(), 0, type, 0, preset);
        // Registers a new recording provider under the media store authority for this editor.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        TypoEditActivity activity = Robolectric.buildActivity(TypoEditActivity.class).setup().get();
        // Runs the work the activity posted while starting, so the editor comes back settled.
        idle();
        return activity;
    }
}

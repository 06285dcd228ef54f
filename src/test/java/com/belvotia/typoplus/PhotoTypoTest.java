/*
 * Robolectric tests that take TypoEditActivity through its steps: the crop, the word-and-shape
 * design, the effect tabs for colour, alpha, stickers, patterns and filters, the
 * download-and-share screen, and leaving. Driver.edit opens the editor from the TypoCache
 * singleton, and each press of the right toolbar icon moves one step on, so adjusted and editing
 * are built from those presses. Tests read the outcome back from the views, the cache and the
 * shadows of the application and the activity. The @After reset clears the cache singleton between
 * tests.
 */
package com.belvotia.typoplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.belvotia.typoplus.Activities.CameraActivity;
import com.belvotia.typoplus.Activities.TypoEditActivity;
import com.belvotia.typoplus.Cache.TypoCache;
import com.belvotia.typoplus.DataTest.HardcodedPresets;
import com.belvotia.typoplus.Fragments.TabFragments.StickersFragment;
import com.belvotia.typoplus.Fragments.TypoEditFragment;
import com.belvotia.typoplus.MT.MTEditText;
import com.belvotia.typoplus.MT.MTTextView;
import com.belvotia.typoplus.MultiTouchView.Img;
import com.belvotia.typoplus.MultiTouchView.PhotoSortrView;
import com.belvotia.typoplus.Utils.TypoConstraints;

import java.io.File;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A photo taken with the camera, from adjusting it to saving, sharing and leaving. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTypoTest {

    @After
    public void resetCache() {
        TypoCache.getInstance().resetCache();
    }

    private static View root(TypoEditActivity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Opens the editor on a photo and confirms the crop. */
    private static TypoEditActivity adjusted(File photo) {
        // No preset, so the editor goes from the crop to the word design.
        TypoEditActivity activity = Driver.edit(photo, "photo", null);
        Driver.click(root(activity), R.id.toolbar_right_icon);
        return activity;
    }

    @Test
    public void adjustWritesTheSquareCropOverTheFile() throws Exception {
        File photo = Driver.photo("photo.jpg", Color.RED);
        TypoEditActivity activity = Driver.edit(photo, "photo", null);
        MTTextView title = (MTTextView) activity.findViewById(R.id.toolbar_title);
        assertEquals("Adjust your photo", title.getText().toString());

        Driver.click(root(activity), R.id.toolbar_right_icon);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), size);
        // A 400 by 300 photo comes back as a square with the screen width on each side, written
        // over the same file.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, size.outWidth);
        assertEquals(width, size.outHeight);
        assertEquals("Text & Shape", title.getText().toString());
    }

    @Test
    public void noFileGoesBackToTheStart() {
        // No setPhotoTakenParams before setup, so the editor starts with no file path in the
        // cache.
        ActivityController<TypoEditActivity> controller = Robolectric.buildActivity(TypoEditActivity.class).setup();
        assertEquals("There was a problem opening your image", ShadowToast.getTextOfLatestToast());
        assertEquals(CameraActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void designCutsWordsAndShapesAndHandsThemOn() throws Exception {
        TypoEditActivity activity = adjusted(Driver.photo("design.jpg", Color.BLUE));
        PhotoSortrView design = (PhotoSortrView) activity.findViewById(R.id.ivFragmentBackground);
        MTEditText word = (MTEditText) activity.findViewById(R.id.etWord);

        word.setText("typo");
        assertEquals("TYPO", word.getText().toString());
        // Done is sent twice, yet the design holds one image, so the second Done adds no second
        // word.
        word.onEditorAction(EditorInfo.IME_ACTION_DONE);
        word.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(1, design.getmImages().size());

        Driver.click(root(activity), R.id.btnShapes);
        RecyclerView shapes = (RecyclerView) activity.findViewById(R.id.rvShapes);
        shapes.getChildAt(0).performClick();
        // The shape becomes the second image and gets type 3, the same type the preset's crop
        // pattern gets in presetSkipsWordDesignWithItsCropPattern.
        ArrayList<Img> images = design.getmImages();
        assertEquals(3, images.get(1).getImgType());

        // Select-next makes the word current again, and change font moves it to the next font.
        Driver.click(root(activity), R.id.fabSelect);
        Driver.click(root(activity), R.id.btnChangeFont);
        assertEquals(1, images.get(1).getFontIndex());

        // Next right after a tap on the word, while the trash still fades out.
        design.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 160, 0));
        // Drawing between down and up lets the view run its per-frame drawing while the finger is
        // down, as a device would.
        Driver.frame(design);
        design.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 160, 160, 0));
        Driver.click(root(activity), R.id.toolbar_right_icon);
        PhotoSortrView mask = (PhotoSortrView) activity.findViewById(R.id.ivBackground);
        // The mask shows the same list of images as the design.
        assertEquals(images, mask.getmImages());
        assertEquals(View.VISIBLE, mask.getVisibility());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tlEffects);
        // Colour, alpha, stickers, patterns and filters, in that order, matching positions 0 to 4
        // used with tab below.
        assertEquals(5, tabs.getTabCount());
    }

    @Test
    public void itemDroppedOnTheTrashIsDeleted() throws Exception {
        TypoEditActivity activity = adjusted(Driver.photo("trash.jpg", Color.BLUE));
        Driver.click(root(activity), R.id.btnShapes);
        View shape = ((RecyclerView) activity.findViewById(R.id.rvShapes)).getChildAt(0);
        shape.performClick();
        // Two clicks on the first shape add two images.
        shape.performClick();
        PhotoSortrView design = (PhotoSortrView) activity.findViewById(R.id.ivFragmentBackground);
        View trash = activity.findViewById(R.id.deleteImg);

        // Held 500 ms, then moved over the trash and lifted: one of the two items is deleted.
        Driver.dropOnTrash(design, 160, 160, trash, 0, 500);
        assertEquals(1, design.getmImages().size());
        // A quick tap over the trash leaves the item.
        Driver.dropOnTrash(design, 160, 160, trash, 0, 96);
        assertEquals(1, design.getmImages().size());
    }

    @Test
    public void presetSkipsWordDesignWithItsCropPattern() throws Exception {
        TypoEditActivity activity = Driver.edit(Driver.photo("preset.jpg", Color.GREEN), "photo",
                HardcodedPresets.getInstance().getPresetForIndex(1));
        // Preset index 1 brings a crop pattern, so one confirm of the crop goes straight to the
        // mask, with the pattern as its only image, and opens TypoEditFragment.
        Driver.click(root(activity), R.id.toolbar_right_icon);
        PhotoSortrView mask = (PhotoSortrView) activity.findViewById(R.id.ivBackground);
        assertEquals(1, mask.getmImages().size());
        assertEquals(3, mask.getmImages().get(0).getImgType());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(TypoEditFragment.class.getName()));
    }

    /** Opens the editor on a photo, confirms the crop and an empty design. */
    private static TypoEditActivity editing(String name) throws Exception {
        TypoEditActivity activity = adjusted(Driver.photo(name, Color.BLUE));
        // The second press confirms the design with no words or shapes added.
        Driver.click(root(activity), R.id.toolbar_right_icon);
        return activity;
    }

    private static void tab(TypoEditActivity activity, int position) {
        ((TabLayout) activity.findViewById(R.id.tlEffects)).getTabAt(position).select();
        // Idling after the tab is selected lets the tab's fragment change run.
        Driver.idle();
    }

    private static void touch(View view, float x, float y) {
        // Down, then up at the same point 10 ms later: a tap as the bars read it.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        Driver.idle();
    }

    @Test
    public void colourBarSetsTheMaskColour() throws Exception {
        TypoEditActivity activity = editing("colour.jpg");
        PhotoSortrView mask = (PhotoSortrView) activity.findViewById(R.id.ivBackground);
        // The third block of the bar, x 80 to 119, is red.
        touch(activity.findViewById(R.id.ivColorBar), 100, 10);
        assertEquals(Color.RED, TypoCache.getInstance().getBackgroundSelected());
        // The bar sets the red, green and blue; the mask keeps its starting alpha of 229.
        assertEquals(Color.argb(229, 255, 0, 0), mask.mergeColorAlpha());
        View cursor = activity.findViewById(R.id.ivColorCursor);
        // The cursor's left margin follows the touch x, 100.
        assertEquals(100, ((ViewGroup.MarginLayoutParams) cursor.getLayoutParams()).leftMargin);
    }

    @Test
    public void alphaBarSetsTheMaskAlphaFromLeftToRight() throws Exception {
        TypoEditActivity activity = editing("alpha.jpg");
        PhotoSortrView mask = (PhotoSortrView) activity.findViewById(R.id.ivBackground);
        tab(activity, 1);
        View bar = activity.findViewById(R.id.ivAlphaBar);
        // x 0 is the left edge and width - 1 the last pixel inside the bar.
        touch(bar, 0, 10);
        assertEquals(255, Color.alpha(mask.mergeColorAlpha()));
        touch(bar, bar.getWidth() - 1, 10);
        assertEquals(102, Color.alpha(mask.mergeColorAlpha()));
        // The chosen alpha is kept in the cache as well.
        assertEquals(102, TypoCache.getInstance().getAlphaSelected());
    }

    @Test
    public void stickersAreAddedFromThePickerAndDeletedOnTheTrash() throws Exception {
        TypoEditActivity activity = editing("stickers.jpg");
        tab(activity, 2);
        String picker = StickersFragment.class.getName();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(picker));
        LinearLayout dots = (LinearLayout) activity.findViewById(R.id.llDotPager);
        // One dot per sticker pack in TypoConstraints, as each pack is one page of the pager.
        assertEquals(TypoConstraints.getInstance().getStickerPackList().size(), dots.getChildCount());

        GridView grid = (GridView) activity.findViewById(R.id.gvStickers);
        // Position 1 with id 1 and no child view; the grid's item listener adds that sticker.
        grid.performItemClick(null, 1, 1);
        Driver.idle();
        PhotoSortrView stickers = (PhotoSortrView) activity.findViewById(R.id.ivStickers);
        assertEquals(1, stickers.getmImages().size());
        // Picking closes the picker and shows the add button for the next sticker.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(picker));
        View add = activity.findViewById(R.id.fabAddSticker);
        assertEquals(View.VISIBLE, add.getVisibility());

        // The sticker view sits below the toolbar, so its y is shifted by the toolbar height
        // against the trash's.
        int toolbarHeight = activity.findViewById(R.id.toolbar_typo_edit).getHeight();
        View trash = activity.findViewById(R.id.deleteImg);
        Driver.dropOnTrash(stickers, 160, 160, trash, toolbarHeight, 500);
        assertEquals(0, stickers.getmImages().size());

        add.performClick();
        Driver.idle();
        // The add button opens the picker again.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(picker));
        ((GridView) activity.findViewById(R.id.gvStickers)).performItemClick(null, 1, 1);
        Driver.idle();
        // A short hold over the trash leaves the second sticker.
        Driver.dropOnTrash(stickers, 160, 160, trash, toolbarHeight, 96);
        assertEquals(1, stickers.getmImages().size());
    }

    @Test
    public void patternShowsOverTheMaskAndResourceZeroHidesIt() throws Exception {
        TypoEditActivity activity = editing("pattern.jpg");
        tab(activity, 3);
        ((RecyclerView) activity.findViewById(R.id.rvPatterns)).getChildAt(2).performClick();
        // The third pattern, at position 2, is picked; its position is kept in the cache.
        View patterns = activity.findViewById(R.id.ivPatterns);
        assertEquals(View.VISIBLE, patterns.getVisibility());
        assertEquals(2, TypoCache.getInstance().getPatternSelectedPosition());
        // Called directly with both arguments 0; the view becomes INVISIBLE rather than GONE, so
        // it keeps its place in the layout.
        activity.onPatternSelected(0, 0);
        assertEquals(View.INVISIBLE, patterns.getVisibility());
    }

    @Test
    public void filtersChangeThePhoto() throws Exception {
        TypoEditActivity activity = editing("filter.jpg");
        GPUImageView photo = (GPUImageView) activity.findViewById(R.id.ivPhoto);
        // A small photo of one known colour, so the filters' effect can be checked pixel by pixel.
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.rgb(200, 40, 40));
        photo.setImage(red);
        tab(activity, 4);
        RecyclerView filters = (RecyclerView) activity.findViewById(R.id.rvFilters);

        // The third filter makes the pixel grey, with equal red, green and blue.
        filters.getChildAt(2).performClick();
        int grey = photo.getGPUImage().getBitmapWithFilterApplied().getPixel(1, 1);
        assertEquals(Color.red(grey), Color.green(grey));
        assertEquals(Color.green(grey), Color.blue(grey));
        // The second filter leaves the pixel different from the input colour.
        filters.getChildAt(1).performClick();
        assertNotEquals(red.getPixel(1, 1), photo.getGPUImage().getBitmapWithFilterApplied().getPixel(1, 1));
    }

    /** Waits for the save to finish and gives the file it asked the media scanner to index. */
    private static File saved() throws Exception {
        // The save runs on another thread; the first broadcast it sends is the media scan of the
        // new file.
        Driver.waitFor(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        return new File(scan.getData().getPath());
    }

    @Test
    public void downloadSavesTheTypoAndGoesBackToTheStart() throws Exception {
        TypoEditActivity activity = editing("save.jpg");
        View saveMode = activity.findViewById(R.id.llDownloadShare);
        // The right icon opens the save screen; the left icon and Back each close it again without
        // leaving the editor.
        Driver.click(root(activity), R.id.toolbar_right_icon);
        assertEquals(View.VISIBLE, saveMode.getVisibility());
        Driver.click(root(activity), R.id.toolbar_left_icon);
        assertEquals(View.GONE, saveMode.getVisibility());
        Driver.click(root(activity), R.id.toolbar_right_icon);
        activity.onBackPressed();
        assertEquals(View.GONE, saveMode.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tlEffects).getVisibility());
        assertFalse(activity.isFinishing());

        // The signature view has a width, so it is laid out before the save.
        assertTrue(activity.findViewById(R.id.ivTypoSign).getWidth() > 0);
        Driver.click(root(activity), R.id.toolbar_right_icon);
        Driver.click(root(activity), R.id.fabDownload);
        File typo = saved();
        // The name is TYPO, then digits, then .jpg.
        assertTrue(typo.getName().matches("TYPO\\d+\\.jpg"));
        assertTrue(BitmapFactory.decodeFile(typo.getPath()) != null);
        // After the save the editor finishes and starts CameraActivity.
        Driver.waitFor(activity::isFinishing);
        assertEquals(CameraActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedSaveIsReportedAndGoesBackToTheStart() throws Exception {
        TypoEditActivity activity = editing("blocked.jpg");
        // Storage is marked mounted, so the save goes for the public Pictures folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A file where the Typo folder goes, so the typo cannot be written.
        assertTrue(new File(pictures, "Typo").createNewFile());
        Driver.click(root(activity), R.id.toolbar_right_icon);
        Driver.click(root(activity), R.id.fabDownload);
        // The failure still finishes the editor; it shows a toast, and no media scan is broadcast.
        Driver.waitFor(activity::isFinishing);
        assertEquals("Error ocurred", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }

    @Test
    public void shareSavesOnceAndOpensTheChooser() throws Exception {
        TypoEditActivity activity = editing("share.jpg");
        Driver.click(root(activity), R.id.toolbar_right_icon);
        Driver.click(root(activity), R.id.fabShare);
        File typo = saved();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the share intent in its EXTRA_INTENT extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertEquals("#Typo", share.getStringExtra(Intent.EXTRA_TEXT));
        // The shared stream is the same file the media scan was asked to index, so sharing saves
        // only once.
        assertEquals(Uri.fromFile(typo), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Returning from the chooser finishes the editor and starts CameraActivity.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(CameraActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingDeletesTheSourceAndResetsTheCache() throws Exception {
        File photo = Driver.photo("leave.jpg", Color.BLUE);
        ActivityController<TypoEditActivity> controller = Robolectric.buildActivity(TypoEditActivity.class);
        // The controller is built first and the cache filled before setup, so the activity finds
        // the photo when it is created.
        TypoCache.getInstance().setPhotoTakenParams(photo.getAbsolutePath(), 0, "photo", 0, null);
        TypoEditActivity activity = controller.setup().get();
        Driver.idle();
        Driver.click(root(activity), R.id.toolbar_right_icon);
        Driver.click(root(activity), R.id.toolbar_right_icon);
        // Back from the effects step, reached by the two presses, finishes the editor.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // The recording provider is registered just before the teardown, so it records the delete
        // that comes with it.
        Driver.MediaStoreProvider mediaStore = Robolectric.setupContentProvider(Driver.MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Stopping and destroying the activity removes the source file, asks the media store to
        // forget its canonical path and clears the cache path.
        controller.pause().stop().destroy();
        assertFalse(photo.exists());
        assertTrue(mediaStore.deleted.contains(photo.getCanonicalPath()));
        assertNull(TypoCache.getInstance().getAbsolutePath());
    }
}

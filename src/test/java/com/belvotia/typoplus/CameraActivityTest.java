/*
 * Robolectric tests of CameraActivity's two ways into the editor: the camera button's capture
 * intent and the gallery picker. Each test plays the other app's part by handing a result to the
 * activity's shadow. It then checks the next started activity and the path, file type and preset
 * left in the TypoCache singleton. The @After reset keeps that singleton from carrying one test's
 * file into the next.
 */
package com.belvotia.typoplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belvotia.typoplus.Activities.CameraActivity;
import com.belvotia.typoplus.Activities.TypoEditActivity;
import com.belvotia.typoplus.Cache.TypoCache;
import com.belvotia.typoplus.DataTest.HardcodedPresets;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The launcher shows the presets and hands the taken or picked media to the editor. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @After
    public void resetCache() {
        TypoCache.getInstance().resetCache();
    }

    @Test
    public void takenPhotoOpensTheEditorWithThePresetOfThePage() throws Exception {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        ViewPager presets = (ViewPager) activity.findViewById(R.id.vpPresets);
        // "No preset" and the five presets.
        assertEquals(6, presets.getAdapter().getCount());
        presets.setCurrentItem(2);

        Driver.click(activity.getWindow().getDecorView(), R.id.btnTakePhoto);
        ShadowActivity shadow = shadowOf(activity);
        Intent camera = shadow.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera app writes the photo to the file the app handed it.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Only the last path segment of the output Uri is used, so the file goes into the app's
        // files directory under that name; the empty file just has to exist when the result
        // arrives.
        File photo = new File(activity.getFilesDir(), output.getLastPathSegment());
        new FileOutputStream(photo).close();
        // The result carries no data Intent, so the editor is reached through the file the
        // activity chose before it started the camera.
        shadow.receiveResult(camera, Activity.RESULT_OK, null);

        assertEquals(TypoEditActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), TypoCache.getInstance().getAbsolutePath());
        assertSame(HardcodedPresets.getInstance().getPresetForIndex(2), TypoCache.getInstance().getSelectedPreset());
    }

    @Test
    public void pickedVideoIsCopiedAndACancelledPickStays() throws Exception {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        ShadowActivity shadow = shadowOf(activity);

        Driver.click(root, R.id.btnGallery);
        Intent gallery = shadow.getNextStartedActivity();
        shadow.receiveResult(gallery, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());
        assertNull(TypoCache.getInstance().getAbsolutePath());

        // The file holds JPEG bytes; only its name and the video/mp4 type given with the result
        // mark it as a video.
        File clip = Driver.photo("clip.mp4", 0);
        // A second tap on the gallery button after a cancelled pick starts the picker again.
        Driver.click(root, R.id.btnGallery);
        gallery = shadow.getNextStartedActivity();
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setDataAndType(Uri.fromFile(clip), "video/mp4"));
        assertEquals(TypoEditActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertSame(TypoCache.GALLERY_VIDEO, TypoCache.getInstance().getFiletype());
        File copy = new File(TypoCache.getInstance().getAbsolutePath());
        // Same length but a different file: the activity copies the picked file instead of passing
        // the original on.
        assertEquals(clip.length(), copy.length());
        assertEquals(false, copy.equals(clip));
    }
}

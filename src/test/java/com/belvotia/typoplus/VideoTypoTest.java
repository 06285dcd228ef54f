/*
 * End-to-end test of the video path through the editor. It makes a real one-second clip with the
 * host's ffmpeg, registers the clip with Robolectric's player and metadata shadows, opens
 * TypoEditActivity through Driver, steps through the toolbar screens and saves. The save is
 * complete once the app broadcasts the output's URI. The test then checks the output's name, that
 * no temporary mask or scaled clip remains, and the output's size with ffprobe.
 */
package com.belvotia.typoplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.belvotia.typoplus.Activities.TypoEditActivity;
import com.belvotia.typoplus.Cache.TypoCache;
import com.belvotia.typoplus.MT.MTTextView;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A video typo plays, skips the filters and saves through ffmpeg's two passes. */
@RunWith(RobolectricTestRunner.class)
public class VideoTypoTest {

    @After
    public void resetCache() {
        TypoCache.getInstance().resetCache();
    }

    @Test
    public void videoPlaysAndSavesWithTheMaskOverIt() throws Exception {
        // A clip from the gallery, made known to the device's player and metadata reader.
        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        // Needs ffmpeg on PATH. lavfi's testsrc generates a 64x48 clip at 10 fps without any input
        // file, and -t 1 keeps it to one second.
        Process make = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i",
                "testsrc=size=64x48:rate=10", "-t", "1", "-pix_fmt", "yuv420p", clip.getPath())
                .redirectErrorStream(true).start();
        assertEquals(0, make.waitFor());
        // The shadows do not decode the file; they answer from what is registered here: a 1000 ms
        // duration, and a size that matches the generated clip.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");

        TypoEditActivity activity = Driver.edit(clip, TypoCache.GALLERY_VIDEO, null);
        View root = activity.getWindow().getDecorView();
        // A video is shown in the video view, and the photo view is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vvRecorded).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ivPhoto).getVisibility());
        assertEquals("Text & Shape", ((MTTextView) activity.findViewById(R.id.toolbar_title)).getText().toString());

        // The first press moves on to the effects screen, which is expected to show 4 tabs.
        Driver.click(root, R.id.toolbar_right_icon);
        assertEquals(4, ((TabLayout) activity.findViewById(R.id.tlEffects)).getTabCount());

        // The second press moves on again, and fabDownload then starts the save.
        Driver.click(root, R.id.toolbar_right_icon);
        Driver.click(root, R.id.fabDownload);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The save runs in the background, so the test waits until a broadcast has been sent; the
        // first one's data URI holds the output path.
        Driver.waitFor(() -> !broadcasts.isEmpty());
        File typo = new File(broadcasts.get(0).getData().getPath());
        assertTrue(typo.getName().matches("TYPO\\d+\\.mp4"));
        // Only the output is left: the mask and the scaled clip were temporary.
        File[] left = typo.getParentFile().listFiles((dir, name) -> name.startsWith("mask") || name.startsWith("scaledSrc"));
        assertEquals(0, left.length);
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=width,height",
                "-of", "csv=p=0", typo.getPath()).start();
        assertEquals("320,320", new String(probe.getInputStream().readAllBytes()).trim());
    }
}

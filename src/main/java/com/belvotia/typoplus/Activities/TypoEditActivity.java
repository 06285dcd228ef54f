/*
 * Hosts the edit screen that lays text masks, patterns, stickers and filters over a photo or a
 * looping video, then saves the result and shares it. For a photo the flow runs
 * AdjustImageFragment, then onImageAdjusted, then goWordsDesign, then onDesignConfirm and
 * TypoEditFragment; a video skips the adjust step. The confirm button switches to a save mode in
 * which the download and share buttons start SaveImageTask or SaveVideoTask. Those tasks capture
 * the view, write it to disk, and, for video or photo with sound, run FFmpeg before
 * finalizeCreation publishes the file. TypoCache is the shared state across all of these steps and
 * is reset in onDestroy.
 */
package com.belvotia.typoplus.Activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvotia.typoplus.Cache.TypoCache;
import com.belvotia.typoplus.Fragments.AdjustImageFragment;
import com.belvotia.typoplus.Fragments.TabFragments.StickersFragment;
import com.belvotia.typoplus.Fragments.TypoEditFragment;
import com.belvotia.typoplus.Fragments.WordsDesignFragment;
import com.belvotia.typoplus.Interfaces.TypoEditListener;
import com.belvotia.typoplus.MT.MTBitmapMerger;
import com.belvotia.typoplus.MT.MTScreenMetrics;
import com.belvotia.typoplus.MT.MTStringTimeToFloat;
import com.belvotia.typoplus.MT.MTTextView;
import com.belvotia.typoplus.Model.Preset;
import com.belvotia.typoplus.MultiTouchView.Img;
import com.belvotia.typoplus.MultiTouchView.MultiTouchController;
import com.belvotia.typoplus.MultiTouchView.OnImgTouchListener;
import com.belvotia.typoplus.MultiTouchView.PhotoSortrView;
import com.belvotia.typoplus.R;
import com.belvotia.typoplus.TypoApplication;
import com.belvotia.typoplus.Utils.TypoConstraints;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.yqritc.scalablevideoview.ScalableType;
import com.yqritc.scalablevideoview.ScalableVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class TypoEditActivity extends AppCompatActivity implements TypoEditListener {
    /**
     * Request code for the share chooser; onActivityResult matches it to leave the screen once the
     * chooser returns.
     */
    private static final int SEND_REQUEST_CODE = 2810;
    /**
     * Saving dialog used by SaveImageTask and by createAudioVideo's progress updates;
     * SaveVideoTask keeps a dialog of its own in a field with the same name.
     */
    public ProgressDialog progress;
    private Toolbar toolbar;
    private GPUImageView ivPhoto;
    private ScalableVideoView vvRecorded;
    private PhotoSortrView ivMask;
    private PhotoSortrView ivStickers;
    private PhotoSortrView ivPatterns;
    private FloatingActionButton fabSelect;
    private FloatingActionButton fabAddSticker;
    private Preset preset;
    private ImageView ivDelete;
    /**
     * These two flags make the delete icon fade in once per touch-down and fade out once per
     * touch-up, instead of restarting the animation on every move event.
     */
    private boolean touchDownAnimation = false;
    private boolean touchUpAnimation = true;
    /**
     * Time of the last multi-touch event; a sticker is removed on release only when more than 200
     * ms have passed since then.
     */
    private long lastMultiTouchMillis;
    private FloatingActionButton fabShare;
    /**
     * Blocks a second save while one is running; it is set in createSharingTypo and cleared in
     * shareCreatedTypo.
     */
    private boolean saving;
    private MTTextView toolbarTitle;
    private FloatingActionButton fabDownload;
    private ImageView ivNavFore;
    private ImageView ivNavBack;
    private LinearLayout llDownloadShare;
    private RelativeLayout rlMarginReference;
    private LinearLayout rlButtons;
    private ViewTreeObserver viewTreeObserver;
    private int activityWidth;
    private int activityHeight;
    /**
     * File URI of the finished output, set by finalizeCreation; while it is null, the download and
     * share buttons build the output first.
     */
    private Uri contentUri;
    /**
     * Output or temporary files written by the save tasks; onDestroy deletes the ones that are
     * still pending.
     */
    private File file;
    private File scaledSrc;
    private File audioFile;
    private File videoFile = null;
    /**
     * Stays true until a save task reaches finalizeCreation; while true, onDestroy deletes file
     * and videoFile as unfinished output.
     */
    private boolean isCreatingTypo = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_typo_edit);

        toolbar = (Toolbar) findViewById(R.id.toolbar_typo_edit);
        setSupportActionBar(toolbar);
        // The title comes from the custom toolbar_title view, so the built-in action bar title is
        // hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //GA
        TypoApplication application = (TypoApplication) getApplication();
        application.trackScreen("Typo Edit Activity");

        ivPhoto = (GPUImageView) findViewById(R.id.ivPhoto);
        vvRecorded = (ScalableVideoView) findViewById(R.id.vvRecorded);
        ivMask = (PhotoSortrView) findViewById(R.id.ivBackground);
        ivStickers = (PhotoSortrView) findViewById(R.id.ivStickers);
        ivPatterns = (PhotoSortrView) findViewById(R.id.ivPatterns);
        preset = TypoCache.getInstance().getSelectedPreset();
        ivDelete = (ImageView) findViewById(R.id.deleteImg);
        fabAddSticker = (FloatingActionButton) findViewById(R.id.fabAddSticker);
        fabSelect= (FloatingActionButton) findViewById(R.id.fabSelect);
        llDownloadShare = (LinearLayout) findViewById(R.id.llDownloadShare);
        fabShare = (FloatingActionButton) findViewById(R.id.fabShare);
        fabDownload = (FloatingActionButton) findViewById(R.id.fabDownload);
        rlMarginReference = (RelativeLayout) findViewById(R.id.rlMarginReference);
        rlButtons = (LinearLayout) findViewById(R.id.rlButtons);
        // The next-sticker button stays hidden until at least one sticker exists.
        fabSelect.setVisibility(View.GONE);

        fabAddSticker.setOnClickListener(new AddStickerClickListener());
        fabSelect.setOnClickListener(new SelectNextClickListener());
        // All three overlay layers start with touch disabled; sticker touch is turned on only
        // after a sticker is added in onStickerSelected.
        ivStickers.setMultiTouchDisabled(true);
        ivPatterns.setMultiTouchDisabled(true);
        ivMask.setMultiTouchDisabled(true);
        ivMask.setDefaultValues();
        setIvStickersListener();
        // Both save paths use the activity width as the side of the square output, so these
        // metrics are read once at creation.
        activityWidth = MTScreenMetrics.getActivityWidth(getBaseContext().getResources());
        activityHeight = MTScreenMetrics.getActivityHeight(getBaseContext().getResources());

        ivNavBack = (ImageView) toolbar.findViewById(R.id.toolbar_left_icon);
        ivNavFore = (ImageView) toolbar.findViewById(R.id.toolbar_right_icon);
        toolbarTitle = (MTTextView) toolbar.findViewById(R.id.toolbar_title);

        // TypoCache tells whether the source is a video, which decides between the video view and
        // the GPU image view.
        if (TypoCache.getInstance().isVideoFile()) {
            vvRecorded.setVisibility(View.VISIBLE);
            ivPhoto.setVisibility(View.GONE);
            try {
                vvRecorded.setDataSource(TypoCache.getInstance().getAbsolutePath());
                vvRecorded.setLooping(true);
                // Gallery videos are shown centre-cropped and recorded ones top-cropped, which
                // matches the crop offsets that createVideo later passes to FFmpeg.
                vvRecorded.setScalableType(TypoCache.getInstance().isGalleryFile() ? ScalableType.CENTER_CROP : ScalableType.CENTER_TOP_CROP);
                vvRecorded.prepare(new VideoPreparedListener());
            } catch (IOException e) {
                Toast.makeText(getBaseContext(), "Can't load video", Toast.LENGTH_SHORT).show();
                goPreviousActivity(true);
            }
            // A video has no adjust step, so the screen goes straight to the design stage.
            goWordsDesign();
        } else {
            ivPhoto.setVisibility(View.VISIBLE);
            vvRecorded.setVisibility(View.GONE);
            // A photo is adjusted first; onImageAdjusted continues to the design stage from there.
            pushFragment(new AdjustImageFragment());
            ivNavBack.setOnClickListener(new ImageBackClickListener());
        }
        viewTreeObserver = rlMarginReference.getViewTreeObserver();
        // Bottom margins can be computed only after layout has measured the views, so the work is
        // deferred to a one-shot global layout listener.
        viewTreeObserver.addOnGlobalLayoutListener(new ButtonMarginLayoutListener());
    }

    /**
     * Moves to text design: with a selected preset the design is built directly from that preset,
     * otherwise the user picks it in WordsDesignFragment.
     */
    private void goWordsDesign() {
        ((ImageView) toolbar.findViewById(R.id.toolbar_right_icon)).setVisibility(View.VISIBLE);
        if (preset != null) {
            // With a preset, the mask view gets a blank ARGB_8888 background the size of the
            // activity.
            ivMask.setBackground(new BitmapDrawable(getResources(), Bitmap.createBitmap(activityWidth, activityHeight, Bitmap.Config.ARGB_8888)));
            ivMask.setVisibility(View.VISIBLE);
            ArrayList<Img> images = new ArrayList<Img>();
            // Only the preset's first crop pattern is wrapped as an image.
            images.add(new Img(preset.getCropPatterns().get(0).getImageResId(),
                getResources(), 3, true));
            // The design step is skipped by calling the confirm handler directly, as if
            // WordsDesignFragment had confirmed this list.
            onDesignConfirm(images);
        } else {
            pushFragment(new WordsDesignFragment());
            ivNavBack.setOnClickListener(new DesignBackClickListener());
        }
    }

    /**
     * Puts the toolbar into editing mode: back cancels and forward confirms.
     */
    private void setUpToolbarListeners() {
        ((MTTextView) toolbar.findViewById(R.id.toolbar_title)).setText("Create Typo+");
        ivNavBack.setOnClickListener(new CancelEditClickListener());
        ivNavFore.setOnClickListener(new ConfirmEditClickListener());
        ivNavFore.setEnabled(true);
    }

    /**
     * Starts saving the current typo; the share flag decides whether finalizeCreation opens the
     * share chooser or records a download.
     */
    private void createSharingTypo(boolean share) {
        if (!saving) {
            File file;
            // The output goes to a Typo folder under the public Pictures directory when external
            // storage is mounted, and to the app cache directory otherwise.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                file = new File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        "Typo");
            } else {
                file = getCacheDir();
            }
            // A directory that can't be created is only logged; the save task then fails when it
            // writes and reports the error itself.
            if (!file.exists() && !file.mkdirs()) {
                Log.d("Typo", "failed to create directory");
            }
            // The base name carries the current millisecond time, so outputs from different saves
            // don't share a name.
            String fileName = "TYPO" + System.currentTimeMillis();
            if (TypoCache.getInstance().isVideoFile()) {
                // Playback stops before the video is handed to FFmpeg.
                vvRecorded.stop();
                new SaveVideoTask(file.toString(), fileName, share, this).execute();
            } else {
                new SaveImageTask(file.toString(), fileName, share, this).execute();
            }
            // Set after the task starts; it stays true until shareCreatedTypo clears it, so
            // repeated clicks start nothing.
            saving = true;
        }
    }

    /**
     * Sticker touches go to DeleteZoneTouchListener, which handles dropping a sticker onto the
     * delete icon.
     */
    private void setIvStickersListener() {
        ivStickers.setOnImgTouchListener(new DeleteZoneTouchListener());
    }


    /**
     * Hit-tests a touch point against the view's bounds, including the edges. The y coordinate is
     * moved down by the toolbar height first, so a touch at y=100 under a 56 px toolbar is tested
     * as y=156.
     */
    private boolean isPointOver(MultiTouchController.PointInfo pointInfo, ImageView view) {
        float y = pointInfo.getY() + toolbar.getHeight();
        return pointInfo.getX() >= view.getX() && pointInfo.getX() <= view.getX() + view.getWidth()
                && y >= view.getY() && y <= view.getY() + view.getHeight();
    }

    /**
     * Swaps the main editor fragment without adding it to the back stack, so the system back
     * button never returns to an earlier editor stage.
     */
    private void pushFragment(Fragment fragment) {
        getSupportFragmentManager().
                beginTransaction().
                replace(R.id.typoEditContainer, fragment, fragment.getClass().getName()).
                commitAllowingStateLoss();
    }

    @Override
    public void onImageAdjusted() {
        // The adjusted photo is decoded again from the cached path so the GPU view shows the
        // adjusted version.
        ivPhoto.setImage(BitmapFactory.decodeFile(TypoCache.getInstance().getAbsolutePath()));
        // After adjustment the source is marked as a gallery photo.
        TypoCache.getInstance().setFileType("gallery_photo");
        goWordsDesign();
    }

    @Override
    public void onDesignConfirm(ArrayList<Img> images) {
        ivMask.setVisibility(View.VISIBLE);
        // The mask layer and the pattern layer receive the same image list and load it separately.
        ivMask.setmImages(images);
        ivMask.loadImages(getBaseContext());
        // Select-next stays off for the mask layer; only the sticker layer cycles its images.
        ivMask.setSelectNextImg(false);
        ivPatterns.setmImages(images);
        ivPatterns.loadImages(getBaseContext());
        pushFragment(new TypoEditFragment());
        setUpToolbarListeners();
    }

    @Override
    public void playSelectedSound() {
    }

    @Override
    public void onBackgroundColorSelected(int rgb, int position) {
        // The colour and its picker position are stored in TypoCache so the editor can restore the
        // cursor position.
        TypoCache.getInstance().setBackgroundAndCursorPosition(rgb, position);
        ivMask.setSelectedBackgroundColor(rgb);
    }

    @Override
    public void onAlphaSelected(int alpha, int position) {
        TypoCache.getInstance().setAlphaAndCursorPosition( alpha, position);
        ivMask.setSelectedAlpha(alpha);
    }

    @Override
    public void onStickerSelected(int drawableRes) {
        // Adding a sticker turns on sticker touch and select-next, so the new sticker can be moved
        // at once.
        setIvStickersMultitouchDisabled(false);
        fabAddSticker.setVisibility(View.VISIBLE);
        ivStickers.addImage(getBaseContext(), drawableRes);
        // The sticker count kept in TypoCache decides whether the next-sticker button reappears
        // after the stickers fragment closes.
        TypoCache.getInstance().setStickersSize(ivStickers.getmImages().size());
        // StickersFragment is on top of the back stack at this point, so onBackPressed pops it and
        // restores the buttons.
        onBackPressed();
    }

    @Override
    public void onFilterSelected(int position) {
        TypoCache.getInstance().setFilterSelectedPosition(position);
        // The filter name is looked up by position; "inkwell" is handled in code and every other
        // name is read as an asset file holding a tone curve.
        String selectedFilterName = TypoConstraints.getInstance().getFilterAt(position);
        if (selectedFilterName.equals("inkwell")) {
            ivPhoto.setFilter(new GPUImageGrayscaleFilter());
        } else {
            GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
            try {
                // If the asset can't be opened or parsed, the IOException is dropped and the
                // previous filter stays applied.
                InputStream is = getAssets().open(selectedFilterName);
                filter.setFromCurveFileInputStream(is);
                is.close();

                ivPhoto.setFilter(filter);
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void onPatternSelected(int res, int position) {
        TypoCache.getInstance().setPatternSelectedPosition(position);
        // A resource of 0 means no pattern. INVISIBLE hides the layer but keeps its layout, and
        // invalidate forces a redraw in both cases.
        if (res == 0) {
            ivPatterns.setVisibility(View.INVISIBLE);
            ivPatterns.invalidate();
        } else {
            ivPatterns.setSelectedPattern(res);
            ivPatterns.setVisibility(View.VISIBLE);
            ivPatterns.invalidate();
        }
    }

    @Override
    public void setIvStickersMultitouchDisabled(boolean disabled) {
        ivStickers.setMultiTouchDisabled(disabled);
        // Select-next is turned on exactly when sticker touch is turned on, so tapping can only
        // cycle stickers that can also be moved.
        ivStickers.setSelectNextImg(!disabled);
    }

    @Override
    public void setFabVisible(boolean visible) {
        fabAddSticker.setVisibility(visible ? View.VISIBLE : View.GONE);
        fabSelect.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void pauseVideo(boolean pause) {
        // Only acts when the source is a video; a photo session has nothing to pause.
        if (TypoCache.getInstance().isVideoFile() && vvRecorded != null) {
            if (pause) {
                vvRecorded.pause();
            } else {
                vvRecorded.start();
            }
        }
    }

    /**
     * Back has three cases. On the adjust-photo screen, it returns to the camera and shows an ad.
     * In save mode, it restores editing. Otherwise, it closes the stickers panel if that is on
     * top, and if not, it returns to the camera without an ad.
     */
    @Override
    public void onBackPressed() {
        // The adjust stage is recognised by the toolbar title text, so the comparison depends on
        // that title staying the same.
        if (toolbarTitle.getText().toString().equalsIgnoreCase("ADJUST YOUR PHOTO")) {
            goPreviousActivity(true);
        } else {
            // ConfirmEditClickListener makes the forward icon INVISIBLE to mark save mode, and
            // this branch undoes each change it made.
            if (ivNavFore.getVisibility() == View.INVISIBLE) { // saving mode on
                setIvStickersMultitouchDisabled(true);
                setFabVisible(false);
                ivNavFore.setVisibility(View.VISIBLE);
                ivNavFore.setEnabled(true);
                findViewById(R.id.tlEffects).setVisibility(View.VISIBLE);
                llDownloadShare.setVisibility(View.GONE);
            } else {
                FragmentManager fragmentManager = getSupportFragmentManager();
                // back tab layouts
                int i = fragmentManager.getBackStackEntryCount() - 1;
                TabLayout tabLayout =(TabLayout) findViewById(R.id.tlEffects);
                if (tabLayout != null) {
                    findViewById(R.id.tlEffects).setVisibility(View.VISIBLE);
                }
                // Only StickersFragment is pushed onto the back stack here, with its class name as
                // the entry name, so matching the top name tells whether the stickers panel is
                // open.
                if (i > -1 && fragmentManager.getBackStackEntryAt(i)
                        .getName().equalsIgnoreCase(StickersFragment.class.getName())) {
                    super.onBackPressed();
                    // After the panel is popped, the add button comes back, and the next button
                    // comes back only when stickers exist.
                    fabAddSticker.setVisibility(View.VISIBLE);
                    if(TypoCache.getInstance().stickersSize() > 0){
                        fabSelect.setVisibility(View.VISIBLE);
                    }
                    else{
                        fabSelect.setVisibility(View.GONE);
                    }
                } else {
                    goPreviousActivity(false);
                }
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (TypoCache.getInstance().isVideoFile()) vvRecorded.pause();
    }

    /**
     * Frees the bitmaps held by the overlay views and drops their references before the temporary
     * files are removed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ivMask.unloadImages();
        ivPatterns.unloadImages();
        ivStickers.unloadImages();
        ivMask = null;
        ivPatterns = null;
        ivStickers = null;
        if (TypoCache.getInstance().isVideoFile()) {
            // Stopping playback releases the video file before it is deleted below.
            vvRecorded.stop();
            vvRecorded = null;
        }
        // The source media, scaledSrc and the audio copy are removed on every exit. Null entries,
        // a missing source path among them, are skipped.
        deleteTempFilesIfNecessary(new File[]{
                TypoCache.getInstance().getAbsolutePath() == null ? null : new File(TypoCache.getInstance().getAbsolutePath()),
                scaledSrc,
                audioFile
        });
        // isCreatingTypo is still true when no save finished, so the unfinished mask or image and
        // the video output are deleted as well.
        if (isCreatingTypo) {
            deleteTempFilesIfNecessary(new File[]{
                    file,
                    videoFile});
        }
        // Clearing TypoCache keeps the next session from inheriting this one's source, preset or
        // selections.
        TypoCache.getInstance().resetCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (TypoCache.getInstance().isVideoFile()) {
            vvRecorded.seekTo(0);
            vvRecorded.start();
        }
    }


    /**
     * The activity finishes and CameraActivity starts fresh; the flag decides whether an
     * interstitial ad is shown as well.
     */
    private void goPreviousActivity(boolean showAd) {
        this.finish();
        startActivity(new Intent(this, CameraActivity.class));
        if (showAd) {
            TypoApplication.typoApplication.showFacebookInterstitial();
        }
    }

    /**
     * Removes each non-null file from the MediaStore index first and then from disk; null entries
     * are skipped.
     */
    public void deleteTempFilesIfNecessary(File[] tempFiles) {
        for(File tmpFile : tempFiles) {
            if (tmpFile != null) {
                deleteFileFromMediaStore(getContentResolver(), tmpFile);
                tmpFile.delete();
            }
        }
    }

    /**
     * Deletes MediaStore rows whose data column equals the file path. The canonical path is tried
     * first, and the absolute path is tried only if nothing matched and the two paths differ, as
     * with a symlinked storage root.
     */
    private void deleteFileFromMediaStore(final ContentResolver contentResolver, final File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            // When the canonical path can't be resolved, the absolute path is used instead.
            canonicalPath = file.getAbsolutePath();
        }
        // The generic external Files URI covers images and videos alike, so a single delete call
        // works for either kind of output.
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = contentResolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

    /**
     * Opens the share chooser for the finished output and clears the saving flag, so a share can
     * be retried.
     */
    private void shareCreatedTypo() {
        saving = false;
        trackShare();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        String mimeType = (TypoCache.getInstance().getAudioResName() == null && !TypoCache.getInstance().isVideoFile()) ? "image/*" : "video/*";
        shareIntent.setType(mimeType);
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "#Typo");
        // The chooser is started for a result so that onActivityResult can leave the screen when
        // it returns.
        startActivityForResult(Intent.createChooser(shareIntent, "Share via"), SEND_REQUEST_CODE);
    }

    /**
     * Sends a share event and then one more event for the kind of typo; sound is checked before
     * video, so a photo with sound is counted as such.
     */
    private void trackShare() {
        TypoApplication application = (TypoApplication) getApplication();
        application.trackEvent("ui_action", "share_typo", "Share Clicked");
        if (TypoCache.getInstance().getAudioResName() != null) {
            application.trackEvent("ui_action", "share_typo", "Photo + Sound Typo");
        } else if (TypoCache.getInstance().isVideoFile()) {
            application.trackEvent("ui_action", "share_typo", "Video Typo");
        } else {
            application.trackEvent("ui_action", "share_typo", "Photo Typo");
        }
    }

    /**
     * Records the save event in the same way as trackShare, then leaves for the camera screen,
     * which ends the download flow.
     */
    private void trackDownload() {
        TypoApplication application = (TypoApplication) getApplication();
        application.trackEvent("ui_action", "save_typo", "Save Clicked");
        if (TypoCache.getInstance().getAudioResName() != null) {
            application.trackEvent("ui_action", "save_typo", "Photo + Sound Typo");
        } else if (TypoCache.getInstance().isVideoFile()) {
            application.trackEvent("ui_action", "save_typo", "Video Typo");
        } else {
            application.trackEvent("ui_action", "save_typo", "Photo Typo");
        }
        goPreviousActivity(true);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever the chooser returns, the screen closes afterwards.
        if (SEND_REQUEST_CODE == requestCode) goPreviousActivity(true);
    }

    /**
     * Handles touches on the sticker layer: it pauses the video during a touch, fades the delete
     * icon in and out, and removes the current sticker when it is released over the icon.
     */
    class DeleteZoneTouchListener implements OnImgTouchListener {
        @Override
        public void onImgTouch(MultiTouchController.PointInfo pointInfo) {
            // While a finger is down the video is paused, and it resumes on release.
            if (pointInfo.isDown()) {
                pauseVideo(true);
            } else {
                pauseVideo(false);
            }
            if (pointInfo.isDown()) {
                if (!touchDownAnimation) {
                    // The fade-in starts after a 100 ms delay and lasts 100 ms;
                    // ShowDeleteAnimatorListener makes the icon VISIBLE only when the fade-in
                    // ends.
                    ivDelete.animate().
                            alpha(1).
                            setStartDelay(100).
                            setDuration(100).
                            setListener(new ShowDeleteAnimatorListener());
                    touchDownAnimation = true;
                    touchUpAnimation = false;
                }
                if (pointInfo.isMultiTouch()) {
                    lastMultiTouchMillis = System.currentTimeMillis();
                }
                // The icon switches to its highlighted image while the point is over it, as
                // feedback before release.
                if (isPointOver(pointInfo, ivDelete)) {
                    ivDelete.setImageResource(R.drawable.delete_img_on);
                } else {
                    ivDelete.setImageResource(R.drawable.delete_img_off);
                }
            } else if (!pointInfo.isDown() && !pointInfo.isMultiTouch()) {
                // Removal needs three things: a single-finger release, more than 200 ms since the
                // last multi-touch (so the end of a pinch doesn't count as a drop), and an icon
                // that is already visible.
                if (System.currentTimeMillis() - lastMultiTouchMillis > 200 &&
                        isPointOver(pointInfo, ivDelete) && ivDelete.getVisibility() == View.VISIBLE) {
                    ivStickers.removeCurrentImg();
                    int stickersSize = ivStickers.getmImages().size();
                    // The new count goes back into TypoCache so the back and confirm handlers show
                    // the next-sticker button correctly.
                    TypoCache.getInstance().setStickersSize(stickersSize);
                    if(stickersSize > 0){
                        fabSelect.setVisibility(View.VISIBLE);
                    }
                    else{
                        fabSelect.setVisibility(View.GONE);
                    }
                }
                if (!touchUpAnimation) {
                    // The fade-out listener sets the icon to GONE when it ends, so the visibility
                    // check above fails until the next fade-in completes.
                    ivDelete.animate().
                            setListener(new HideDeleteAnimatorListener()).
                            alpha(0).
                            setDuration(100);
                    touchDownAnimation = false;
                    touchUpAnimation = true;
                }
            }
        }

        class HideDeleteAnimatorListener extends AnimatorListenerAdapter {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ivDelete.setVisibility(View.GONE);
            }
        }

        class ShowDeleteAnimatorListener extends AnimatorListenerAdapter {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ivDelete.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Playback starts only once the player reports it is prepared; the loop flag was set before
     * prepare in onCreate.
     */
    class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            vvRecorded.start();
        }
    }

    /**
     * Enters save mode. It locks the stickers, closes an open stickers panel, shows the download
     * and share buttons, and hides the effects tabs and the forward icon.
     */
    class ConfirmEditClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            setIvStickersMultitouchDisabled(true);
            setFabVisible(false);

            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                int i = fragmentManager.getBackStackEntryCount() - 1;
                // If the stickers panel is on top, the add and next buttons are shown again before
                // the panel is popped immediately, so save mode starts with no panel open.
                if (i > -1 && fragmentManager.getBackStackEntryAt(i)
                         .getName().equalsIgnoreCase(StickersFragment.class.getName())) {
                    fabAddSticker.setVisibility(View.VISIBLE);
                    if(TypoCache.getInstance().stickersSize() > 0){
                        fabSelect.setVisibility(View.VISIBLE);
                    }
                    else{
                        fabSelect.setVisibility(View.GONE);
                    }

                    getSupportFragmentManager().popBackStackImmediate();
                }
            }

            playSelectedSound();

            llDownloadShare.setVisibility(View.VISIBLE);
            fabDownload.setOnClickListener(new DownloadClickListener());
            fabShare.setOnClickListener(new ShareClickListener());
            // An INVISIBLE forward icon is the save-mode marker that onBackPressed and
            // CancelEditClickListener test.
            ivNavFore.setVisibility(View.INVISIBLE);
            ivNavFore.setEnabled(false);
            findViewById(R.id.tlEffects).setVisibility(View.INVISIBLE);
        }

        /**
         * Shares the typo. Both buttons are disabled first so a second tap can't start another
         * save; an existing contentUri means the output was already built and is shared again as
         * it is.
         */
        class ShareClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                fabDownload.setEnabled(false);
                fabShare.setEnabled(false);
                if (contentUri == null) {
                    // This pops the framework fragment back stack, which is separate from the
                    // support back stack used for the stickers panel.
                    if (getFragmentManager().getBackStackEntryCount() > 0)
                        getFragmentManager().popBackStackImmediate();
                    setIvStickersMultitouchDisabled(true);
                    createSharingTypo(true);
                } else {
                    shareCreatedTypo();
                }
            }
        }

        /**
         * Saves the typo like ShareClickListener but without sharing; if the output already
         * exists, it just returns to the camera screen.
         */
        class DownloadClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                fabDownload.setEnabled(false);
                fabShare.setEnabled(false);
                if (contentUri == null) {
                    if (getFragmentManager().getBackStackEntryCount() > 0)
                        getFragmentManager().popBackStackImmediate();
                    setIvStickersMultitouchDisabled(true);
                    createSharingTypo(false);
                } else {
                    goPreviousActivity(true);
                }
            }
        }
    }


    /**
     * Opens the stickers panel in the tab container with slide-from-bottom animations, and hides
     * both sticker buttons while the panel is open.
     */
    class AddStickerClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            v.setVisibility(View.GONE);
            fabSelect.setVisibility(View.GONE);
            StickersFragment fragment = new StickersFragment();

            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStackImmediate();
            }

            if (findViewById(R.id.tabContainer) != null) {
                getSupportFragmentManager().beginTransaction().
                        setCustomAnimations(
                                R.anim.enter_from_bottom,
                                R.anim.exit_to_bottom,
                                R.anim.enter_from_bottom,
                                R.anim.exit_to_bottom).
                        replace(R.id.tabContainer, fragment, fragment.getClass().getName()).
                        addToBackStack(fragment.getClass().getName()).
                        commitAllowingStateLoss();
            }
        }
    }

    /**
     * Toolbar back in editing mode: outside save mode it leaves for the camera with an ad, and in
     * save mode it restores editing in the same way as onBackPressed.
     */
    class CancelEditClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (ivNavFore.getVisibility() == View.VISIBLE) {
                goPreviousActivity(true);
            } else {
                setIvStickersMultitouchDisabled(true);
                setFabVisible(false);
                ivNavFore.setVisibility(View.VISIBLE);

                findViewById(R.id.tlEffects).setVisibility(View.VISIBLE);
                ivNavFore.setEnabled(true);
                llDownloadShare.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Saves a video typo. It captures the overlay as a square PNG, runs FFmpeg twice to scale and
     * crop the source and then put the overlay on top, and publishes the result. Progress runs
     * from 0 to 50% in the first pass and from 50 to 100% in the second.
     */
    public class SaveVideoTask extends AsyncTask<Void, Void, Boolean> {
        Context context;
        String filePath, fileName;
        boolean haveToShare;
        public ProgressDialog progress;
        private Bitmap bitmap;
        private FrameLayout frameLayout;

        public SaveVideoTask(String filePath, String fileName, boolean haveToShare, Context context) {
            this.filePath = filePath;
            this.fileName = fileName;
            this.haveToShare = haveToShare;
            this.context = context;
            // Starting a save marks the output as unfinished until finalizeCreation runs.
            isCreatingTypo = true;

        }

        /**
         * Runs on the UI thread because it reads the view hierarchy: it shows the signature view
         * and renders the edit frame into a bitmap before any background work.
         */
        @Override
        protected void onPreExecute() {
            progress = ProgressDialog.show(context, "Saving...",
                    "Please wait");
            ((ImageView) findViewById(R.id.ivTypoSign)).setVisibility(View.VISIBLE);
            frameLayout = (FrameLayout) findViewById(R.id.typoMakeView);
            frameLayout.setDrawingCacheEnabled(true);
            // The overlay bitmap is a transparent square with sides equal to the activity width,
            // the same size as the cropped video, so the overlay covers it exactly.
            bitmap = Bitmap.createBitmap(activityWidth, activityWidth, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.TRANSPARENT);
            MTBitmapMerger.combineBitmaps(bitmap, frameLayout.getDrawingCache());
            frameLayout.setDrawingCacheEnabled(false);

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The mask and the scaled intermediate carry timestamps to keep them apart; only the
            // final MP4 uses the user-facing name.
            file = new File(filePath, "mask" + System.currentTimeMillis() + ".png");
            scaledSrc = new File(filePath, "scaledSrc" + System.currentTimeMillis() + ".mp4");
            videoFile = new File(filePath, fileName + ".mp4");
            try {
                FileOutputStream fo = new FileOutputStream(file);
                // PNG keeps the transparency the overlay needs; the quality value has no effect
                // for the lossless PNG format.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fo);
                fo.flush();
                fo.close();
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean val) {
            Log.d("Typo", "onPostExecute SaveVideoTask");
            // The bitmap is freed right away because its contents now exist on disk.
            bitmap.recycle();
            bitmap = null;
            if (!val) {
                Toast.makeText(context, "Error ocurred", Toast.LENGTH_SHORT).show();
                goPreviousActivity(true);
                return;
            }
            // The first FFmpeg pass reads the original source path from TypoCache.
            createVideo(TypoCache.getInstance().getAbsolutePath(), file.getAbsolutePath(), videoFile.getAbsolutePath());
        }

        /**
         * Runs the first FFmpeg pass, which scales the source to cover an activityWidth square and
         * crops it to that square; its onFinish starts the overlay pass.
         */
        private void createVideo(final String videoPath, final String maskPath, final String connectedVideo) {
            FFmpeg ffmpeg = FFmpeg.getInstance(getBaseContext());
            try {
                ffmpeg.loadBinary(new SaveVideoLoadHandler());
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(videoPath);
                // Rotation metadata is read as well, because a portrait recording is often stored
                // landscape with a rotation tag.
                int rotation = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                int videoHeight = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                int videoWidth = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                try {
                    mediaMetadataRetriever.release();
                } catch (IOException ignored) {
                }
                // For 90 or 270 degrees the stored width and height are swapped. For example,
                // 1920x1080 with rotation 90 becomes 1080 wide and 1920 high.
                if (rotation % 180 != 0) {
                    int tmp = videoHeight;
                    videoHeight = videoWidth;
                    videoWidth = tmp;
                }
                int requiredHeight, requiredWidth;
                // Both scale factors map one side onto the square side, and the larger one is used
                // so the video fills the square. With a side of 1080 and a 1080x1920 video, wScale
                // is 1.0 and hScale is 0.5625, which gives 1080x1920.
                float wScale = activityWidth / (float) videoWidth;
                float hScale = activityWidth / (float) videoHeight;
                if (wScale > hScale) {
                    requiredWidth = activityWidth;
                    requiredHeight = (int) (videoHeight * wScale);
                } else {
                    requiredHeight = activityWidth;
                    requiredWidth = (int) (videoWidth * hScale);
                }
                final String scale = "scale=" + requiredWidth + ":" + requiredHeight;
                String[] cmd = {
                        "-i",
                        videoPath,
                        "-filter_complex",
                        scale + (TypoCache.getInstance().isGalleryFile()?
                                ",crop=" + activityWidth + ":" + activityWidth + ":"
                                        + Math.abs(Math.round((requiredWidth - activityWidth)/2))+ ":"
                                        + Math.abs(Math.round((requiredHeight - activityWidth)/2))
                                : ",crop=" + activityWidth + ":" + activityWidth + ":"
                                        + Math.abs(Math.round((requiredWidth - activityWidth)/2))+ ":"
                                        + "0" ),
                        "-c:v",
                        "libx264",
                        "-preset",
                        "ultrafast",
                        "-fastfirstpass",
                        "1",
                        "-threads",
                        "0",
                        "-thread_type",
                        "frame",
                        "-b:v",
                        "5000k",
                        "-profile:v",
                        "baseline",
                        scaledSrc.getAbsolutePath()
                };

                // One-element array so the anonymous handler can update it; it holds the longest
                // Duration value seen in FFmpeg's log.
                final float[] time = {0};  // at same time, this provides duration of video
                final Pattern p1 = Pattern.compile("Duration: [0-9]{2}:[0-9]{2}:[0-9]{2}.[0-9]{2}");
                final Pattern p2 = Pattern.compile("time=[0-9]{2}:[0-9]{2}:[0-9]{2}.[0-9]{2}");

                ffmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {

                    @Override
                    public void onSuccess(String s) {
                    }

                    @Override
                    public void onProgress(String message) {
                        // A Duration line sets the total, and the handler returns early so that
                        // line is never read as progress.
                        Matcher mTime = p1.matcher(message);
                        if (mTime.find()) {
                            String durationStr = mTime.group(0);
                            if (durationStr != null) {
                                // The matched text is passed to MTStringTimeToFloat with the
                                // separator that follows its label.
                                float duration = MTStringTimeToFloat.stringToSeconds(durationStr, ": ");
                                if (duration > time[0]) {
                                    time[0] = duration;
                                }
                            }
                            return;
                        }
                        Matcher m = p2.matcher(message);
                        if (m.find()) {
                            String elapsedTimeStr = m.group(0);
                            if (elapsedTimeStr != null) {
                                float elapsedTime = MTStringTimeToFloat.stringToSeconds(elapsedTimeStr, "=");
                                if (time[0] > 0 && elapsedTime > 0) {
                                    // first pass covers 0-50%
                                    int progress = (int) (elapsedTime * 50 / time[0]);
                                    if (progress > 50) progress = 50;
                                    SaveVideoTask.this.progress.setMessage("Making Typo+: " + progress + "%");
                                }
                            }

                        }
                    }

                    @Override
                    public void onFailure(String s) {
                        Toast.makeText(SaveVideoTask.this.context, "Error ocurred", Toast.LENGTH_SHORT).show();
                        goPreviousActivity(true);
                    }

                    @Override
                    public void onStart() {
                        Log.d("TitoDeb", "Started 1");
                    }

                    @Override
                    public void onFinish() {
                        Log.d("TitoDeb", "Finished 1");
                        // The overlay pass runs from onFinish, which follows this pass.
                        makeVideoWithMask(maskPath, connectedVideo, ffmpeg);
                    }
                });
            } catch (FFmpegNotSupportedException | FFmpegCommandAlreadyRunningException e) {
                Toast.makeText(this.context, "Error ocurred", Toast.LENGTH_SHORT).show();
                goPreviousActivity(true);
            }
        }

        /**
         * Second FFmpeg pass: it lays the PNG mask over the scaled square video and writes the
         * final MP4.
         */
        private void makeVideoWithMask(final String maskPath, final String connectedVideo, FFmpeg ffmpeg) {
            // The overlay is placed at x 0 and at main height minus overlay height, which aligns
            // the bottoms; for two squares of the same size that means y 0. setdar makes the
            // display aspect 1:1.
            String[] cmd = {"-i", scaledSrc.getAbsolutePath(), "-i", maskPath, "-filter_complex", "overlay=0:main_h-overlay_h-0,setdar=ratio=1/1", "-c:v", "libx264", "-preset", "ultrafast" , "-b:v", "5000k", "-profile:v", "baseline", connectedVideo};
            final float[] time = {0};
            final Pattern p1 = Pattern.compile("Duration: [0-9]{2}:[0-9]{2}:[0-9]{2}.[0-9]{2}");
            final Pattern p2 = Pattern.compile("time=[0-9]{2}:[0-9]{2}:[0-9]{2}.[0-9]{2}");
            try {
                ffmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {

                    @Override
                    public void onSuccess(String s) {
                    }

                    @Override
                    public void onProgress(String message) {
                        Matcher mTime = p1.matcher(message);
                        if (mTime.find()) {
                            String durationStr = mTime.group(0);
                            if (durationStr != null) {
                                float duration = MTStringTimeToFloat.stringToSeconds(durationStr, ": ");
                                if (duration > time[0]) {
                                    time[0] = duration;
                                }
                            }
                            return;
                        }
                        Matcher m = p2.matcher(message);
                        if (m.find()) {
                            String elapsedTimeStr = m.group(0);
                            if (elapsedTimeStr != null) {
                                float elapsedTime = MTStringTimeToFloat.stringToSeconds(elapsedTimeStr, "=");
                                if (time[0] > 0 && elapsedTime > 0) {
                                    // second pass covers 50-100%
                                    int progress = (int) (50 + elapsedTime * 50 / time[0]);
                                    if (progress > 100) progress = 100;
                                    SaveVideoTask.this.progress.setMessage("Making Typo+: " + progress + "%");
                                }
                            }

                        }
                    }

                    @Override
                    public void onFailure(String s) {
                        Toast.makeText(SaveVideoTask.this.context, "Error ocurred", Toast.LENGTH_SHORT).show();
                        goPreviousActivity(true);
                    }

                    @Override
                    public void onStart() {
                        Log.d("TitoDeb", "Started 2");
                    }

                    @Override
                    public void onFinish() {
                        Log.d("TitoDeb", "Finished 2");
                        SaveVideoTask.this.progress.setMessage("Completed");
                        // Once the final video exists, the mask PNG and the scaled intermediate
                        // are deleted.
                        deleteTempFilesIfNecessary(new File[]{file, scaledSrc});
                        finalizeCreation(videoFile);
                    }
                });
            } catch (FFmpegCommandAlreadyRunningException e) {
                Toast.makeText(this.context, "Error ocurred", Toast.LENGTH_SHORT).show();
                goPreviousActivity(true);
            }
        }


        /**
         * Publishes the output: it requests a media scan of the file and stores its URI in
         * contentUri so later taps reuse it. It then shares or records a download, and marks
         * creation as finished so onDestroy keeps the file.
         */
        public void finalizeCreation(File file) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
            if (haveToShare) {
                shareCreatedTypo();
            } else {
                trackDownload();
            }
            fabDownload.setEnabled(false);
            fabShare.setEnabled(false);
            progress.dismiss();
            isCreatingTypo = false;
        }

        /**
         * The binary load callbacks are empty, so a load failure is only noticed when the execute
         * call fails.
         */
        class SaveVideoLoadHandler extends LoadBinaryResponseHandler {
            @Override
            public void onFailure() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess() {
            }
        }

    }

    /**
     * Saves a photo typo. The filtered photo with the overlay merged in is written as a JPEG; if a
     * sound is selected, that JPEG and the sound are combined by FFmpeg into an MP4.
     */
    public class SaveImageTask extends AsyncTask<Bitmap, Void, Boolean> {
        Context context;
        String filePath, fileName;
        boolean haveToShare;
        private Bitmap bitmap;
        private FrameLayout frameLayout;
        public SaveImageTask(String filePath, String fileName, boolean haveToShare, Context context) {
            this.filePath = filePath;
            this.fileName = fileName;
            this.haveToShare = haveToShare;
            this.context = context;
            isCreatingTypo = true;
        }

        @Override
        protected void onPreExecute() {
            // SaveImageTask has no progress field of its own, so this assigns the activity's
            // dialog, which createAudioVideo updates through TypoEditActivity.this.
            progress = ProgressDialog.show(context, "Saving...",
                    "Please wait");
            ((ImageView) findViewById(R.id.ivTypoSign)).setVisibility(View.VISIBLE);
            frameLayout = (FrameLayout) findViewById(R.id.typoMakeView);
            frameLayout.setDrawingCacheEnabled(true);
            // The photo is taken with the current GPU filter applied, and the edit frame's drawing
            // cache is merged into it.
            bitmap = ivPhoto.getGPUImage().getBitmapWithFilterApplied();
            MTBitmapMerger.combineBitmaps(bitmap, frameLayout.getDrawingCache());
            frameLayout.setDrawingCacheEnabled(false);

        }

        @Override
        protected Boolean doInBackground(Bitmap... params) {
            int rawFileId = -1;
            // Without a sound the JPEG is the final output under the user-facing name; with a
            // sound the JPEG is temporary and the MP4 takes that name.
            if (TypoCache.getInstance().getAudioResName() == null) {
                file = new File(filePath, fileName + ".jpg");
            } else {
                file = new File(filePath, "tempImg" + System.currentTimeMillis() + ".jpg");
                videoFile = new File(filePath, fileName + ".mp4");
                // The sound is looked up by its name among the app's raw resources.
                rawFileId = getResources().getIdentifier(TypoCache.getInstance().getAudioResName(), "raw", getPackageName());
            }
            try {
                FileOutputStream fo = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fo);
                fo.flush();
                fo.close();
                // The sound is copied to a temporary file only when a sound was selected, because
                // FFmpeg needs a file path and can't read a raw resource.
                if (rawFileId != -1) {
                    audioFile = new File(filePath, "audioTemp" + System.currentTimeMillis() + ".aac");
                    getAudioFilePath(audioFile, rawFileId);
                }
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean val) {
            Log.d("Typo+", "onPostExecute SaveImageTask");
            bitmap.recycle();
            bitmap = null;
            if (!val) {
                Toast.makeText(context, "Error ocurred", Toast.LENGTH_SHORT).show();
                goPreviousActivity(true);
                return;
            }
            // A non-null videoFile means the sound branch ran, so the JPEG and the audio still
            // have to be combined.
            if (videoFile != null) {
                createAudioVideo(audioFile.getAbsolutePath(), file.getAbsolutePath(), videoFile.getAbsolutePath());
            } else {
                finalizeCreation(file);
            }
        }

        /**
         * Same as SaveVideoTask's finalizeCreation, except the dialog is dismissed after
         * isCreatingTypo is cleared.
         */
        public void finalizeCreation(File file) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
            if (haveToShare) {
                shareCreatedTypo();
            } else {
                trackDownload();
            }
            fabDownload.setEnabled(false);
            fabShare.setEnabled(false);
            isCreatingTypo = false;
            progress.dismiss();
        }

        /**
         * Copies a raw resource into the given file in 1 KB chunks and returns the file's absolute
         * path; read or write errors go to the caller.
         */
        public String getAudioFilePath(File file, final int soundResId ) throws IOException{

            InputStream resourceReader = getResources().openRawResource(soundResId);
            FileOutputStream writer = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int count;
            // read returns -1 at the end of the stream, and the loop also stops at a 0 result.
            while((count=resourceReader.read(buffer))>0){
                writer.write(buffer,0,count);
            }
            resourceReader.close();
            writer.flush();
            writer.close();
            file.createNewFile();
            return file.getAbsolutePath();
        }

        private void createAudioVideo(final String audioFile, final String videoPath, final String connectedVideo) {
            FFmpeg ffmpeg = FFmpeg.getInstance(getBaseContext());
            try {
                ffmpeg.loadBinary(new SaveImageLoadHandler());
                // The still image is looped as video frames, and -shortest ends the output when
                // the audio ends. yuv420p is the pixel format that common players accept for
                // H.264.
                String[] cmd = {"-loop", "1", "-i", videoPath, "-i", audioFile, "-c:v", "libx264", "-preset", "ultrafast", "-tune", "stillimage", "-b:v", "5000k", "-profile:v", "baseline","-vf", "setdar=ratio=1/1","-c:a","aac","-b:a","128k", "-pix_fmt", "yuv420p", "-shortest", connectedVideo};
                final float[] time = {0};
                final Pattern p1 = Pattern.compile("Duration: [0-9]{2}:[0-9]{2}:[0-9]{2}.[0-9]{2}");
                final Pattern p2 = Pattern.compile("time=[0-9]{2}:[0-9]{2}:[0-9]{2}.[0-9]{2}");
                ffmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {
                    @Override
                    public void onSuccess(String s) {
                        Log.d("Typo+", "onSuccess");
                    }

                    @Override
                    public void onProgress(String message) {
                        Matcher mTime = p1.matcher(message);
                        if (mTime.find()) {
                            String durationStr = mTime.group(0);
                            if (durationStr != null) {
                                float duration = MTStringTimeToFloat.stringToSeconds(durationStr, ": ");
                                if (duration > time[0]) {
                                    time[0] = duration;
                                }
                            }
                            return;
                        }
                        Matcher m = p2.matcher(message);
                        if (m.find()) {
                            String elapsedTimeStr = m.group(0);
                            if (elapsedTimeStr != null) {
                                float elapsedTime = MTStringTimeToFloat.stringToSeconds(elapsedTimeStr, "=");
                                if (time[0] > 0 && elapsedTime > 0) {
                                    // This single pass covers the whole range. For example, 3 s
                                    // elapsed of 12 s gives 100*3/12 = 25%, capped at 100.
                                    int progress = (int) (100 * elapsedTime / time[0]);
                                    if (progress > 100) progress = 100;
                                    TypoEditActivity.this.progress.setMessage("Making Typo+: " + progress + "%");
                                }
                            }

                        }
                    }

                    @Override
                    public void onFailure(String s) {
                        Log.d("Typo", "onFailure");
                        Toast.makeText(SaveImageTask.this.context, "Error ocurred", Toast.LENGTH_SHORT).show();
                        goPreviousActivity(true);
                    }

                    @Override
                    public void onStart() {
                        Log.d("Typo", "onStart");
                    }

                    @Override
                    public void onFinish() {
                        Log.d("Typo", "onFinish");
                        TypoEditActivity.this.progress.setMessage("Completed");
                        // The audio copy and the temporary JPEG are deleted once the MP4 exists;
                        // TypoEditActivity.this.audioFile is named explicitly because the
                        // parameter hides the field.
                        deleteTempFilesIfNecessary(new File[]{TypoEditActivity.this.audioFile, file});
                        finalizeCreation(videoFile);
                    }
                });
            } catch (FFmpegNotSupportedException | FFmpegCommandAlreadyRunningException e) {
                Toast.makeText(this.context, "Error ocurred", Toast.LENGTH_SHORT).show();
                goPreviousActivity(true);
            }
        }

        class SaveImageLoadHandler extends LoadBinaryResponseHandler {
            @Override
            public void onFailure() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess() {
            }
        }
    }

    /**
     * Back-icon handler for the adjust stage; it goes through onBackPressed so the title check
     * there takes effect.
     */
    class ImageBackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    /**
     * Back-icon handler for the words design stage; the toolbar icon and the system back button go
     * through the same logic.
     */
    class DesignBackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    /**
     * Runs once after the first layout, then removes itself. It sets the button row's bottom
     * margin to half the reference height minus half the FAB height, so both are centred on the
     * same line: a reference of 400 and a FAB of 112 give 200 - 56 = 144.
     */
    class ButtonMarginLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            rlMarginReference.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlButtons.getLayoutParams();
            params.setMargins(0, 0, 0, (rlMarginReference.getMeasuredHeight()/2) - (fabDownload.getMeasuredHeight()/2));
            rlButtons.setLayoutParams(params);
        }
    }
    /**
     * Moves the selection to the next sticker, so a sticker that lies under another one can still
     * be reached.
     */
    class SelectNextClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
          ivStickers.selectNextImg();
        }
    }
}

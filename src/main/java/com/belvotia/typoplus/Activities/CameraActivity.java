/*
 * Sets up a pager of presets and three buttons, each of which launches another app for a result
 * under its own request code. onActivityResult matches that code, gets a file the app owns, and
 * passes it to openEditor along with the pager's current page. The photo path depends on shared
 * state: the take-photo click stores its target file in photoFile before the camera starts, and
 * the result later reads that same field. Video and gallery results arrive as content URIs and are
 * streamed into a new file under getFilesDir first. A failed copy shows a short toast instead of
 * opening the editor.
 */
package com.belvotia.typoplus.Activities;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.belvotia.typoplus.Cache.TypoCache;
import com.belvotia.typoplus.DataTest.HardcodedPresets;
import com.belvotia.typoplus.Fragments.PresetFragment;
import com.belvotia.typoplus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Launcher screen: the presets in a pager (page 0 is no preset) and three buttons that ask the
 * device's camera or gallery app for media. The media lands in a file of the app's own, goes into
 * TypoCache with the current page's preset, and TypoEditActivity opens.
 */
public class CameraActivity extends AppCompatActivity
{
    /**
     * The three codes only need to differ from each other, because onActivityResult uses them to
     * tell which button started the request that is returning.
     */
    private static final int REQUEST_PHOTO = 1;
    private static final int REQUEST_VIDEO = 2;
    private static final int REQUEST_GALLERY = 3;

    /**
     * The current item of this pager is also the preset index given to TypoCache. The page showing
     * when the result arrives therefore decides the preset.
     */
    private ViewPager vpPresets;
    /**
     * The file the camera app writes the photo to.
     */
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        vpPresets = (ViewPager) findViewById(R.id.vpPresets);
        vpPresets.setAdapter(new PresetsPagerAdapter(getSupportFragmentManager()));

        findViewById(R.id.btnTakePhoto).setOnClickListener(new TakePhotoClickListener());
        findViewById(R.id.btnRecordVideo).setOnClickListener(new RecordVideoClickListener());
        findViewById(R.id.btnGallery).setOnClickListener(new GalleryClickListener());
    }

    /**
     * The name is "media" followed by the current time in milliseconds and the extension, so each
     * tap normally gets a new file inside the app's private files folder.
     */
    private File newMediaFile(String extension)
    {
        return new File(getFilesDir(), "media" + System.currentTimeMillis() + extension);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed request leaves the screen as it is.
        if (resultCode != RESULT_OK)
        {
            return;
        }
        try
        {
            // photoFile was set by TakePhotoClickListener before the camera started. The camera
            // wrote straight into it through EXTRA_OUTPUT, so no copy is made here.
            if (requestCode == REQUEST_PHOTO)
            {
                // Neither a gallery type nor "video": TypoCache then treats it as a camera photo.
                openEditor(photoFile, "photo");
            }
            else if (requestCode == REQUEST_VIDEO)
            {
                // Without EXTRA_OUTPUT the capture app saves the video where it chooses and
                // returns its URI in data, so the bytes are copied into a new ".mp4" file.
                openEditor(copyToOwnFile(data.getData(), ".mp4"), "video");
            }
            else if (requestCode == REQUEST_GALLERY)
            {
                // The MIME type comes from the content resolver for the returned URI. A null or
                // non-video type falls through to the photo branch.
                String mimeType = data.resolveType(getContentResolver());
                if (mimeType != null && mimeType.startsWith("video/"))
                {
                    openEditor(copyToOwnFile(data.getData(), ".mp4"), TypoCache.GALLERY_VIDEO);
                }
                else
                {
                    openEditor(copyToOwnFile(data.getData(), ".jpg"), TypoCache.GALLERY_PHOTO);
                }
            }
        }
        catch (IOException e)
        {
            Toast.makeText(this, "There was a problem opening your media", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * TypoEditActivity deletes the source file when it closes, so picked media is copied first.
     */
    private File copyToOwnFile(Uri uri, String extension) throws IOException
    {
        File file = newMediaFile(extension);
        // Both streams are closed only after the loop finishes normally.
        InputStream in = getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        int count;
        // The loop moves 8192-byte chunks until read returns -1 at the end of the stream.
        while ((count = in.read(buffer)) > 0)
        {
            out.write(buffer, 0, count);
        }
        in.close();
        out.close();
        return file;
    }

    private void openEditor(File file, String type)
    {
        // TypoCache is filled first and TypoEditActivity is started only afterwards. The preset
        // index is the same one PresetsPagerAdapter used to build the page now showing.
        TypoCache.getInstance().setPhotoTakenParams(file.getAbsolutePath(),
                Camera.CameraInfo.CAMERA_FACING_BACK, type, 0,
                HardcodedPresets.getInstance().getPresetForIndex(vpPresets.getCurrentItem()));
        startActivity(new Intent(this, TypoEditActivity.class));
    }

    class PresetsPagerAdapter extends FragmentPagerAdapter
    {
        PresetsPagerAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position)
        {
            // A new fragment is made for each page with the preset at the same index that
            // openEditor later reads through getCurrentItem, so page and preset stay matched.
            PresetFragment fragment = new PresetFragment();
            fragment.setPreset(HardcodedPresets.getInstance().getPresetForIndex(position));
            return fragment;
        }

        @Override
        public int getCount()
        {
            // One page per preset, page 0 included.
            return HardcodedPresets.getInstance().getPresetsSize();
        }
    }

    class TakePhotoClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // A fresh file is made for every tap, and the field keeps it until onActivityResult.
            photoFile = newMediaFile(".jpg");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // FileProvider turns the private file into a content URI whose authority is the
            // package name plus ".fileprovider". That authority must match a provider declared for
            // the app, or getUriForFile throws IllegalArgumentException.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(CameraActivity.this,
                    getPackageName() + ".fileprovider", photoFile));
            // The write grant lets the camera app write into the URI of the app's own file.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_PHOTO);
        }
    }

    class RecordVideoClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO);
        }
    }

    class GalleryClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // setType alone would accept only images. EXTRA_MIME_TYPES widens the choice to images
            // and videos for pickers that honour it.
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            startActivityForResult(intent, REQUEST_GALLERY);
        }
    }
}

/*
 * Shows the cached photo in an editable square view. When the toolbar's done icon is tapped, it
 * writes what the view currently draws back over the cached file as a JPEG and tells the host
 * activity through TypoEditListener.onImageAdjusted. Gallery picks are only decoded and scaled,
 * while camera captures go through the crop-and-scale decoder. With no cached path it shows an
 * error, reopens CameraActivity and finishes the current activity.
 */
package com.belvotia.typoplus.Fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belvotia.typoplus.Activities.CameraActivity;
import com.belvotia.typoplus.Cache.TypoCache;
import com.belvotia.typoplus.Interfaces.TypoEditListener;
import com.belvotia.typoplus.MT.MTBitmapDecoder;
import com.belvotia.typoplus.MT.MTEditableImageView;
import com.belvotia.typoplus.MT.MTScreenMetrics;
import com.belvotia.typoplus.MT.MTTextView;
import com.belvotia.typoplus.R;
import com.belvotia.typoplus.TypoApplication;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AdjustImageFragment extends Fragment
{
    private TypoEditListener mListener;
    private Toolbar toolbar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The listener stays null if the host does not implement TypoEditListener. The done
        // handler calls it without a check, so hosts of this fragment need to implement it.
        if(context instanceof TypoEditListener)
        {
            mListener = (TypoEditListener)context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_adjust_image,container, false);

        LinearLayout adView = (LinearLayout) view.findViewById(R.id.adView);
        TypoApplication.typoApplication.showFacebookBanner(adView);

        if(TypoCache.getInstance().getAbsolutePath() != null)
        {
            ((TypoApplication) getActivity().getApplication()).trackScreen("Adjust Image Fragment");

            final MTEditableImageView ivImage = (MTEditableImageView) view.findViewById(R.id.ivImage);

            // The activity width is used for both sides, which gives a square container as wide as
            // the activity.
            int measuredWidthAndHeight = MTScreenMetrics.getActivityWidth(getResources());
            ivImage.setContainerSize(measuredWidthAndHeight, measuredWidthAndHeight);

            // Gallery files are only scaled to fit the square, while camera files are also cropped
            // by the decoder.
            if(TypoCache.getInstance().isGalleryFile())
            {
                ivImage.setImageBitmap(MTBitmapDecoder.decodeAndScaleBitmap(TypoCache.getInstance().getAbsolutePath(), measuredWidthAndHeight, measuredWidthAndHeight));
            }
            else
            {
                ivImage.setImageBitmap(MTBitmapDecoder.decodeCropAndScaleBitmap(TypoCache.getInstance().getAbsolutePath(), measuredWidthAndHeight, measuredWidthAndHeight, 2));
            }
            //prepare toolbar
            toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar_typo_edit);
            // The toolbar is found in the activity's layout rather than in this fragment's view.
            // It is made visible here and given this screen's title and done icon.
            toolbar.setVisibility(View.VISIBLE);
            ((MTTextView) toolbar.findViewById(R.id.toolbar_title)).setText("Adjust your photo");
            //set done icon
            ((ImageView) toolbar.findViewById(R.id.toolbar_right_icon)).setVisibility(View.VISIBLE);
            ((ImageView) toolbar.findViewById(R.id.toolbar_right_icon)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    TypoApplication.typoApplication.showFacebookInterstitial();

                    // Clicks are disabled while the file is written so that a second tap cannot
                    // start another write. Every path turns them back on at the end of the
                    // handler.
                    view.setClickable(false);
                    FileOutputStream out;
                    try {
                        // Opening the stream truncates the cached file, so the adjusted image
                        // replaces the original at the same path that later screens read.
                        out = new FileOutputStream(TypoCache.getInstance().getAbsolutePath());
                        try {
                            // Enabling the drawing cache renders the view as it is currently
                            // drawn. The cache is compressed at JPEG quality 70 and then switched
                            // off again.
                            ivImage.setDrawingCacheEnabled(true);
                            ivImage.getDrawingCache().compress(Bitmap.CompressFormat.JPEG, 70, out);
                            ivImage.setDrawingCacheEnabled(false);
                            out.flush();
                            out.close();

                            // The listener is notified only after the stream has been flushed and
                            // closed, so the file is complete when the next step reads it.
                            mListener.onImageAdjusted();

                            ivImage.setImageBitmap(null);

                        } catch (FileNotFoundException e) {
                            Toast.makeText(getContext(), "Problem adjusting your photo", Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                            view.setClickable(true);
                        } catch (IOException e) {
                            Toast.makeText(getContext(), "Problem adjusting your photo", Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                            view.setClickable(true);
                        }
                    } catch (FileNotFoundException e) {
                        // Reached when the cached path cannot be opened for writing, and the
                        // activity is finished.
                        Toast.makeText(getContext(), "Problem adjusting your photo", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                        view.setClickable(true);
                    }
                    view.setClickable(true);
                }
            });
        }
        else
        {
            // With no cached path there is nothing to adjust, so the user is sent back to the
            // camera screen.
            Toast.makeText(getContext(), "There was a problem opening your image", Toast.LENGTH_SHORT).show();
            getActivity().startActivity(new Intent(getActivity(), CameraActivity.class));
            getActivity().finish();
        }

        return view;
    }
}

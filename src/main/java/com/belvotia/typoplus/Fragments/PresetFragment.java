/*
 * Displays one preset's first crop pattern in a PhotoSortrView with multi-touch turned off.
 * setPreset has to be called before the view is created.
 */
package com.belvotia.typoplus.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvotia.typoplus.Model.Preset;
import com.belvotia.typoplus.MultiTouchView.PhotoSortrView;
import com.belvotia.typoplus.R;

public class PresetFragment extends Fragment
{
    private Preset preset;

    public void setPreset(Preset preset) {
        this.preset = preset;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_preset, container, false);

        // With no preset, or with a preset that has no crop patterns, the inflated layout is
        // returned as it is and the shape view is not made visible.
        if(preset != null && preset.getCropPatterns().size() > 0)
        {
            PhotoSortrView photoSortrView = (PhotoSortrView) view.findViewById(R.id.ivBackground);
            photoSortrView.setDefaultValues();
            photoSortrView.setVisibility(View.VISIBLE);
            photoSortrView.setMultiTouchDisabled(true);
            // Only the first crop pattern is drawn, even if the preset holds several.
            photoSortrView.addShapeImage(getContext(), preset.getCropPatterns().get(0).getImageResId(), true);
        }

        return view;
    }
}

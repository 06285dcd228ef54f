/*
 * Builds a fixed, lazily created list of presets and looks them up by position. Slot 0 holds null
 * and is followed by five presets, each built from one pattern drawable, so the list has six
 * entries.
 */
package com.belvotia.typoplus.DataTest;

import com.belvotia.typoplus.Model.CropPattern;
import com.belvotia.typoplus.Model.Preset;
import com.belvotia.typoplus.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HardcodedPresets
{
    private List<Preset> presets;

    private static HardcodedPresets instance;

    private HardcodedPresets()
    {
        presets = new ArrayList<>();

        // Every preset uses the transparent color resource and one crop pattern of its own.
        Preset preset0 = new Preset(android.R.color.transparent, Arrays.asList(new CropPattern(R.drawable.preset_pattern_1)));

        Preset preset1 = new Preset(android.R.color.transparent, Arrays.asList(new CropPattern(R.drawable.preset_pattern_2)));

        Preset preset2 = new Preset(android.R.color.transparent, Arrays.asList(new CropPattern(R.drawable.preset_pattern_3)));

        Preset preset3 = new Preset(android.R.color.transparent, Arrays.asList(new CropPattern(R.drawable.preset_pattern_4)));

        Preset preset4 = new Preset(android.R.color.transparent, Arrays.asList(new CropPattern(R.drawable.preset_pattern_5)));

        // Index 0 maps to no preset, so preset0 sits at index 1.
        presets.add(null);
        presets.add(preset0);
        presets.add(preset1);
        presets.add(preset2);
        presets.add(preset3);
        presets.add(preset4);
    }

    public static HardcodedPresets getInstance()
    {
        if(instance == null)
        {
            instance = new HardcodedPresets();
        }
        return instance;
    }

    public Preset getPresetForIndex(int index)
    {
        // Indexes past the end fall back to 0 and so return null: with six entries, index 7 gives
        // 5 < 7, then index 0, then null. Negative indexes are passed through unchanged.
        index = presets.size()-1 < index ? 0 : index;

        return presets.get(index);
    }

    /**
     * The count includes the null slot, so this returns 6.
     */
    public int getPresetsSize()
    {
        if(presets != null) return presets.size();
        return 0;
    }
}

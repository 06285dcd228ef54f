/*
 * Holds the app-wide catalogues of sticker packs, shapes, sound packs, patterns, fonts and filters
 * in one lazily created instance. Every field stays null until initialize runs, so the getters
 * return null and the indexed lookups cannot work before then. Each indexed lookup maps a position
 * past the end to the first entry, so an out-of-range position falls back to a default instead of
 * going out of bounds.
 */
package com.belvotia.typoplus.Utils;

import android.content.Context;

import com.belvotia.typoplus.MT.MTFileManager;
import com.belvotia.typoplus.Model.Pattern;
import com.belvotia.typoplus.Model.Shape;
import com.belvotia.typoplus.Model.SoundPack;
import com.belvotia.typoplus.Model.StickerPack;
import com.belvotia.typoplus.R;

import java.util.ArrayList;
import java.util.List;

public class TypoConstraints {
    private static TypoConstraints instance;
    private List<StickerPack> stickerPackList;
    private List<Shape> shapes;
    private List<SoundPack> soundPackList;
    private List<Pattern> patterns;

    private String[] fonts;
    private String[] filters;

    private TypoConstraints() {
    }

    /**
     * Not synchronized; the instance is created on first call and reused after that.
     */
    public static TypoConstraints getInstance() {
        if (instance == null) {
            instance = new TypoConstraints();
        }
        return instance;
    }

    /**
     * A position past the last index gives the first font; with the 38 fonts listed in initialize,
     * position 5 gives index 5, and position 38 or 100 gives index 0.
     */
    public String getFontAt(int position) {
        int index = position > fonts.length - 1 ? 0 : position;
        return fonts[index];
    }

    /**
     * Steps to the next font and wraps around: with 38 fonts, index 5 gives 6 and index 37 gives
     * 0. Any index at or above the last one gives 0.
     */
    public int getNextFontIndex(int currentIndex) {
        return currentIndex >= fonts.length - 1 ? 0 : currentIndex + 1;
    }

    public StickerPack getStickerPackAt(int position) {
        // A position past the end falls back to index 0, so the list must hold at least one pack.
        int index = position > stickerPackList.size() - 1 ? 0 : position;
        return stickerPackList.get(index);
    }

    public List<StickerPack> getStickerPackList() {
        return stickerPackList;
    }

    /**
     * Must run before any other getter is used. Sticker packs, shapes and sound packs come from
     * MTFileManager, and patterns, fonts and filters are built here. Calling it again rebuilds
     * every catalogue.
     */
    public void initialize(Context context) {
        stickerPackList = MTFileManager.getInstance().loadStickerPacks(context);
        shapes = MTFileManager.getInstance().loadShapes(context);
        soundPackList = MTFileManager.getInstance().loadSoundPacks(context);
        patterns = setPatterns();
        // Font asset paths; a text layer's font index points into this array, so changing the
        // order or count changes which font saved indices select.
        fonts = new String[]{"fonts/air_americana.ttf", "fonts/beon.ttf",
                "fonts/big_splash.ttf", "fonts/bukhari.ttf",
                "fonts/cloister.ttf", "fonts/distant_galaxy.ttf",
                "fonts/dosis_bold.ttf", "fonts/dosis_medium.ttf",
                "fonts/double_feature.ttf",
                "fonts/FascinateInline-Regular.ttf",
                "fonts/Fascinate-Regular.ttf", "fonts/franks.ttf",
                "fonts/GOTHIC.TTF", "fonts/graffiti.ttf",
                "fonts/grand_hotel.ttf", "fonts/inside_out.otf",
                "fonts/kaiju_monster.ttf", "fonts/lcd_solid.ttf",
                "fonts/license.ttf", "fonts/Lot.ttf", "fonts/marker.ttf",
                "fonts/minimal.otf", "fonts/minimal_bold.otf",
                "fonts/Monofett.ttf", "fonts/monument_valley.otf",
                "fonts/neonclipper.ttf", "fonts/neoneon.otf",
                "fonts/new_rocker.ttf", "fonts/ninja.ttf",
                "fonts/park_lane.ttf", "fonts/ride_the_fader.ttf",
                "fonts/rustico.otf", "fonts/snickles.ttf",
                "fonts/spikes.ttf", "fonts/underwood.ttf",
                "fonts/VALStencil.ttf", "fonts/variane_script.ttf",
                "fonts/yesteryear.ttf"};

        // Filter entries in index order; getFilterAt returns the first entry, original.acv, for
        // any position past the end.
        filters = new String[]{"acv/original.acv", "acv/Brannan.acv",
                "inkwell", "acv/Sunny.acv", "acv/Blue-Dream.acv",
                "acv/Lord-Kelvin.acv", "acv/1977.acv", "acv/Nashville.acv",
                "acv/X-PRO-II.acv", "acv/Brown-Fields.acv"};


    }

    public String[] getFilters() {
        return filters;
    }

    public String getFilterAt(int position) {
        int index = position > filters.length - 1 ? 0 : position;
        return filters[index];
    }


    public List<Shape> getShapes() {
        return shapes;
    }


    /**
     * Builds 21 entries, with the transparent-image entry at position 0. It also assigns the
     * field, so calling it outside initialize replaces the stored list too.
     */
    public List<Pattern> setPatterns() {
        // A new list on each call, so lists handed out earlier are not changed.
        patterns = new ArrayList<>();

        patterns.add(new Pattern(R.drawable.transparent_image, R.drawable.white_image_pattern_button, false));

        patterns.add(new Pattern(R.drawable.pattern_0, R.drawable.pattern_buttons_0, false));
        patterns.add(new Pattern(R.drawable.pattern_1, R.drawable.pattern_buttons_1, false));
        patterns.add(new Pattern(R.drawable.pattern_2, R.drawable.pattern_buttons_2, false));
        patterns.add(new Pattern(R.drawable.pattern_3, R.drawable.pattern_buttons_3, false));
        patterns.add(new Pattern(R.drawable.pattern_4, R.drawable.pattern_buttons_4, false));
        patterns.add(new Pattern(R.drawable.pattern_5, R.drawable.pattern_buttons_5, false));
        patterns.add(new Pattern(R.drawable.pattern_6, R.drawable.pattern_buttons_6, false));
        patterns.add(new Pattern(R.drawable.pattern_7, R.drawable.pattern_buttons_7, false));
        patterns.add(new Pattern(R.drawable.pattern_8, R.drawable.pattern_buttons_8, false));
        patterns.add(new Pattern(R.drawable.pattern_90, R.drawable.pattern_buttons_90, false));
        patterns.add(new Pattern(R.drawable.pattern_10, R.drawable.pattern_buttons_10, false));
        patterns.add(new Pattern(R.drawable.pattern_11, R.drawable.pattern_buttons_11, false));
        patterns.add(new Pattern(R.drawable.pattern_12, R.drawable.pattern_buttons_12, false));
        patterns.add(new Pattern(R.drawable.pattern_13, R.drawable.pattern_buttons_13, false));
        patterns.add(new Pattern(R.drawable.pattern_14, R.drawable.pattern_buttons_14, false));
        patterns.add(new Pattern(R.drawable.pattern_15, R.drawable.pattern_buttons_15, false));
        patterns.add(new Pattern(R.drawable.pattern_16, R.drawable.pattern_buttons_16, false));
        patterns.add(new Pattern(R.drawable.pattern_17, R.drawable.pattern_buttons_17, false));
        patterns.add(new Pattern(R.drawable.pattern_18, R.drawable.pattern_buttons_18, false));
        patterns.add(new Pattern(R.drawable.pattern_190, R.drawable.pattern_buttons_190, false));

        return patterns;
    }

    public List<Pattern> getPatterns() {
        return patterns;
    }

    public List<SoundPack> getSoundPackList() {
        return soundPackList;
    }
}

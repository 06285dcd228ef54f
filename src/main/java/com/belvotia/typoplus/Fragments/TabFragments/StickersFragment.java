/*
 * Pages through sticker packs in a ViewPager and keeps a row of dots under it in step with the
 * current page. The pages are child fragments supplied by StickersPagerAdapter. Each page
 * selection rebuilds the dots, with the selected one tinted pink.
 */
package com.belvotia.typoplus.Fragments.TabFragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvotia.typoplus.Adapters.StickersPagerAdapter;
import com.belvotia.typoplus.R;
import com.belvotia.typoplus.TypoApplication;
import com.belvotia.typoplus.Utils.TypoConstraints;

public class StickersFragment extends Fragment {

    private LinearLayout llDotPager;
    private ViewPager viewPager;

    public StickersFragment() {
        // Required empty public  constructor
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_stickers, container, false);

        TypoApplication app = (TypoApplication) getActivity().getApplication();
        app.trackScreen("Sticker Fragment");

        llDotPager = (LinearLayout) rootView.findViewById(R.id.llDotPager);
        // Drawn for page 0 before the pager is set up, so the indicator is correct before any page
        // change is reported.
        setUpDots(inflater, 0);

        viewPager = (ViewPager) rootView.findViewById(R.id.vpStickers);
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than to the activity's.
        viewPager.setAdapter(new StickersPagerAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setUpDots(inflater, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(0);

        return rootView;
    }

    /**
     * Rebuilds every dot from scratch, one per entry in TypoConstraints' sticker pack list. SRC_IN
     * replaces the dot's colour with pink only at index selected. With three packs and selected
     * set to 1, the second dot is pink; a selected index past the end of the list tints no dot.
     */
    private void setUpDots(LayoutInflater inflater, int selected) {
        llDotPager.removeAllViews();
        for (int i = 0; i < TypoConstraints.getInstance().getStickerPackList().size(); i++) {
            ImageView dot = (ImageView) inflater.inflate(R.layout.imageview_dot_pager, null);
            if (selected == i) {
                dot.setColorFilter(ContextCompat.getColor(getContext(), R.color.pink_typo), PorterDuff.Mode.SRC_IN);
            }
            llDotPager.addView(dot);
        }
    }


}

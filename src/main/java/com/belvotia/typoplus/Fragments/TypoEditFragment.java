/*
 * Builds the tab strip of the edit screen and swaps a tab-specific fragment into R.id.tabContainer
 * for each selected tab. It also tells the host activity, through TypoEditListener, whether the
 * floating action button is shown and whether the sticker view accepts multi-touch. Tabs are
 * created from tabNames, with the final one dropped for videos, and the background tab's fragment
 * is pushed first. Each swap pops one back-stack entry before it replaces the container and adds
 * itself to the back stack, so the previous tab's fragment is undone before the next one goes in.
 */
package com.belvotia.typoplus.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belvotia.typoplus.Cache.TypoCache;
import com.belvotia.typoplus.Fragments.TabFragments.BackgroundFragment;
import com.belvotia.typoplus.Fragments.TabFragments.FilterFragment;
import com.belvotia.typoplus.Fragments.TabFragments.PatternFragment;
import com.belvotia.typoplus.Fragments.TabFragments.StickersFragment;
import com.belvotia.typoplus.Fragments.TabFragments.TransparencyFragment;
import com.belvotia.typoplus.Interfaces.TypoEditListener;
import com.belvotia.typoplus.MT.MTTextView;
import com.belvotia.typoplus.R;
import com.belvotia.typoplus.TypoApplication;

import java.util.Arrays;

public class TypoEditFragment extends Fragment
{
    private TypoEditListener mListener;
    private TabLayout tabLayout;
    /**
     * onTabSelected maps positions 0 to 4 to these names by order, so reordering this array
     * requires the switch to be updated too.
     */
    private String tabNames[] = {"COLORS", "TRANSPARENCY", "STICKERS", "PATTERNS", "FILTERS"};
    /**
     * Handed to each new PatternFragment, and nothing in this class changes it from 0.
     */
    private int patternIndex = 0;

    public TypoEditFragment()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_typo_edit, container, false);

        LinearLayout adView = (LinearLayout) view.findViewById(R.id.adView);
        TypoApplication.typoApplication.showFacebookBanner(adView);

        initLayoutViews(view, inflater);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Without a TypoEditListener host, mListener stays null, and the tab handlers call it
        // without a check.
        if(context instanceof TypoEditListener)
        {
            mListener = (TypoEditListener) context;
        }
    }

    private void initLayoutViews(View view, LayoutInflater inflater) {

        tabLayout = (TabLayout) view.findViewById(R.id.tlEffects);

        setUpTabLayout(inflater);
        tabLayout.setVisibility(View.VISIBLE);
    }

    private void setUpTabLayout(LayoutInflater inflater) {

        // For videos, copyOfRange keeps indexes 0 to 3, so the strip ends at PATTERNS and position
        // 4 is never created.
        String names[] = tabNames;
        //remove last tab for video enable
        if(TypoCache.getInstance().isVideoFile())
        {
            names = Arrays.copyOfRange(tabNames, 0, tabNames.length-1);
        }

        for (String tabName : names) {
            tabLayout.addTab(tabLayout.newTab().setCustomView(createCustomTab(inflater, tabName)));
        }

        // The tabs are added before this listener is set, so the automatic selection of the first
        // tab reaches no handler. That is why BackgroundFragment is pushed directly.
        tabLayout.setOnTabSelectedListener(new EditTabSelectedListener());

        pushFragment(new BackgroundFragment());
    }

    class EditTabSelectedListener implements TabLayout.OnTabSelectedListener
    {
        @Override
        public void onTabSelected(final TabLayout.Tab tab) {

            switch (tabLayout.getSelectedTabPosition())
            {
                //background
                case 0:
                    pushFragment(new BackgroundFragment());
                    mListener.setIvStickersMultitouchDisabled(true);
                    mListener.setFabVisible(false);
                    break;
                //Transparency
                case 1:
                    pushFragment(new TransparencyFragment());
                    mListener.setIvStickersMultitouchDisabled(true);
                    mListener.setFabVisible(false);
                    break;
                //stickers
                case 2:

                    // Popping removes the previous tab's fragment, so when stickers already exist
                    // the container is left without a tab fragment and only the sticker view and
                    // the FAB are used.
                    if(getFragmentManager().getBackStackEntryCount() > 0)
                    {
                        getFragmentManager().popBackStackImmediate();
                    }

                    // With no stickers placed yet, the sticker picker slides in from the bottom.
                    // Its tag is the class name, which onTabReselected looks up.
                    if(TypoCache.getInstance().stickersSize() == 0)
                    {
                        StickersFragment fragment = new StickersFragment();

                        getFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_bottom, R.anim.enter_from_bottom, R.anim.exit_to_bottom)
                                .replace(R.id.tabContainer, fragment, fragment.getClass().getName())
                                .addToBackStack(fragment.getClass().getName())
                                .commitAllowingStateLoss();

                        mListener.setFabVisible(false);
                        mListener.setIvStickersMultitouchDisabled(false);
                    }
                    else
                    {
                        mListener.setFabVisible(true);
                        mListener.setIvStickersMultitouchDisabled(false);
                    }

                    break;
                //patterns
                case 3:

                    // Popping here first leaves pushFragment nothing to pop, so it only adds.
                    if(getFragmentManager().getBackStackEntryCount() > 0)
                    {
                        getFragmentManager().popBackStackImmediate();
                    }

                    PatternFragment patternFragment = new PatternFragment();
                    patternFragment.setPatternIndex(patternIndex);
                    pushFragment(patternFragment);

                    mListener.setIvStickersMultitouchDisabled(true);
                    mListener.setFabVisible(false);
                    break;
                //filters
                case 4:
                    //disable filters for video
                    if(TypoCache.getInstance().isVideoFile())
                    {
                        tabLayout.getTabAt(0);
                        tab.select();
                        return;
                    }
                    pushFragment(new FilterFragment());
                    mListener.setIvStickersMultitouchDisabled(true);
                    mListener.setFabVisible(false);
                    break;
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab)
        {
            // Reselection matters only on the stickers tab, which is position 2.
            if(tabLayout.getSelectedTabPosition() != 2)
                return;

            // If the picker is already showing, found by its class-name tag, nothing changes.
            if(getFragmentManager().findFragmentByTag(StickersFragment.class.getName()) != null)
            {
                return;
            }

            // Otherwise this makes the same choice as selecting the tab: the picker when no
            // stickers exist and the FAB when some do, but without popping the back stack first.
            if(TypoCache.getInstance().stickersSize() == 0)
            {
                StickersFragment fragment = new StickersFragment();

                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_bottom, R.anim.enter_from_bottom, R.anim.exit_to_bottom)
                        .replace(R.id.tabContainer, fragment, fragment.getClass().getName())
                        .addToBackStack(fragment.getClass().getName())
                        .commitAllowingStateLoss();

                mListener.setFabVisible(false);
                mListener.setIvStickersMultitouchDisabled(false);
            }
            else
            {
                mListener.setFabVisible(true);
                mListener.setIvStickersMultitouchDisabled(false);
            }
        }
    }

    /**
     * Pops at most one entry, then replaces the container and pushes the new fragment, which keeps
     * the back stack at no more than one entry. commitAllowingStateLoss lets this run even after
     * the activity state has been saved. Nothing happens when the fragment has no manager.
     */
    private void pushFragment(Fragment fragment) {
        if(getFragmentManager() != null)
        {
            if(getFragmentManager().getBackStackEntryCount() > 0)
            {
                getFragmentManager().popBackStackImmediate();
            }

            getFragmentManager().beginTransaction()
                    .replace(R.id.tabContainer, fragment, fragment.getClass().getName())
                    .addToBackStack(fragment.getClass().getName())
                    .commitAllowingStateLoss();
        }
    }

    private View createCustomTab(LayoutInflater inflater, String tabName)
    {
        // Tab views are inflated without a parent and upper-cased, so tabNames may be given in any
        // case.
        MTTextView mtTabTitle = (MTTextView) inflater.inflate(R.layout.tab_custom,null);
        mtTabTitle.setText(tabName.toUpperCase());
        return mtTabTitle;
    }
}

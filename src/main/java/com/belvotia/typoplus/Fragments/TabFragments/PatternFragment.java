/*
 * Shows the pattern choices as a horizontal list. It is built in onCreateView from the patterns in
 * TypoConstraints and handed to a PatternsAdapter together with the host's TypoEditListener, after
 * the screen name is reported to the application.
 */
package com.belvotia.typoplus.Fragments.TabFragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvotia.typoplus.Adapters.PatternsAdapter;
import com.belvotia.typoplus.Interfaces.TypoEditListener;
import com.belvotia.typoplus.R;
import com.belvotia.typoplus.TypoApplication;
import com.belvotia.typoplus.Utils.TypoConstraints;

public class PatternFragment extends Fragment {

    private TypoEditListener mListener;

    private int patternIndex;

    public PatternFragment() {
        // Required empty public  constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_pattern, container, false);

        TypoApplication app = (TypoApplication) getActivity().getApplication();
        app.trackScreen("Pattern Fragment");

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rvPatterns);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        // With a fixed size, adapter changes do not resize the RecyclerView, so it can avoid
        // measuring itself again.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // mListener comes from onAttach, which precedes onCreateView. If the host is not a
        // TypoEditListener, the adapter receives null.
        PatternsAdapter patternsAdapter = new PatternsAdapter(getContext(), TypoConstraints.getInstance().getPatterns(), mListener);
        recyclerView.setAdapter(patternsAdapter);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements TypoEditListener is kept; any other host leaves mListener
        // null.
        if (context instanceof TypoEditListener) {
            mListener = (TypoEditListener) context;
        }
    }

    public void setPatternIndex(int index) {
        this.patternIndex = index;

    }


}

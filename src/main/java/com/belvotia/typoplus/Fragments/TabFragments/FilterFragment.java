/*
 * Shows the filter choices as a horizontal list. On view creation it reports the screen name to
 * the application, then fills a RecyclerView with the filters from TypoConstraints through a
 * FiltersAdapter that also receives the host's TypoEditListener.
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

import com.belvotia.typoplus.Adapters.FiltersAdapter;
import com.belvotia.typoplus.Interfaces.TypoEditListener;
import com.belvotia.typoplus.R;
import com.belvotia.typoplus.TypoApplication;
import com.belvotia.typoplus.Utils.TypoConstraints;

public class FilterFragment extends Fragment {

    private TypoEditListener mListener;

    public FilterFragment() {
        // Required empty public  constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_filter, container, false);

        TypoApplication app = (TypoApplication) getActivity().getApplication();
        app.trackScreen("Filter Fragment");

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rvFilters);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        // The list's own size does not depend on its items, so RecyclerView can skip resizing
        // itself when the adapter's contents change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // onAttach runs before onCreateView, so mListener is already set here. It is null if the
        // host does not implement TypoEditListener.
        FiltersAdapter filtersAdapter = new FiltersAdapter(getContext(), TypoConstraints.getInstance().getFilters(), mListener);
        recyclerView.setAdapter(filtersAdapter);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TypoEditListener) {
            mListener = (TypoEditListener) context;
        }
    }

}

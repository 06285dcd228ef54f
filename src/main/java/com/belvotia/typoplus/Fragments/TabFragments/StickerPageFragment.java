/*
 * Shows one sticker pack as a four-column grid under the pack's name and reports a tapped sticker
 * to the host as a drawable resource id. The pack must be supplied through setStickerPack before
 * the view is built, or it comes back from the saved state, which onSaveInstanceState writes under
 * the key stickerPack.
 */
package com.belvotia.typoplus.Fragments.TabFragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belvotia.typoplus.Adapters.StickerGroupAdapter;
import com.belvotia.typoplus.Interfaces.TypoEditListener;
import com.belvotia.typoplus.MT.MTTextView;
import com.belvotia.typoplus.Model.StickerPack;
import com.belvotia.typoplus.R;

public class StickerPageFragment extends Fragment {

    private StickerPack stickerPack;
    private Context context;

    private TypoEditListener mListener;

    public StickerPageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_sticker_page, container, false);
        GridView gvStickers = (GridView) rootView.findViewById(R.id.gvStickers);
        gvStickers.setNumColumns(4);
        // Kept so that the click listener can resolve resource names after onCreateView has
        // returned.
        context = getContext();

        MTTextView tvStickerGroup = (MTTextView) rootView.findViewById(R.id.tvStickerGroup);

        // The pack comes from setStickerPack, or from the saved state when the page is restored.
        // If neither gives one, the grid stays empty and clicks are not handled.
        if (savedInstanceState != null) {
            // A restored pack replaces any pack set earlier, and it is null if none was saved.
            stickerPack = (StickerPack) savedInstanceState.getSerializable("stickerPack");
        }
        if (stickerPack != null) {
            tvStickerGroup.setText(stickerPack.getName());
            StickerGroupAdapter stickerAdapter = new StickerGroupAdapter(context, stickerPack.getStickers());
            gvStickers.setAdapter(stickerAdapter);
            gvStickers.setOnItemClickListener(new StickerItemClickListener());
        }

        return rootView;
    }

    /**
     * Takes effect only when called before onCreateView; a later call does not rebuild the grid.
     */
    public void setStickerPack(StickerPack stickerPack) {
        this.stickerPack = stickerPack;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // StickerPack is Serializable, as putSerializable requires. A null pack is stored as null.
        outState.putSerializable("stickerPack", stickerPack);
    }

    class StickerItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mListener!=null){
                // The sticker's resource name is looked up as a drawable in this app's package.
                // getIdentifier returns 0 when no such drawable exists, and that 0 is passed on
                // unchanged.
                int drawableRes = context.getResources().getIdentifier(stickerPack.getStickers().get(position).getResName(), "drawable", context.getPackageName());
                mListener.onStickerSelected(drawableRes);
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TypoEditListener) {
            mListener = (TypoEditListener) context;
        }
    }

}

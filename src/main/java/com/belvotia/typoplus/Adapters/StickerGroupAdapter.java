/*
 * Feeds a grid of one sticker pack: each cell is an item_sticker ImageView, reused when the grid
 * passes one back, and shows the sticker's thumbnail looked up by name. getItem returns the
 * Sticker itself, so a click handler can read it by position.
 */
package com.belvotia.typoplus.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvotia.typoplus.Model.Sticker;
import com.belvotia.typoplus.R;

import java.util.List;

/**
 * Grid cells of one sticker pack, each showing the sticker's thumbnail.
 */
public class StickerGroupAdapter extends BaseAdapter {

    private Context context;
    private List<Sticker> stickers;

    public StickerGroupAdapter(Context context, List<Sticker> stickers) {
        this.context = context;
        this.stickers = stickers;
    }

    @Override
    public int getCount() {
        return stickers.size();
    }

    @Override
    public Object getItem(int position) {
        return stickers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the order of the list rather than the
        // sticker.
        return position;
    }

    /**
     * The thumbnail drawable is found by name. getIdentifier gives 0 for an unknown name, which
     * leaves the cell empty.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled view is cast straight to ImageView, so the root of item_sticker must itself
        // be an ImageView or the cast throws ClassCastException.
        ImageView ivSticker = (ImageView) convertView;
        if (ivSticker == null) {
            ivSticker = (ImageView) LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false);
        }
        int thumbRes = context.getResources().getIdentifier(stickers.get(position).getThumbName(),
                "drawable", context.getPackageName());
        ivSticker.setImageResource(thumbRes);
        return ivSticker;
    }
}

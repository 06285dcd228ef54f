/*
 * Fills a RecyclerView with one item_pattern thumbnail per Pattern in the list. Each pattern
 * carries two drawable ids: getThumbId is shown in the grid and getResId is sent on a tap. The
 * list is used by reference, so the caller's list and this adapter see the same entries.
 */
package com.belvotia.typoplus.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvotia.typoplus.Interfaces.TypoEditListener;
import com.belvotia.typoplus.Model.Pattern;
import com.belvotia.typoplus.R;

import java.util.List;

/**
 * One thumbnail per pattern. A tap passes the pattern's drawable and position to the listener.
 */
public class PatternsAdapter extends RecyclerView.Adapter<PatternsAdapter.PatternViewHolder> {

    private Context context;
    private List<Pattern> patterns;
    private TypoEditListener listener;

    public PatternsAdapter(Context context, List<Pattern> patterns, TypoEditListener listener) {
        this.context = context;
        this.patterns = patterns;
        this.listener = listener;
    }

    @Override
    public PatternViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_pattern, parent, false);
        return new PatternViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PatternViewHolder holder, int position) {
        // Only the thumbnail drawable is shown here. The full pattern drawable is sent only when
        // the item is tapped.
        holder.ivPattern.setImageResource(patterns.get(position).getThumbId());
    }

    @Override
    public int getItemCount() {
        return patterns.size();
    }

    class PatternViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPattern;

        PatternViewHolder(View itemView) {
            super(itemView);
            ivPattern = (ImageView) itemView.findViewById(R.id.ivPattern);
            itemView.setOnClickListener(new PatternClickListener());
        }

        class PatternClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // The position is read once and used for both the lookup and the listener, so the
                // id and the index always describe the same item.
                int position = getAdapterPosition();
                listener.onPatternSelected(patterns.get(position).getResId(), position);
            }
        }
    }
}

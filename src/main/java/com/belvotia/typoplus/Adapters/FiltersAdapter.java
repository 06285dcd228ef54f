/*
 * Fills a RecyclerView with one item_filter row per entry of the filters array, turning each entry
 * into a short upper-case label. Each holder gets its click listener once, when it is created. The
 * listener reads getAdapterPosition at tap time, so a recycled holder reports the item it shows
 * now.
 */
package com.belvotia.typoplus.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvotia.typoplus.Interfaces.TypoEditListener;
import com.belvotia.typoplus.MT.MTTextView;
import com.belvotia.typoplus.R;

/**
 * One name per filter. A tap passes the filter's position to the listener.
 */
public class FiltersAdapter extends RecyclerView.Adapter<FiltersAdapter.FilterViewHolder> {

    private Context context;
    private String[] filters;
    private TypoEditListener listener;

    public FiltersAdapter(Context context, String[] filters, TypoEditListener listener) {
        this.context = context;
        this.filters = filters;
        this.listener = listener;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_filter, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        // The position indexes the array directly, so getItemCount must stay equal to the array
        // length.
        holder.tvFilter.setText(getFilterName(filters[position]));
    }

    @Override
    public int getItemCount() {
        return filters.length;
    }

    /**
     * The file name without folder and extension, upper-cased. Example: "acv/Blue-Dream.acv"
     * gives "BLUE-DREAM", and "inkwell" gives "INKWELL".
     */
    private String getFilterName(String filter) {
        // lastIndexOf gives -1 when there is no slash, so adding 1 starts at 0 and keeps the whole
        // string.
        String name = filter.substring(filter.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // Requiring dot > 0 leaves a name that begins with its only dot whole. For example ".acv"
        // stays ".ACV", and a name with no dot (-1) is kept as is.
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return name.toUpperCase();
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {
        MTTextView tvFilter;

        FilterViewHolder(View itemView) {
            super(itemView);
            tvFilter = (MTTextView) itemView.findViewById(R.id.tvFilter);
            itemView.setOnClickListener(new FilterClickListener());
        }

        class FilterClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // RecyclerView can return NO_POSITION (-1) while the item's layout is still
                // pending, and that value is passed on unchanged.
                listener.onFilterSelected(getAdapterPosition());
            }
        }
    }
}

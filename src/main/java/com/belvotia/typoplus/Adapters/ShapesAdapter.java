/*
 * Lists the shapes held by the TypoConstraints singleton, taken once when the adapter is made.
 * Drawables are looked up by resource name each time a row is bound and again on each tap. The
 * thumbnail name is used for display, while the resource name decides the id given to
 * ShapeCallback. A name with no matching drawable resolves to 0 in both cases.
 */
package com.belvotia.typoplus.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvotia.typoplus.Interfaces.ShapeCallback;
import com.belvotia.typoplus.Model.Shape;
import com.belvotia.typoplus.R;
import com.belvotia.typoplus.Utils.TypoConstraints;

import java.util.List;

/**
 * The shapes of TypoConstraints, each showing its thumbnail. A tap passes the drawable id of the
 * shape itself to the callback.
 */
public class ShapesAdapter extends RecyclerView.Adapter<ShapesAdapter.ShapeViewHolder> {

    private Context context;
    private List<Shape> shapes;
    private ShapeCallback callback;

    public ShapesAdapter(Context context, ShapeCallback callback) {
        this.context = context;
        this.callback = callback;
        // The list reference is fetched only here. getItemCount and the click lookup both use this
        // same reference.
        shapes = TypoConstraints.getInstance().getShapes();
    }

    @Override
    public ShapeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_shape, parent, false);
        return new ShapeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ShapeViewHolder holder, int position) {
        // The name is resolved on every bind rather than stored, so a recycled row always shows
        // the current item's thumbnail.
        holder.ivShape.setImageResource(getDrawableId(shapes.get(position).getThumbName()));
    }

    @Override
    public int getItemCount() {
        return shapes.size();
    }

    /**
     * Drawables are found by name. getIdentifier gives 0 for an unknown name.
     */
    private int getDrawableId(String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    class ShapeViewHolder extends RecyclerView.ViewHolder {
        ImageView ivShape;

        ShapeViewHolder(View itemView) {
            super(itemView);
            ivShape = (ImageView) itemView.findViewById(R.id.ivShape);
            itemView.setOnClickListener(new ShapeClickListener());
        }

        class ShapeClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // The tap resolves getResName rather than the thumbnail name, so the callback
                // receives the full shape drawable, or 0 if that name has no drawable.
                callback.onShapeSelected(getDrawableId(shapes.get(getAdapterPosition()).getResName()));
            }
        }
    }
}

// Stand-in for AsymmetricGridView's com.felipecsl.asymmetricgridview.AsymmetricRecyclerViewAdapter
// (the served 2.0.1 has another API): the adapter set on an AsymmetricRecyclerView. It hands views,
// binding and data changes through to the app's AGVRecyclerViewAdapter and gives the grid the item
// at each position.
package com.felipecsl.asymmetricgridview;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class AsymmetricRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final AGVRecyclerViewAdapter<VH> wrapped;

    /**
     * This stub does not use context or recyclerView. The library's adapter keeps both to arrange
     * its items into rows.
     */
    public AsymmetricRecyclerViewAdapter(Context context, AsymmetricRecyclerView recyclerView, AGVRecyclerViewAdapter<VH> wrapped) {
        this.wrapped = wrapped;
        wrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public AsymmetricItem getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        wrapped.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return wrapped.getItemCount();
    }
}

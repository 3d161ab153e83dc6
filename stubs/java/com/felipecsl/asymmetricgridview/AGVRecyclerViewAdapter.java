// Stand-in for AsymmetricGridView's com.felipecsl.asymmetricgridview.AGVRecyclerViewAdapter (the
// served 2.0.1 has another API): the app's adapter, which also gives the item at each position so
// AsymmetricRecyclerView can read its spans.
package com.felipecsl.asymmetricgridview;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AGVRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public abstract AsymmetricItem getItem(int position);
}

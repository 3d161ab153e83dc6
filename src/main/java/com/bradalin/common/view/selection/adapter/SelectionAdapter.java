/*
 * Shows a list of SelectionTemplate rows in a RecyclerView and picks a holder class and layout
 * from each row's numeric type. onCreateViewHolder maps the type to a holder. onBindViewHolder
 * passes the row's template to that holder's bindDatas. For types 1, 8, 3, 6, 7 and 10 it also
 * routes a tap on the row's root view to the listener set through setOnItemClickListener. The
 * switch listener given to the three-argument constructor is handed to each toggle holder when
 * that holder is created. The adapter keeps the caller's list and reads it on every count, type
 * and bind call, so a caller that changes the list must call one of RecyclerView's notify methods
 * before the rows show the change.
 */
package com.bradalin.common.view.selection.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldavex.iotc.R;
import com.bradalin.common.view.selection.holder.BaseSelectionViewHolder;
import com.bradalin.common.view.selection.holder.ButtonSelectionViewHolder;
import com.bradalin.common.view.selection.holder.CustomSelectionViewHolder;
import com.bradalin.common.view.selection.holder.DefaultSelectionViewHolder;
import com.bradalin.common.view.selection.holder.DividerSelectionViewHolder;
import com.bradalin.common.view.selection.holder.DoubleTitleSelectionViewHolder;
import com.bradalin.common.view.selection.holder.HeadSelectionViewHolder;
import com.bradalin.common.view.selection.holder.SeparatorSelectionViewHolder;
import com.bradalin.common.view.selection.holder.TitleContentSelectionViewHolder;
import com.bradalin.common.view.selection.holder.ToggleSelectionViewHolder;
import com.bradalin.common.view.selection.model.SelectionTemplate;

import java.util.List;

public class SelectionAdapter extends RecyclerView.Adapter<BaseSelectionViewHolder> {


    /**
     * Held by reference, not copied; getItemCount, getItemViewType and onBindViewHolder all read
     * this same list.
     */
    private List<SelectionTemplate> datas;
    private Context context;
    /**
     * The click handler reads this field at tap time, not at bind time, so a listener set after
     * rows are bound still gets their clicks.
     */
    private AdapterView.OnItemClickListener onItemClickListener;
    /**
     * Stays null when the two-argument constructor is used; toggle holders then receive null and
     * skip their callback.
     */
    private SwitchChangeListener switchChangeListener;

    public SelectionAdapter(Context context, List<SelectionTemplate> datas) {
        this.context = context;
        this.datas = datas;
    }

    public SelectionAdapter(Context context, List<SelectionTemplate> datas, SwitchChangeListener switchChangeListener) {
        this.context = context;
        this.datas = datas;
        this.switchChangeListener = switchChangeListener;
    }

    // View types are the values returned by SelectionTemplate.getType()
    @Override
    public BaseSelectionViewHolder onCreateViewHolder(ViewGroup parent, int veiwType) {
        // Runs only when a new holder is created, not on every bind, because RecyclerView reuses
        // holders of the same view type.
        Log.d("type---->", veiwType + " ");
        if (veiwType == 1) {
            return new DefaultSelectionViewHolder(context, LayoutInflater.from(context).inflate(R.layout.selection_item_default, parent, false));
        } else if (veiwType == 8) {
            return new DoubleTitleSelectionViewHolder(context, LayoutInflater.from(context).inflate(R.layout.selection_item_double_title, parent, false));
        } else if (veiwType == 9) {
            return new TitleContentSelectionViewHolder(context, LayoutInflater.from(context).inflate(R.layout.selection_item_title_content, parent, false));

        } else if (veiwType == 3) {
            return new HeadSelectionViewHolder(context, LayoutInflater.from(context).inflate(R.layout.selection_item_head, parent, false));
        } else if (veiwType == 2) {
            // Only the toggle holder gets the switch listener; it is captured here once, so every
            // toggle holder from this adapter shares the same (possibly null) listener.
            return new ToggleSelectionViewHolder(context, LayoutInflater.from(context).inflate(R.layout.selection_item_toggle, parent, false), switchChangeListener);
        } else if (veiwType == 6) {
            return new ButtonSelectionViewHolder(context, LayoutInflater.from(context).inflate(R.layout.selection_item_button, parent, false));
        } else if (veiwType == 7) {
            return new CustomSelectionViewHolder(context, LayoutInflater.from(context).inflate(R.layout.selection_item_custom, parent, false));
        } else if (veiwType == 4) {
            return new SeparatorSelectionViewHolder(context, LayoutInflater.from(context).inflate(R.layout.selection_item_separator, parent, false));
        } else if (veiwType == 5) {
            return new DividerSelectionViewHolder(context, LayoutInflater.from(context).inflate(R.layout.selection_item_divider, parent, false));
        } else if (veiwType == 10) {
            return new DefaultSelectionViewHolder(context, LayoutInflater.from(context).inflate(R.layout.selection_item_right_image_default, parent, false));
        }
        return null;
    }


    @Override
    public void onBindViewHolder(final BaseSelectionViewHolder holder, final int position) {
        // Binding runs first, and every holder rewrites its views on each call, which a recycled
        // holder needs to drop the previous row's content.
        holder.bindDatas(datas.get(position));
        // Types 2, 4, 5 and 9 get no listener; RecyclerView pools holders by view type, so a
        // holder of those types never carries a listener from a clickable row.
        if (getItemViewType(position) == 1 || getItemViewType(position) == 8 ||
                getItemViewType(position) == 3 || getItemViewType(position) == 6
                || getItemViewType(position) == 7 || getItemViewType(position) == 10) {
            // Reports the row's current position at click time, with a null parent and id 0.
            // Receivers should look the row up in their own list by that position.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reading the position at tap time keeps the index right after rows are
                    // inserted or moved without a rebind; NO_POSITION, reported for a row being
                    // removed, is skipped.
                    int currentPosition = holder.getAdapterPosition();
                    if (onItemClickListener != null && currentPosition != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(null, view, currentPosition, 0);
                    }
                }
            });

        }
    }


    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView calls this before creating or reusing a holder, and onBindViewHolder calls
        // it again for the click check, so the template's type must not change while the row is
        // shown.
        return datas.get(position).getType();

    }

    /**
     * Replaces any earlier listener; passing null stops taps from being reported, because the
     * click handler checks for null.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    /**
     * Toggle holders call this when a row's switch changes, passing the template bound to that row
     * at the time and the switch's new state.
     */
    public interface SwitchChangeListener {

        void onSwitchChange(SelectionTemplate selectionTemplate, boolean isCheck);

    }


}

/*
 * Shared base for selection rows: subclasses supply bindDatas, and every constructor shown sets
 * the public rootView and context fields that the adapter and the bind code read.
 */
package com.bradalin.common.view.selection.holder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bradalin.common.view.selection.model.SelectionTemplate;

public abstract class BaseSelectionViewHolder extends RecyclerView.ViewHolder {

    public BaseSelectionViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindDatas(SelectionTemplate selectionTemplate);
    public View rootView;
    public Context context;
}

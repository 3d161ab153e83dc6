/*
 * Holder for type 5 whose bind does nothing, so the row keeps its layout's look and height
 * whatever the template holds.
 */
package com.bradalin.common.view.selection.holder;

import android.content.Context;
import android.view.View;

import com.bradalin.common.view.selection.model.SelectionTemplate;

public class DividerSelectionViewHolder extends BaseSelectionViewHolder {


    public DividerSelectionViewHolder(Context context, View view) {
        super(view);
        this.context = context;
        this.rootView = view;
    }

    @Override
    public void bindDatas(SelectionTemplate selectionTemplate) {



    }
}

package com.bradalin.common.view.selection.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bradalin.common.view.selection.model.SelectionTemplate;

/**
 * Type 7 row. It shows the template's own view inside selection_item_custom.
 */
public class CustomSelectionViewHolder extends BaseSelectionViewHolder {


    public CustomSelectionViewHolder(Context context, View view) {
        super(view);
        this.context = context;
        this.rootView = view;
    }

    @Override
    public void bindDatas(SelectionTemplate selectionTemplate) {
        View customView = selectionTemplate.getCustomView();
        // A view has one parent at most, so it leaves a row that showed it before.
        if (customView.getParent() != null) {
            ((ViewGroup) customView.getParent()).removeView(customView);
        }
        ((ViewGroup) rootView).removeAllViews();
        ((ViewGroup) rootView).addView(customView);
    }
}

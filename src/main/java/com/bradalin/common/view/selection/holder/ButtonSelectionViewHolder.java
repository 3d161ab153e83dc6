/*
 * Holder for view type 6, a row that shows only a title; because the adapter attaches its click
 * listener to the root view, the whole row responds to taps.
 */
package com.bradalin.common.view.selection.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soldavex.iotc.R;
import com.bradalin.common.view.selection.model.SelectionTemplate;

public class ButtonSelectionViewHolder extends BaseSelectionViewHolder {


    private TextView tvTitle;

    public ButtonSelectionViewHolder(Context context, View view) {
        super(view);
        this.context = context;
        this.rootView = view;
        tvTitle = view.findViewById(R.id.tv_title);
    }

    @Override
    public void bindDatas(SelectionTemplate selectionTemplate) {

        // Only the title is applied; the template's icon, detail, color and height are ignored, so
        // the row keeps its layout height.
        tvTitle.setText(selectionTemplate.getTitle());
    }
}

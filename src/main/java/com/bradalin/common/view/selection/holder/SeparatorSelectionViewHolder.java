/*
 * Holder for type 4 rows that binds nothing except the row's height, taken from the template's
 * item height through AppUtil.dip2px.
 */
package com.bradalin.common.view.selection.holder;

import android.content.Context;
import android.view.View;

import com.bradalin.common.util.AppUtil;
import com.bradalin.common.view.selection.model.SelectionTemplate;

public class SeparatorSelectionViewHolder extends BaseSelectionViewHolder {


    public SeparatorSelectionViewHolder(Context context, View view) {
        super(view);
        this.context = context;
        this.rootView = view;
    }

    @Override
    public void bindDatas(SelectionTemplate selectionTemplate) {

        this.rootView.getLayoutParams().height = AppUtil.dip2px(context, selectionTemplate.getItemHeight());

    }
}

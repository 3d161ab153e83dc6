/*
 * Binds type 3 rows: a title, an icon shown only for a non-zero resource and a right indicator
 * flag. It never sets a height, so the row keeps the height from its layout.
 */
package com.bradalin.common.view.selection.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldavex.iotc.R;
import com.bradalin.common.view.selection.model.SelectionTemplate;

public class HeadSelectionViewHolder extends BaseSelectionViewHolder {


    private TextView tvTitle;
    private ImageView ivIcon;
    private ImageView ivRight;

    public HeadSelectionViewHolder(Context context, View view) {
        super(view);
        this.context = context;
        this.rootView = view;
        tvTitle = view.findViewById(R.id.tv_title);
        ivIcon = view.findViewById(R.id.iv_icon);
        ivRight = view.findViewById(R.id.iv_right);
    }

    @Override
    public void bindDatas(SelectionTemplate selectionTemplate) {

        tvTitle.setText(selectionTemplate.getTitle());

        // A value of 0 means no icon; the view is hidden instead of loading resource id 0.
        if (selectionTemplate.getIcon() == 0){
            ivIcon.setVisibility(View.GONE);
        }else {
            ivIcon.setVisibility(View.VISIBLE);
            ivIcon.setImageResource(selectionTemplate.getIcon());
        }

        ivRight.setVisibility(selectionTemplate.isIndicator() ? View.VISIBLE : View.GONE);


    }
}

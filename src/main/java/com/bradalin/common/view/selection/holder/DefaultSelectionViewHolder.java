/*
 * Binds rows of types 1 and 10: a title, an optional icon, an optional colored detail text, an
 * optional right indicator and a row height taken from the template. Every optional part has its
 * visibility set in both branches on each bind, so a recycled view never keeps the previous row's
 * state.
 */
package com.bradalin.common.view.selection.holder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldavex.iotc.R;
import com.bradalin.common.util.AppUtil;
import com.bradalin.common.view.selection.model.SelectionTemplate;

public class DefaultSelectionViewHolder extends BaseSelectionViewHolder {


    private TextView tvTitle;
    private TextView tvDetail;
    private ImageView ivIcon;
    private ImageView ivRight;
    /**
     * The detail text's colors as inflated from the layout; they are what a template color of 0
     * falls back to.
     */
    private ColorStateList defaultDetailColors;


    public DefaultSelectionViewHolder(Context context, View view) {
        super(view);
        this.context = context;
        this.rootView = view;
        tvTitle = view.findViewById(R.id.tv_title);
        tvDetail = view.findViewById(R.id.tv_detail);
        // Captured once, before any bind, so the value is the layout's own color and not one
        // applied for an earlier row.
        defaultDetailColors = tvDetail.getTextColors();
        ivIcon = view.findViewById(R.id.iv_icon);
        ivRight = view.findViewById(R.id.iv_right);
    }

    @Override
    public void bindDatas(SelectionTemplate selectionTemplate) {

        tvTitle.setText(selectionTemplate.getTitle());

        // An icon value of 0 means no drawable resource, so the image view is hidden instead of
        // loading resource id 0.
        if (selectionTemplate.getIcon() == 0) {
            ivIcon.setVisibility(View.GONE);
        } else {
            ivIcon.setVisibility(View.VISIBLE);
            ivIcon.setImageResource(selectionTemplate.getIcon());
        }

        // Treats both null and "" as no detail and hides the view, so it takes no space in the
        // row.
        if (TextUtils.isEmpty(selectionTemplate.getDetail())){
            tvDetail.setVisibility(View.GONE);
        }else {
            tvDetail.setVisibility(View.VISIBLE);
            // A color of 0 restores the layout's default text color, so a recycled view does not
            // keep a color set for an earlier row.
            if (selectionTemplate.getColor() != 0) {
                tvDetail.setTextColor(selectionTemplate.getColor());
            } else {
                tvDetail.setTextColor(defaultDetailColors);
            }
            tvDetail.setText(selectionTemplate.getDetail());
        }


        ivRight.setVisibility(selectionTemplate.isIndicator() ? View.VISIBLE : View.GONE);

        // Changes the existing layout params in place while binding, using the template's item
        // height passed through AppUtil.dip2px.
        rootView.getLayoutParams().height = AppUtil.dip2px(context, selectionTemplate.getItemHeight());
    }
}

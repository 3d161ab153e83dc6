/*
 * Binds type 9 rows with the same steps as the double-title holder: a title, a detail text shown
 * only when non-empty, a right indicator and a height. It uses its own layout, and the adapter
 * adds no click listener for this type.
 */
package com.bradalin.common.view.selection.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldavex.iotc.R;
import com.bradalin.common.util.AppUtil;
import com.bradalin.common.view.selection.model.SelectionTemplate;

public class TitleContentSelectionViewHolder extends BaseSelectionViewHolder {


    private TextView tvTitle;
    private TextView tvDetail;
    private ImageView ivRight;


    public TitleContentSelectionViewHolder(Context context, View view) {
        super(view);
        this.context = context;
        this.rootView = view;
        tvTitle = view.findViewById(R.id.tv_title);
        tvDetail = view.findViewById(R.id.tv_detail);
        ivRight = view.findViewById(R.id.iv_right);
    }

    @Override
    public void bindDatas(SelectionTemplate selectionTemplate) {

        tvTitle.setText(selectionTemplate.getTitle());

        // Null or empty detail hides the view; setting visibility in both branches clears state
        // left by a recycled row.
        if (TextUtils.isEmpty(selectionTemplate.getDetail())){
            tvDetail.setVisibility(View.GONE);
        }else {
            tvDetail.setVisibility(View.VISIBLE);
            tvDetail.setText(selectionTemplate.getDetail());
        }

        ivRight.setVisibility(selectionTemplate.isIndicator() ? View.VISIBLE : View.GONE);
        // The height comes from the template on every bind, so it overrides the layout's height.
        rootView.getLayoutParams().height = AppUtil.dip2px(context, selectionTemplate.getItemHeight());
    }
}

/*
 * Binds type 2 rows: a title, an optional icon, a switch set from the template's checked flag and
 * a height. Each bind builds a new switch listener tied to that bind's template and attaches it,
 * so the switch-change callback reports the template the row shows now. The adapter adds no row
 * click listener for this type.
 */
package com.bradalin.common.view.selection.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldavex.iotc.R;
import com.bradalin.common.util.AppUtil;
import com.bradalin.common.view.SwitchButton;
import com.bradalin.common.view.selection.adapter.SelectionAdapter;
import com.bradalin.common.view.selection.model.SelectionTemplate;

public class ToggleSelectionViewHolder extends BaseSelectionViewHolder {


    private TextView tvTitle;
    private SwitchButton sbSwitch;
    /**
     * Passed in from the adapter at creation and may be null.
     */
    private SelectionAdapter.SwitchChangeListener switchChangeListener;
    private ImageView ivIcon;
    /**
     * Rebuilt on every bind by createSwitchListener; it always holds the listener for the most
     * recently bound template.
     */
    private SwitchButton.OnChangedListener onChangeListener;
    private ImageView ivRight;

    public ToggleSelectionViewHolder(Context context, View view, SelectionAdapter.SwitchChangeListener switchChangeListener) {
        super(view);
        this.context = context;
        this.rootView = view;
        tvTitle = view.findViewById(R.id.tv_title);
        sbSwitch = view.findViewById(R.id.sb_switch);
        ivIcon = view.findViewById(R.id.iv_icon);
        this.switchChangeListener = switchChangeListener;
    }

    @Override
    public void bindDatas(SelectionTemplate selectionTemplate) {

        tvTitle.setText(selectionTemplate.getTitle());
        if (selectionTemplate.getIcon() == 0) {
            ivIcon.setVisibility(View.GONE);
        } else {
            ivIcon.setVisibility(View.VISIBLE);
            ivIcon.setImageResource(selectionTemplate.getIcon());
        }

        // Forced visible on every bind, so the switch shows whatever the template holds.
        sbSwitch.setVisibility(View.VISIBLE);
        sbSwitch.setCheck(selectionTemplate.getChekced());
        // A new listener has to be built before it is attached below; reusing one from an earlier
        // bind would report a template from a row this view showed before.
        createSwitchListener(selectionTemplate);
        sbSwitch.setOnChangedListener(onChangeListener);

        rootView.getLayoutParams().height = AppUtil.dip2px(context, selectionTemplate.getItemHeight());
    }

    /**
     * The anonymous listener captures the template passed in, which is why the listener is rebuilt
     * each bind instead of created once in the constructor.
     */
    private void createSwitchListener(final SelectionTemplate selectionTemplate) {
        onChangeListener = new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(View v, boolean checkState) {
                // Null when the adapter was built with its two-argument constructor; switch
                // changes then reach no one.
                if (switchChangeListener != null) {
                    switchChangeListener.onSwitchChange(selectionTemplate, checkState);
                }
            }
        };
    }
}

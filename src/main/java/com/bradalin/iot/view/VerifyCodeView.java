/*
 * Builds a six-box code entry: a row of bordered TextViews sharing the width, covered by a
 * transparent, cursorless number EditText of the same height that takes the taps and typing. Each
 * text change copies the digits into the boxes and tells the listener whether the code is
 * complete. getEditContent reads the typed code. clearnAll empties it, which also blanks the boxes
 * and reports invalidContent.
 */
package com.bradalin.iot.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bradalin.common.util.AppUtil;
import com.soldavex.iotc.R;

/**
 * A row of six boxes for a verification code. An invisible EditText over the row takes the typing,
 * and each box shows one digit of it.
 */
public class VerifyCodeView extends RelativeLayout {

    private static final int CODE_LENGTH = 6;

    private final TextView[] boxes = new TextView[CODE_LENGTH];
    private final EditText editText;
    private InputCompleteListener inputCompleteListener;

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int boxSize = AppUtil.dip2px(context, 44);
        int margin = AppUtil.dip2px(context, 4);
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < CODE_LENGTH; i++) {
            GradientDrawable border = new GradientDrawable();
            border.setStroke(AppUtil.dip2px(context, 1), ContextCompat.getColor(context, R.color.color_dddddd));
            boxes[i] = new TextView(context);
            boxes[i].setGravity(Gravity.CENTER);
            boxes[i].setTextSize(20);
            boxes[i].setTextColor(ContextCompat.getColor(context, R.color.color_373737));
            boxes[i].setBackground(border);
            // Width 0 with weight 1 splits the row equally among the six boxes after each box's 4
            // dp side margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, boxSize, 1);
            params.setMargins(margin, 0, margin, 0);
            row.addView(boxes[i], params);
        }
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, boxSize));

        // The EditText is added after the row, so it lies on top and receives the touches. Its
        // transparent text and hidden cursor leave only the boxes visible.
        editText = new EditText(context);
        editText.setBackground(null);
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter caps input at six characters, so there are never more digits than
        // boxes.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (int i = 0; i < CODE_LENGTH; i++) {
                    // Boxes past the typed length are blanked, so deleting a digit clears its box.
                    // With "123", boxes 0 to 2 show 1, 2 and 3, and boxes 3 to 5 are empty.
                    boxes[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
                }
                // The boxes update even without a listener. When one is set, it is called on every
                // change, including the change made by clearnAll.
                if (inputCompleteListener != null) {
                    if (s.length() == CODE_LENGTH) {
                        inputCompleteListener.inputComplete();
                    } else {
                        inputCompleteListener.invalidContent();
                    }
                }
            }
        });
        addView(editText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, boxSize));
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    public String getEditContent() {
        return editText.getText().toString();
    }

    public void clearnAll() {
        editText.setText("");
    }

    /**
     * inputComplete when all six digits are in, invalidContent after any other change.
     */
    public interface InputCompleteListener {
        void inputComplete();

        void invalidContent();
    }
}

/*
 * Keeps one checked flag and paints from it. setCheck stores the flag and invalidates, so onDraw
 * repaints. performClick flips the flag through setCheck, then reports it.
 */
package com.bradalin.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.soldavex.iotc.R;

/**
 * On/off switch drawn as a rounded track with a round thumb at its left (off) or right (on) end. A
 * tap flips it and tells the OnChangedListener; setCheck changes it without telling.
 */
public class SwitchButton extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;
    private OnChangedListener onChangedListener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this a tap does not lead to performClick, so the switch would never flip.
        setClickable(true);
    }

    public void setCheck(boolean check) {
        checked = check;
        invalidate();
    }

    public void setOnChangedListener(OnChangedListener onChangedListener) {
        this.onChangedListener = onChangedListener;
    }

    @Override
    public boolean performClick() {
        setCheck(!checked);
        if (onChangedListener != null) {
            // The listener receives the value after the flip.
            onChangedListener.OnChanged(this, checked);
        }
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track's corner radius is half the height. Example: in a 120x40 view the radius is
        // 20, and the thumb has radius 16 with its centre at y 20.
        float radius = getHeight() / 2f;
        paint.setColor(ContextCompat.getColor(getContext(), checked ? R.color.color_theme : R.color.color_dddddd));
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The thumb's centre is one radius in from an end: x 100 when checked and x 20 when not,
        // for a width of 120.
        canvas.drawCircle(checked ? getWidth() - radius : radius, radius, radius * 0.8f, paint);
    }

    public interface OnChangedListener {
        void OnChanged(View v, boolean checkState);
    }
}

/*
 * Draws a 2 dp rectangular frame after the children, so it sits above them. Its colour comes from
 * the selected state on every draw.
 */
package com.bradalin.iot.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.bradalin.common.util.AppUtil;
import com.soldavex.iotc.R;

/**
 * RelativeLayout framed by a border, in the theme colour while selected and grey otherwise.
 */
public class BorderRelativeLayout extends RelativeLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BorderRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(AppUtil.dip2px(context, 2));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        paint.setColor(ContextCompat.getColor(getContext(), isSelected() ? R.color.color_theme : R.color.color_dddddd));
        // The stroke is centred on the rectangle's edge, so insetting by half its width keeps the
        // whole line inside the view. At 2 dp on a density-3 screen that is a 6 px line with a 3
        // px inset.
        float inset = paint.getStrokeWidth() / 2;
        canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, paint);
    }
}

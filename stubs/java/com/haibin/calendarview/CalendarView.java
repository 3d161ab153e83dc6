// Stand-in for haibin CalendarView's com.haibin.calendarview.CalendarView (not served): a month
// view with a week bar and six rows of days, starting on Sunday at the current month with today
// selected. A tap on a day outside the selectable range goes to onCalendarOutOfRange, on a day
// the intercept listener blocks to onCalendarInterceptClick (blocked days are drawn grey), and
// otherwise selects it and goes to onCalendarSelect. Marked days (setSchemeDate) get a dot in their
// colour. A horizontal swipe changes the month while setMonthViewScrollable allows it.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.text.DateFormatSymbols;
import java.util.HashMap;
import java.util.Map;

public class CalendarView extends View {
    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnCalendarInterceptListener {
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    private static final int COLOR_TEXT = 0xFF333333;
    private static final int COLOR_DISABLED = 0xFFCCCCCC;
    private static final int COLOR_SELECTED = 0xFF2196F3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int touchSlop;
    private final String[] weekDays = new DateFormatSymbols().getShortWeekdays();
    private int itemHeight;
    private boolean monthViewScrollable = true;
    private OnCalendarSelectListener selectListener;
    private OnCalendarInterceptListener interceptListener;
    private Map<String, Calendar> schemes = new HashMap<>();
    private int shownYear;
    private int shownMonth;
    private Calendar selected;
    private int minKey = 19000101;
    private int maxKey = 21001231;
    private float downX;
    private float downY;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        itemHeight = Math.round(46 * density);
        shownYear = getCurYear();
        shownMonth = getCurMonth();
        selected = day(shownYear, shownMonth, getCurDay());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setCalendarItemHeight(int height) {
        itemHeight = height;
        requestLayout();
        invalidate();
    }

    public void setMonthViewScrollable(boolean scrollable) {
        monthViewScrollable = scrollable;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        interceptListener = listener;
        invalidate();
    }

    public int getCurYear() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
    }

    public int getCurMonth() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1;
    }

    public int getCurDay() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH);
    }

    /**
     * smoothScroll is ignored in this stub and the shown month changes at once. In the library,
     * true animates the move to the next month.
     */
    public void scrollToNext(boolean smoothScroll) {
        shownYear += shownMonth / 12;
        shownMonth = shownMonth % 12 + 1;
        invalidate();
    }

    public void scrollToPre(boolean smoothScroll) {
        shownYear -= shownMonth == 1 ? 1 : 0;
        shownMonth = shownMonth == 1 ? 12 : shownMonth - 1;
        invalidate();
    }

    /** Only days from min to max (both included) can be selected. */
    public void setSelectCalendarRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        minKey = minYear * 10000 + minMonth * 100 + minDay;
        maxKey = maxYear * 10000 + maxMonth * 100 + maxDay;
        invalidate();
    }

    /** Marks the days of the map, keyed by Calendar.toString(). */
    public void setSchemeDate(Map<String, Calendar> map) {
        schemes = new HashMap<>(map);
        invalidate();
    }

    /** Clears the selection. */
    public void clearMultiSelect() {
        selected = null;
        invalidate();
    }

    /** Clears the selected day. */
    public void clearSingleSelect() {
        selected = null;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(7 * itemHeight, widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(weekBarHeight() + 6 * itemHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        float textOffset = -(fm.ascent + fm.descent) / 2;
        paint.setColor(COLOR_TEXT);
        for (int col = 0; col < 7; col++) {
            canvas.drawText(weekDays[col + 1], (col + 0.5f) * cellWidth, weekBarHeight() / 2f + textOffset, paint);
        }
        int offset = firstDayOffset();
        for (int d = 1; d <= daysInMonth(); d++) {
            Calendar c = day(shownYear, shownMonth, d);
            float cx = ((offset + d - 1) % 7 + 0.5f) * cellWidth;
            float cy = weekBarHeight() + ((offset + d - 1) / 7 + 0.5f) * itemHeight;
            boolean enabled = inRange(c) && (interceptListener == null || !interceptListener.onCalendarIntercept(c));
            boolean isSelected = selected != null && selected.toString().equals(c.toString());
            if (isSelected) {
                paint.setColor(COLOR_SELECTED);
                canvas.drawCircle(cx, cy, Math.min(cellWidth, itemHeight) * 0.4f, paint);
            }
            paint.setColor(isSelected ? Color.WHITE : enabled ? COLOR_TEXT : COLOR_DISABLED);
            canvas.drawText(String.valueOf(d), cx, cy + textOffset, paint);
            Calendar scheme = schemes.get(c.toString());
            if (scheme != null) {
                paint.setColor(scheme.getSchemeColor());
                canvas.drawCircle(cx, cy + itemHeight * 0.3f, 3 * density, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            if (Math.abs(dx) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop) {
                performClick();
                tap(event.getX(), event.getY());
            } else if (monthViewScrollable && Math.abs(dx) > getWidth() / 4f) {
                if (dx < 0) {
                    // A month change calls no listener in this stub. In the library's default
                    // single-select mode, a month change also selects a day in the new month and
                    // reports it through onCalendarSelect with isClick false.
                    scrollToNext(true);
                } else {
                    scrollToPre(true);
                }
            }
        }
        return true;
    }

    private void tap(float x, float y) {
        if (y < weekBarHeight()) {
            return;
        }
        int cell = (int) ((y - weekBarHeight()) / itemHeight) * 7 + Math.min(6, (int) (x / (getWidth() / 7f)));
        int d = cell - firstDayOffset() + 1;
        if (d < 1 || d > daysInMonth()) {
            return;
        }
        Calendar c = day(shownYear, shownMonth, d);
        if (!inRange(c)) {
            if (selectListener != null) selectListener.onCalendarOutOfRange(c);
        } else if (interceptListener != null && interceptListener.onCalendarIntercept(c)) {
            interceptListener.onCalendarInterceptClick(c, true);
        } else {
            selected = c;
            invalidate();
            if (selectListener != null) selectListener.onCalendarSelect(c, true);
        }
    }

    private Calendar day(int year, int month, int d) {
        Calendar c = new Calendar();
        c.setYear(year);
        c.setMonth(month);
        c.setDay(d);
        Calendar scheme = schemes.get(c.toString());
        if (scheme != null) {
            c.setScheme(scheme.getScheme());
            c.setSchemeColor(scheme.getSchemeColor());
        }
        return c;
    }

    private boolean inRange(Calendar c) {
        int key = c.getYear() * 10000 + c.getMonth() * 100 + c.getDay();
        return key >= minKey && key <= maxKey;
    }

    private int weekBarHeight() {
        return Math.round(40 * density);
    }

    private int firstDayOffset() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(shownYear, shownMonth - 1, 1);
        return c.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
    }

    private int daysInMonth() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(shownYear, shownMonth - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }
}

// Stand-in for AsymmetricGridView's com.felipecsl.asymmetricgridview.AsymmetricRecyclerView (the
// served 2.0.1 has another API): a RecyclerView that lays its items out on a grid of square cells,
// requestedColumnCount wide. Each item covers getColumnSpan() columns and getRowSpan() rows and
// takes the first free place, row by row, left to right. The requested spacing separates columns
// and rows. The grid scrolls vertically when it is taller than the view. Its adapter is an
// AsymmetricRecyclerViewAdapter.
package com.felipecsl.asymmetricgridview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class AsymmetricRecyclerView extends RecyclerView {
    private static final String TAG = "AsymmetricRecyclerView";
    private int requestedColumnCount = 2;
    private int requestedHorizontalSpacing;
    private boolean debugging;

    public AsymmetricRecyclerView(Context context) {
        this(context, null);
    }

    public AsymmetricRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new GridLayout());
    }

    public void setRequestedColumnCount(int requestedColumnCount) {
        this.requestedColumnCount = requestedColumnCount;
        requestLayout();
    }

    public void setRequestedHorizontalSpacing(int spacing) {
        requestedHorizontalSpacing = spacing;
        requestLayout();
    }

    /** Logs where each item is placed. */
    public void setDebugging(boolean debugging) {
        this.debugging = debugging;
    }

    private class GridLayout extends LayoutManager {
        private int scrollY;
        private int contentHeight;

        @Override
        public LayoutParams generateDefaultLayoutParams() {
            return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        @Override
        public boolean isAutoMeasureEnabled() {
            return true;
        }

        @Override
        public void onLayoutChildren(Recycler recycler, State state) {
            detachAndScrapAttachedViews(recycler);
            int columns = Math.max(1, requestedColumnCount);
            int spacing = requestedHorizontalSpacing;
            float cell = (getWidth() - getPaddingLeft() - getPaddingRight() - spacing * (columns - 1)) / (float) columns;
            List<boolean[]> taken = new ArrayList<>();
            contentHeight = 0;
            for (int i = 0; i < state.getItemCount(); i++) {
                AsymmetricItem item = ((AsymmetricRecyclerViewAdapter<?>) getAdapter()).getItem(i);
                int colSpan = Math.min(columns, Math.max(1, item.getColumnSpan()));
                int rowSpan = Math.max(1, item.getRowSpan());
                int row = 0;
                int col = 0;
                while (!free(taken, row, col, colSpan, rowSpan, columns)) {
                    if (++col + colSpan > columns) {
                        col = 0;
                        row++;
                    }
                }
                for (int r = row; r < row + rowSpan; r++) {
                    while (taken.size() <= r) taken.add(new boolean[columns]);
                    for (int c = col; c < col + colSpan; c++) taken.get(r)[c] = true;
                }
                int left = getPaddingLeft() + Math.round(col * (cell + spacing));
                int top = getPaddingTop() + Math.round(row * (cell + spacing));
                int width = Math.round(colSpan * cell + (colSpan - 1) * spacing);
                int height = Math.round(rowSpan * cell + (rowSpan - 1) * spacing);
                View child = recycler.getViewForPosition(i);
                addView(child);
                Rect insets = new Rect();
                calculateItemDecorationsForChild(child, insets);
                child.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, width - insets.left - insets.right), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(Math.max(0, height - insets.top - insets.bottom), View.MeasureSpec.EXACTLY));
                layoutDecorated(child, left, top - scrollY, left + width, top - scrollY + height);
                contentHeight = Math.max(contentHeight, top + height - getPaddingTop());
                if (debugging) {
                    Log.d(TAG, "item " + i + ": row " + row + ", column " + col + ", " + colSpan + "x" + rowSpan + " cells of " + cell + "px");
                }
            }
            // A shorter grid after a change keeps no scroll beyond its end.
            scrollVerticallyBy(0, recycler, state);
        }

        private boolean free(List<boolean[]> taken, int row, int col, int colSpan, int rowSpan, int columns) {
            for (int r = row; r < row + rowSpan && r < taken.size(); r++) {
                for (int c = col; c < col + colSpan; c++) {
                    if (taken.get(r)[c]) return false;
                }
            }
            return col + colSpan <= columns;
        }

        @Override
        public boolean canScrollVertically() {
            return true;
        }

        @Override
        public int scrollVerticallyBy(int dy, Recycler recycler, State state) {
            int max = Math.max(0, contentHeight - (getHeight() - getPaddingTop() - getPaddingBottom()));
            int consumed = Math.max(-scrollY, Math.min(dy, max - scrollY));
            scrollY += consumed;
            offsetChildrenVertical(-consumed);
            return consumed;
        }
    }
}

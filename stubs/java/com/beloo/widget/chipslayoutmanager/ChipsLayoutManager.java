// Stand-in for ChipsLayoutManager (com.beloo.widget.chipslayoutmanager): a small RecyclerView.LayoutManager that
// lays the items in rows from left to right, starting a new row when the next item does not fit. Each item sits
// in its row by its vertical gravity (the resolver's, else the child gravity). With STRATEGY_FILL_VIEW the free
// space of a row is shared out to widen its items (the last row only with withLastRow(true)). With scrolling
// enabled the rows scroll vertically.
package com.beloo.widget.chipslayoutmanager;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver;

import java.util.ArrayList;
import java.util.List;

public class ChipsLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 1;
    private static final int STRATEGY_DEFAULT = 0;
    public static final int STRATEGY_FILL_VIEW = 1;

    private int childGravity = Gravity.CENTER_VERTICAL;
    private IChildGravityResolver gravityResolver;
    private boolean scrollingEnabled = true;
    private int rowStrategy = STRATEGY_DEFAULT;
    private boolean withLastRow;

    private int scrollOffset;
    private int contentHeight;

    private ChipsLayoutManager() {
    }

    public static Builder newBuilder(Context context) {
        return new ChipsLayoutManager().new Builder();
    }

    public class Builder {

        public Builder setChildGravity(int gravity) {
            childGravity = gravity;
            return this;
        }

        public Builder setScrollingEnabled(boolean isEnabled) {
            scrollingEnabled = isEnabled;
            return this;
        }

        public Builder setGravityResolver(IChildGravityResolver resolver) {
            gravityResolver = resolver;
            return this;
        }

        /** Rows (HORIZONTAL) are the only layout this stand-in has. */
        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setRowStrategy(int strategy) {
            rowStrategy = strategy;
            return this;
        }

        public Builder withLastRow(boolean withLastRow) {
            ChipsLayoutManager.this.withLastRow = withLastRow;
            return this;
        }

        public ChipsLayoutManager build() {
            return ChipsLayoutManager.this;
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        List<View> row = new ArrayList<>();
        List<Integer> positions = new ArrayList<>();
        int rowWidth = 0;
        // Unlike the library, which makes and lays out only the items in view and recycles the
        // rest, this stub makes a view for every item on each layout pass and keeps them all
        // attached.
        for (int i = 0; i < state.getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int childWidth = widthWithMargins(child);
            if (!row.isEmpty() && rowWidth + childWidth > width) {
                top += layoutRow(row, positions, top, width - rowWidth, false);
                row.clear();
                positions.clear();
                rowWidth = 0;
            }
            row.add(child);
            positions.add(i);
            rowWidth += childWidth;
        }
        if (!row.isEmpty()) {
            top += layoutRow(row, positions, top, width - rowWidth, true);
        }
        contentHeight = top + getPaddingBottom();
        scrollOffset = Math.max(0, Math.min(scrollOffset, contentHeight - getHeight()));
        offsetChildrenVertical(-scrollOffset);
    }

    // Lays out one row at the given top and returns its height.
    private int layoutRow(List<View> row, List<Integer> positions, int top, int freeSpace, boolean lastRow) {
        if (rowStrategy == STRATEGY_FILL_VIEW && (!lastRow || withLastRow) && freeSpace > 0) {
            for (int i = 0; i < row.size(); i++) {
                View child = row.get(i);
                int extra = freeSpace / row.size() + (i < freeSpace % row.size() ? 1 : 0);
                child.measure(View.MeasureSpec.makeMeasureSpec(child.getMeasuredWidth() + extra, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
            }
        }
        int rowHeight = 0;
        for (View child : row) {
            rowHeight = Math.max(rowHeight, heightWithMargins(child));
        }
        int left = getPaddingLeft();
        for (int i = 0; i < row.size(); i++) {
            View child = row.get(i);
            int gravity = gravityResolver != null ? gravityResolver.getItemGravity(positions.get(i)) : childGravity;
            int childHeight = heightWithMargins(child);
            int childTop;
            switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.CENTER_VERTICAL:
                    childTop = top + (rowHeight - childHeight) / 2;
                    break;
                case Gravity.BOTTOM:
                    childTop = top + rowHeight - childHeight;
                    break;
                default:
                    childTop = top;
            }
            int childWidth = widthWithMargins(child);
            layoutDecoratedWithMargins(child, left, childTop, left + childWidth, childTop + childHeight);
            left += childWidth;
        }
        return rowHeight;
    }

    private int widthWithMargins(View child) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        return getDecoratedMeasuredWidth(child) + params.leftMargin + params.rightMargin;
    }

    private int heightWithMargins(View child) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        return getDecoratedMeasuredHeight(child) + params.topMargin + params.bottomMargin;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollingEnabled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Scrolling only shifts the attached views and makes or recycles none; the offset is
        // clamped to 0 through contentHeight minus the height, and to 0 when the content is
        // shorter than the view.
        int target = Math.max(0, Math.min(scrollOffset + dy, contentHeight - getHeight()));
        int scrolled = target - scrollOffset;
        offsetChildrenVertical(-scrolled);
        scrollOffset = target;
        return scrolled;
    }
}

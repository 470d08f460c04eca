// Stand-in for the old QMUI (1.x) com.qmuiteam.qmui.widget.QMUITabSegment: the served QMUI 2.0.1
// com.qmuiteam.qmui.widget.tab.QMUITabSegment with the old setters. Tab colours go into the 2.x tab builder and
// the tabs already shown are rebuilt with them; the indicator becomes a 2.x QMUITabIndicator; the old one-argument
// tab click listener is told the index before the 2.x segment selects the tab (and so switches the ViewPager).
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.qmuiteam.qmui.widget.tab.QMUITabIndicator;
import com.qmuiteam.qmui.widget.tab.QMUITabView;

public class QMUITabSegment extends com.qmuiteam.qmui.widget.tab.QMUITabSegment {

    private Drawable indicatorDrawable;
    private boolean hasIndicator = true;
    private boolean indicatorTop;
    private boolean indicatorWidthAdjustContent = true;

    public interface OnTabClickListener {
        void onTabClick(int index);
    }

    public QMUITabSegment(Context context) {
        super(context);
    }

    public QMUITabSegment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QMUITabSegment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDefaultNormalColor(int color) {
        mTabBuilder.setNormalColor(color);
        rebuildTabs();
    }

    public void setDefaultSelectedColor(int color) {
        mTabBuilder.setSelectColor(color);
        rebuildTabs();
    }

    public void setIndicatorDrawable(Drawable drawable) {
        indicatorDrawable = drawable;
        updateIndicator();
    }

    public void setHasIndicator(boolean hasIndicator) {
        this.hasIndicator = hasIndicator;
        updateIndicator();
    }

    /** true puts the indicator above the tab text, false below it. */
    public void setIndicatorPosition(boolean isTop) {
        indicatorTop = isTop;
        updateIndicator();
    }

    /** true makes the indicator as wide as the tab text, false as wide as the tab. */
    public void setIndicatorWidthAdjustContent(boolean indicatorWidthFollowContent) {
        indicatorWidthAdjustContent = indicatorWidthFollowContent;
        updateIndicator();
    }

    public void setOnTabClickListener(final OnTabClickListener listener) {
        super.setOnTabClickListener(new com.qmuiteam.qmui.widget.tab.QMUITabSegment.OnTabClickListener() {
            @Override
            public boolean onTabClick(QMUITabView tabView, int index) {
                listener.onTabClick(index);
                return false;
            }
        });
    }

    // The 2.x indicator is drawn from a drawable, so there is none until one is given.
    private void updateIndicator() {
        setIndicator(hasIndicator && indicatorDrawable != null
                ? new QMUITabIndicator(indicatorDrawable, indicatorTop, indicatorWidthAdjustContent)
                : null);
    }

    // 2.x tabs keep the builder's colours from when they were made.
    private void rebuildTabs() {
        int selected = getSelectedIndex();
        for (int i = 0; i < getTabCount(); i++) {
            replaceTab(i, tabBuilder().setText(getTab(i).getText()).build(getContext()));
        }
        if (selected != NO_POSITION) {
            selectTab(selected, true, false);
        }
    }
}

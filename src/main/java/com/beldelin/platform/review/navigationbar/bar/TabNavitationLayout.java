/*
 * A row of tabs, one per title, joined to a ViewPager: tapping a tab shows its page, and paging
 * selects its tab. The first tab takes the left background, the last the right one and the others
 * the middle one; the selected tab is drawn selected and takes the selected text colour.
 */
package com.beldelin.platform.review.navigationbar.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

public class TabNavitationLayout extends LinearLayout {
    private ViewPager viewPager;
    private int textColor;
    private int selectedTextColor;
    private boolean smoothScroll;

    public TabNavitationLayout(Context context) {
        this(context, null);
    }

    public TabNavitationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * @param textColorRes         colour resource of the unselected titles
     * @param selectedTextColorRes colour resource of the selected title
     * @param textSize             title size in sp
     * @param tabSpacing           gap between tabs in pixels
     * @param selectedScale        text scale of the selected title
     * @param smoothScroll         whether a tap scrolls the pager smoothly
     */
    public void setViewPager(Context context, String[] titles, ViewPager pager, int leftBackground, int midBackground,
                             int rightBackground, int textColorRes, int selectedTextColorRes, int textSize,
                             int tabSpacing, final float selectedScale, boolean smoothScroll) {
        this.viewPager = pager;
        this.textColor = ContextCompat.getColor(context, textColorRes);
        this.selectedTextColor = ContextCompat.getColor(context, selectedTextColorRes);
        this.smoothScroll = smoothScroll;
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(context);
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            tab.setBackgroundResource(i == 0 ? leftBackground : i == titles.length - 1 ? rightBackground : midBackground);
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            if (i > 0) {
                lp.leftMargin = tabSpacing;
            }
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index, TabNavitationLayout.this.smoothScroll);
                }
            });
            addView(tab, lp);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position, selectedScale);
            }
        });
        select(pager.getCurrentItem(), selectedScale);
    }

    private void select(int position, float selectedScale) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            tab.setTextColor(selected ? selectedTextColor : textColor);
            tab.setScaleX(selected ? selectedScale : 1f);
            tab.setScaleY(selected ? selectedScale : 1f);
        }
    }
}

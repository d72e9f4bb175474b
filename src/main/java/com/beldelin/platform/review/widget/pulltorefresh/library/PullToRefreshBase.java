/*
 * A view that wraps a scrolling view T and refreshes when the user pulls it down while it is at
 * its top: once the pull passes the threshold and is let go, the refresh listener runs and the
 * header shows the loading state until onRefreshComplete. The header also shows the last update
 * label set through getLoadingLayoutProxy().
 */
package com.beldelin.platform.review.widget.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    public interface ILoadingLayout {
        void setLastUpdatedLabel(CharSequence label);
    }

    /**
     * The header row: the pull state and the last update label, folded away while no pull or
     * refresh is under way.
     */
    static class LoadingLayout extends LinearLayout implements ILoadingLayout {
        private final TextView stateText;
        private final TextView updatedText;
        private final int padding;

        LoadingLayout(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            stateText = new TextView(context);
            stateText.setTextColor(Color.parseColor("#282d31"));
            updatedText = new TextView(context);
            updatedText.setTextColor(Color.parseColor("#757575"));
            addView(stateText);
            addView(updatedText);
            reset();
        }

        void reset() {
            show("Pull down to refresh", false);
        }

        void setPulled(boolean pastThreshold) {
            show(pastThreshold ? "Release to refresh" : "Pull down to refresh", true);
        }

        void setRefreshing() {
            show("Loading...", true);
        }

        private void show(String state, boolean open) {
            stateText.setText(state);
            stateText.setVisibility(open ? VISIBLE : GONE);
            updatedText.setVisibility(open && updatedText.length() > 0 ? VISIBLE : GONE);
            setPadding(0, open ? padding : 0, 0, open ? padding : 0);
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            updatedText.setText(label);
            updatedText.setVisibility(stateText.getVisibility());
        }
    }

    final LoadingLayout mHeader;
    private final T mRefreshableView;
    private final int mTouchSlop;
    private final int mThreshold;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing = false;
    private boolean mPulling = false;
    private float mDownY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        mHeader = new LoadingLayout(context);
        mRefreshableView = createRefreshableView(context);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context);

    /**
     * True when the wrapped view shows its top, so a downward drag means a pull.
     */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return mHeader;
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mHeader.reset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
            mPulling = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !mRefreshing && isReadyForPull()
                && event.getY() - mDownY > mTouchSlop) {
            mPulling = true;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mPulling) {
            return false;
        }
        boolean pastThreshold = event.getY() - mDownY > mThreshold;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mHeader.setPulled(pastThreshold);
                break;
            case MotionEvent.ACTION_UP:
                mPulling = false;
                if (pastThreshold) {
                    mRefreshing = true;
                    mHeader.setRefreshing();
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onRefresh(this);
                    }
                } else {
                    mHeader.reset();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                mHeader.reset();
                break;
            default:
                break;
        }
        return true;
    }
}

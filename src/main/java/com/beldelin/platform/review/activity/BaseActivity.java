/*
 * Base for review screens that lays content out under the system bars, hides the status bar and
 * action bar, and reapplies this whenever the window focus changes. It also converts dp to pixels
 * and declares the setReviewId and deleteReview hooks that each screen must implement.
 */
package com.beldelin.platform.review.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.beldelin.platform.review.adapter.ReviewBean;

@SuppressLint("Registered") @SuppressWarnings("all")
public  abstract class BaseActivity extends FragmentActivity {

    public void hideStateBar() {

        // Each flag is OR-ed in only on API levels that define it. Below ICE_CREAM_SANDWICH the
        // value stays 0 and is never applied.
        int uiOptions = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        if(getActionBar()!=null) {
            getActionBar().hide();
        }
    }

    public abstract void setReviewId(ReviewBean reviewBean);
    public abstract void deleteReview(ReviewBean reviewsBean);

    /**
     * Rounds to the nearest pixel: at density 2.75, 15dp gives 41.25 + 0.5 = 41.75, which
     * truncates to 41.
     */
    public int dip2px(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Reapplied on every focus change, so flags the system cleared while focus was elsewhere
        // are set again.
        super.onWindowFocusChanged(hasFocus);
        //隐藏状态栏
        hideStateBar();
    }
}

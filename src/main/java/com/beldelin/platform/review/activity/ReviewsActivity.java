/*
 * Shows new and hot reviews in a two-tab pager, with an input bar at the bottom for posting a
 * review or a reply and an optional banner ad. onCreate sets the ad and navigation-bar flags
 * first, because initView and initAd read them to size padding and margins. cutReview, reviewId
 * and flag hold the reply state and are shared by setReviewId, the keyboard layout listener and
 * the send handler. setReviewId starts a reply, and the listener clears it when the keyboard
 * closes with empty text. After a successful send, the handler either opens the detail screen for
 * a reply or inserts the new review into the first fragment's list.
 */
package com.beldelin.platform.review.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.beldelin.platform.review.BeldelinReview;
import com.beldelin.platform.review.BeldelinReviewHttp;
import com.beldelin.platform.review.LanguageConf;
import com.beldelin.platform.review.UserInfo;
import com.beldelin.platform.review.adapter.ReviewBean;
import com.beldelin.platform.review.fragment.BaseFragment;
import com.beldelin.platform.review.fragment.HotReviewsFragment;
import com.beldelin.platform.review.fragment.NewReviewsFragment;
import com.beldelin.platform.review.navigationbar.ViewPagerAdapter;
import com.beldelin.platform.review.navigationbar.bar.TabNavitationLayout;
import com.beldelin.platform.review.utils.ScreenUtil;
import com.beldelin.platform.review.utils.Utils;
import com.beldelin.review.R;

import java.util.ArrayList;
import java.util.List;

public class ReviewsActivity extends BaseActivity {

    private BeldelinReviewHttp beldelinReview;
    private RelativeLayout rootRl;


    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    private TabNavitationLayout tabNavitationLayout;

    /**
     * Raw list holding the fragments: index 0 is NewReviewsFragment and index 1 is
     * HotReviewsFragment. Callers cast each entry to BaseFragment to reach its list, adapter and
     * delete logic.
     */
    private List fragments;
    private ImageButton exitBtn;
    private ImageButton toMyReviews;
    private LinearLayout editLl;
    private EditText editText;
    private TextView sendBtn;
    private AdView mAdView;
    /**
     * Filled in onCreate before initView passes the array to the tab bar.
     */
    private String[] titles = new String[2];

    /**
     * False while an addReview request is outstanding, so repeated taps on send are ignored until
     * the callback runs.
     */
    private Boolean canSend = true;


    LanguageConf lang;
    private Activity mContext;

    /**
     * Bottom padding of the root layout, in dp, that reserves room for the banner: 50 when ads are
     * shown, otherwise 0.
     */
    private int adHigh = 0;
    /**
     * Bottom margin of the ad view in dp. It is 50 when a navigation bar is showing and 0
     * otherwise.
     */
    int adMB = 0;
    /**
     * Bottom margin of the pager in dp: 100 with a navigation bar and 50 without one.
     */
    int marginBtm = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reviews);

        // Registers this activity with BeldelinReview; onDestroy removes it again.
        BeldelinReview.addActiviy(this);
        mContext = this;
        lang = LanguageConf.getInstance(UserInfo.language);
        titles[0] = lang.titileNew();
        titles[1] = lang.tititeHot();

        beldelinReview = BeldelinReviewHttp.getInstance(this);

        // Runs init only when there is no token yet. The callback is empty, so the rest of
        // onCreate does not wait for init to finish.
        if (TextUtils.isEmpty(beldelinReview.getToken())) {
            beldelinReview.init(BeldelinReview.getExts(), new BeldelinReviewHttp.ReviewCallback() {
                @Override
                public void onComplete(int retCode, Object retObject) {

                }
            });
        }

        // These values must be set before initView, which reads adHigh for the root padding.
        if (BeldelinReview.isShowAd) {
            adHigh = 50;
        } else {
            adHigh = 0;
        }
        // With a navigation bar showing, the ad is raised by 50 dp and the pager's bottom margin
        // grows from 50 to 100 dp.
        if (ScreenUtil.isNavigationBarShow(this)) {
            System.out.println("dfp:有虚拟按键");
            adMB = 50;
            marginBtm = 100;
        }
        // initView must run before the hideSoftKeyBoard call below, because editText is only
        // assigned there.
        initView();
        initAd();


        // The window token can be null before the view is attached. In that case only the cursor
        // is hidden.
        hideSoftKeyBoard(editText.getWindowToken());

    }

    private void initAd() {
        // The ads application id is read from the manifest metadata.
        MobileAds.initialize(this, Utils.getMetadata(this, "com.google.android.gms.ads.APPLICATION_ID"));

        mAdView = findViewById(R.id.adView);
        // The cast requires the adView's parent to be a FrameLayout.
        FrameLayout.LayoutParams adParams = (FrameLayout.LayoutParams) mAdView.getLayoutParams();
        adParams.bottomMargin = dip2px(adMB);
        mAdView.setLayoutParams(adParams);

        // The ad is requested even when isShowAd is false; in that case the view is only set to
        // GONE.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        if (!BeldelinReview.isShowAd) {
            mAdView.setVisibility(View.GONE);
        }
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLeftApplication() {

            }
        });

    }


    private void initView() {
        viewPager = findViewById(R.id.viewpager);
        // The bottom margin keeps the pager clear of the input bar and the ad.
        RelativeLayout.LayoutParams pagerParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        pagerParams.setMargins(0, 0, 0, dip2px(marginBtm));
        viewPager.setLayoutParams(pagerParams);

        tabNavitationLayout = findViewById(R.id.bar);
        // These params are applied to the tab bar only after setViewPager has run, at the
        // setLayoutParams call below.
        RelativeLayout.LayoutParams tabParams = new RelativeLayout.LayoutParams(dip2px(200), dip2px(35));
        tabParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        tabParams.setMargins(0, dip2px(5), 0, dip2px(5));

        fragments = new ArrayList<>();
        fragments.add(new NewReviewsFragment());
        fragments.add(new HotReviewsFragment());

        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(viewPagerAdapter);

        tabNavitationLayout.setViewPager(this, titles, viewPager, R.drawable.drawable_left, R.drawable.drawable_mid,
                R.drawable.drawable_right, R.color.color_282d31, R.color.color_ffffff, 14, 0, 1.0f, true);

        tabNavitationLayout.setLayoutParams(tabParams);
        // The screen opens on the hot tab at index 1, not on the new tab.
        viewPager.setCurrentItem(1);

        exitBtn = findViewById(R.id.exit_btn);
        RelativeLayout.LayoutParams exitParams = (RelativeLayout.LayoutParams) exitBtn.getLayoutParams();
        exitParams.width = dip2px(22);
        exitParams.height = dip2px(22);
        exitParams.addRule(RelativeLayout.CENTER_VERTICAL);
        exitParams.setMargins(dip2px(20), 0, 0, 0);

        exitBtn.setLayoutParams(exitParams);
        exitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toMyReviews = findViewById(R.id.goMyReviews_btn);
        RelativeLayout.LayoutParams myReviewsParams = (RelativeLayout.LayoutParams) toMyReviews.getLayoutParams();
        myReviewsParams.height = dip2px(25);
        myReviewsParams.width = dip2px(25);
        myReviewsParams.setMargins(0, 0, dip2px(30), 0);
        toMyReviews.setLayoutParams(myReviewsParams);
        toMyReviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, MyReviewsActivity.class);
                mContext.startActivity(intent);
            }
        });
        if (UserInfo.isHideMine) {
            toMyReviews.setVisibility(View.GONE);
        }
        sendBtn = findViewById(R.id.send_btn);

        // This cast, like the ones for editLl and editText, requires a LinearLayout parent.
        LinearLayout.LayoutParams sendParams = (LinearLayout.LayoutParams) sendBtn.getLayoutParams();
        sendParams.setMargins(0, 0, dip2px(5), 0);
        sendBtn.setLayoutParams(sendParams);
        // The size is given in raw pixels from dip2px.
        sendBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(16));
        sendBtn.setText(lang.addReview());
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // a review is still being sent
                if (!canSend) {
                    return;
                }
                // Empty text is ignored without any message. Text made only of whitespace is still
                // sent.
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    canSend = false;
                    ScreenUtil.showProgressDialog(mContext, "", "Loading...");
                    SpannableString stringEdit = new SpannableString(editText.getText());
                    String reviewText = stringEdit.toString();
                    // The local copy of the new review is built before the request, so it holds
                    // the exact text that was sent.
                    final ReviewBean newReview = getNewReveal(reviewText);
                    // A reviewId of "0" posts a top-level review. Any other value is the reply id
                    // of cutReview, set by setReviewId.
                    beldelinReview.addReview(reviewText, reviewId, UserInfo.itemId, new BeldelinReviewHttp.ReviewCallback() {
                        @Override
                        public void onComplete(final int retCode, final Object retObject) {
                            // Reset on the callback thread before the UI work, so sending is
                            // enabled again after a failure as well as after a success.
                            canSend = true;
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ScreenUtil.hideProgressDialog();
                                    if (retCode == 0) {
                                        Toast.makeText(mContext, lang.addReviewSuccess(), Toast.LENGTH_LONG).show();
                                        hideSoftKeyBoard(editText.getWindowToken());
                                        editText.setText("");
                                        // On success, retObject is cast to String and used as the
                                        // new review's reply id.
                                        newReview.setReplyId((String) retObject);
                                        // A reply is not inserted locally; instead the detail
                                        // screen opens for the review that was replied to.
                                        if (!reviewId.equals("0")) {
                                            Intent intent = new Intent(mContext, ReviewDetailActivity.class);
                                            intent.putExtra("review_data", cutReview);
                                            mContext.startActivity(intent);
                                        } else {
                                            // The insert position starts at 1 and skips the pinned
                                            // topLs entries. For example, with 2 pinned items the
                                            // review goes to index 3. It always goes into fragment
                                            // 0, whichever tab is showing.
                                            int index = 1;
                                            if (((BaseFragment) fragments.get(0)).topLs != null) {
                                                index += ((BaseFragment) fragments.get(0)).topLs.size();
                                            }
                                            ((BaseFragment) fragments.get(0)).mListItems.add(index, newReview);
                                            ((BaseFragment) fragments.get(0)).mAdapter.notifyDataSetInvalidated();
                                        }
                                    } else {
                                        Toast.makeText(mContext, lang.addReviewFailed(), Toast.LENGTH_LONG).show();

                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
        editLl = findViewById(R.id.edit_ll);
        LinearLayout.LayoutParams editLlParams = (LinearLayout.LayoutParams) editLl.getLayoutParams();
        editLlParams.height = dip2px(40);

        editLlParams.setMargins(dip2px(10), dip2px(5), dip2px(15), dip2px(5));
        editLl.setLayoutParams(editLlParams);
        editLl.setPadding(dip2px(10), 0, 0, 0);

        editText = findViewById(R.id.edit_et);
        LinearLayout.LayoutParams editTextParams = (LinearLayout.LayoutParams) editText.getLayoutParams();
        editTextParams.setMargins(dip2px(10), dip2px(2), 0, dip2px(2));

        editText.setLayoutParams(editTextParams);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(14));
        editText.setHint(lang.defaultEidtHint());
        // Returning false lets the EditText still handle the touch itself, including focus and the
        // keyboard.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    editText.setCursorVisible(true);
                }

                hideStateBar();
                return false;
            }
        });

        rootRl = findViewById(R.id.root_rl);
        rootRl.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        // Initial padding that keeps the content above the ad while the keyboard is closed.
        rootRl.setPadding(0, 0, 0, dip2px(adHigh));
    }

    /**
     * Builds a local ReviewBean for the user's own post from UserInfo. It is always top-level
     * (parentId "0") and has canReview false, so setReviewId ignores it.
     */
    private ReviewBean getNewReveal(String reviewText) {
        ReviewBean newReview = new ReviewBean();
        newReview.setReplyText(reviewText);
        newReview.setLevel(0);
        newReview.setUserName(UserInfo.userName);
        newReview.setUserId(UserInfo.userId);
        newReview.setImageUrl(UserInfo.iconUrl);
        newReview.setTime("Just now");
        newReview.setItemId(UserInfo.itemId);
        newReview.setParentId("0");
        newReview.setUserLike(false);
        newReview.setLikeAmount(0);
        newReview.setIsShow("1");
        newReview.setAppId(Utils.getMetadata(mContext, "Beldelin.review.appid"));
        newReview.setChildrenAmount(0);
        newReview.setExt(BeldelinReview.getExts().getString(BeldelinReview.EXT));
        newReview.setCanReview(false);
        return newReview;
    }


    /**
     * Detects the soft keyboard by comparing the root view's height with the bottom of the visible
     * frame. For example, a root height of 1920 and r.bottom of 1100 gives a difference of 820 >
     * 200, which counts as open.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

            hideStateBar();
            Rect r = new Rect();
            rootRl.getWindowVisibleDisplayFrame(r);
            int screenHeight = rootRl.getRootView().getHeight();
            int heightDifference = screenHeight - r.bottom;
            if (heightDifference > 200) {
                // Records that the keyboard has been seen open since setReviewId last cleared the
                // flag.
                flag = true;

                hideStateBar();
                // The ad padding is dropped while the keyboard covers the bottom of the screen.
                rootRl.setPadding(0, 0, 0, dip2px(0));
            } else if (flag && TextUtils.isEmpty(editText.getText().toString())) {  // 判断键盘是收（隐藏）还是展开（弹出），

                cutReview = null;
                editText.setHint(lang.defaultEidtHint());
                reviewId = "0";
                rootRl.setPadding(0, 0, 0, dip2px(adHigh));
            } else {
                // A closed keyboard with unsent text keeps the reply target but gives the ad its
                // padding back.
                rootRl.setPadding(0, 0, 0, dip2px(adHigh));
            }

        }
    };

    /**
     * Hides the IME only when a window token exists, but always hides the cursor.
     */
    private void hideSoftKeyBoard(IBinder binder) {
        if (binder != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        editText.setCursorVisible(false);

    }

    /**
     * Makes editText focusable and focused, then asks the IME to show; used when a reply starts.
     */
    private void showSoftKeyBoard() {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.setCursorVisible(true);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
        hideStateBar();
    }





    /**
     * The review being replied to, which is passed to ReviewDetailActivity after a successful
     * reply; null when posting top-level.
     */
    public ReviewBean cutReview;
    /**
     * "0" means a top-level review; any other value is the reply id sent with addReview.
     */
    public String reviewId = "0";

    /**
     * Starts a reply to reviewBean, unless that review has canReview false. flag is cleared so the
     * layout listener cannot reset the reply until the keyboard has opened again.
     */
    @Override
    public void setReviewId(ReviewBean reviewBean) {
        if (!reviewBean.isCanReview()) {
            return;
        }
        showSoftKeyBoard();
        flag = false;
        cutReview = reviewBean;
        reviewId = reviewBean.getReplyId();

        editText.setHint("@" + reviewBean.getUserName() + ":");

    }

    /**
     * Shared between setReviewId and the layout listener; true once the keyboard has opened after
     * a reply started.
     */
    boolean flag = false;


    /**
     * Deletion is passed only to the fragment of the tab that is currently selected.
     */
    @Override
    public void deleteReview(ReviewBean reviewBean) {
        int pos = viewPager.getCurrentItem();
        ((BaseFragment) fragments.get(pos)).deleteReview(reviewBean);
    }


    @Override
    protected void onDestroy() {
        mAdView.destroy();
        super.onDestroy();
        BeldelinReview.removieActivity(this);
    }
}

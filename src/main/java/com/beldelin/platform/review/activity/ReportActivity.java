/*
 * Builds and runs the screen where a user reports another user's review. onCreate reads the
 * ReviewBean passed in, sizes and labels every view in initView, and wires the report button. A
 * tap first requires a written description, then takes the text of the first checked reason button
 * and hands it to report. report sends the review's replyId, the reason and the description
 * through BeldelinReviewHttp, and closes the screen only when the reply status is 0. All sizes go
 * through dip2px, so spacing follows the screen density rather than the layout file's own values.
 */
package com.beldelin.platform.review.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldelin.platform.review.BeldelinReview;
import com.beldelin.platform.review.BeldelinReviewHttp;
import com.beldelin.platform.review.LanguageConf;
import com.beldelin.platform.review.UserInfo;
import com.beldelin.platform.review.adapter.ReviewBean;
import com.beldelin.platform.review.utils.DensityUtil;
import com.beldelin.platform.review.utils.ScreenUtil;
import com.beldelin.platform.review.utils.Utils;
import com.beldelin.platform.review.widget.ExpandTextView;
import com.beldelin.platform.review.widget.RadioGroupEx;
import com.beldelin.review.R;

/**
 * 举报信息界面
 *
 */
public class ReportActivity extends BaseActivity {

    /**
     * Kept as the Activity so the toast and progress helpers, called from inner listeners, get a
     * context without needing ReportActivity.this.
     */
    private Activity mContext;
    private RadioGroupEx reportRG;
    private RadioButton rb1, rb2, rb3, rb4;
    private EditText reportMsgEt;
    private LinearLayout reportMsgLL;
    private LinearLayout llTop, llMid;
    private View viewTop, viewMid;
    private TextView tvTop, tvMid;
    private RelativeLayout titleLl;
    private Button backBtn;
    private RelativeLayout backRl;
    private TextView titleTv;

    ExpandTextView reviewExt;
    Button reportBtn;

    /**
     * Must arrive in the intent under "review_data": initView reads its user name and reply text,
     * and report reads its replyId.
     */
    ReviewBean reviewBean;

    BeldelinReviewHttp beldelinReview;
    LanguageConf lang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_report);
        BeldelinReview.addActiviy(this);
        mContext = this;
        beldelinReview = BeldelinReviewHttp.getInstance(this);
        // Every label and notice on this screen comes from this object, chosen by
        // UserInfo.language when the screen opens.
        lang = LanguageConf.getInstance(UserInfo.language);

        reviewBean = (ReviewBean) getIntent().getSerializableExtra("review_data");

        initView();

        reportBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The description is checked before the reason, so a user who left both blank sees
                // only the missing-description notice.
                if (TextUtils.isEmpty(reportMsgEt.getText().toString())) {
                    Utils.showMessage(mContext, lang.noticeNoDetailReason());
                    return;
                }
                // The dialog is raised before a reason is known, so the branch with no checked
                // button must take it down again.
                ScreenUtil.showProgressDialog(mContext, "", "Loading...");
                // Buttons are tested in order and the first checked one wins; its displayed,
                // translated text is sent as the reason, not an id.
                if (rb1.isChecked()) {
                    report(rb1.getText().toString());
                } else if (rb2.isChecked()) {
                    report(rb2.getText().toString());
                } else if (rb3.isChecked()) {
                    report(rb3.getText().toString());
                } else if (rb4.isChecked()) {
                    report(rb4.getText().toString());
                } else {
                    ScreenUtil.hideProgressDialog();
                    Utils.showMessage(mContext, lang.noticeNoChoiceReason());
                }
            }
        });

        // If the field has no window token yet, hideSoftKeyBoard does nothing.
        hideSoftKeyBoard(reportMsgEt.getWindowToken());
        hideStateBar();
    }

    private void report(String reason) {
        // The server call is asynchronous; the progress dialog stays up until onComplete runs.
        beldelinReview.reportReview(reviewBean.replyId, reason, reportMsgEt.getText().toString(),
                new BeldelinReviewHttp.ReviewCallback() {
                    @Override
                    public void onComplete(int status, Object data) {
                        ScreenUtil.hideProgressDialog();
                        // Only status 0 counts as success and closes the screen; any other status
                        // leaves the typed text in place so the user can send again.
                        if (status == 0) {
                            Utils.showMessage(mContext, lang.reportSuccess());
                            finish();
                        } else
                            Utils.showMessage(mContext, lang.reportFailed());
                    }
                });
    }

    private void initView() {
        titleLl = findViewById(R.id.title_ll);
        // A fresh params object replaces the one from the layout file, so any alignment rules set
        // there for the title bar no longer apply; only width and a 50dp height remain.
        titleLl.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                dip2px(50)));
        backBtn = findViewById(R.id.back_btn);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backBtn.getLayoutParams();
        layoutParams.setMargins(dip2px(15), 0, 0, 0);
        layoutParams.width = dip2px(15);
        layoutParams.height = dip2px(25);
        backBtn.setLayoutParams(layoutParams);
        // With the arrow not clickable, taps on it reach backRl, whose larger 50x30dp area handles
        // going back.
        backBtn.setClickable(false);
        backRl = findViewById(R.id.back_rl);
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) backRl.getLayoutParams();
        layoutParams2.width = dip2px(50);
        layoutParams2.height = dip2px(30);
        backRl.setLayoutParams(layoutParams2);
        backRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleTv = findViewById(R.id.title_tv);
        // Sizing in pixels from a dp value keeps the title at 18dp on every density, independent
        // of the system font scale.
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(18));
        titleTv.setText(lang.reportTitle());
        reportBtn = findViewById(R.id.report_btn);
        reportBtn.setText(lang.reportTitle());
        reportBtn.setPadding(dip2px(1), dip2px(1), dip2px(1), dip2px(1));
        reportBtn.setBackgroundResource(R.drawable.button_report_bg);
        reportBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(mContext, 18));
        RelativeLayout.LayoutParams lp_btn = (RelativeLayout.LayoutParams) reportBtn.getLayoutParams();
        int bottomMargin = 0;
        // When the device has a navigation bar, the bottom margin becomes 70dp so the button
        // clears it; otherwise it is 0.
        boolean hasNavigationBar = ScreenUtil.checkDeviceHasNavigationBar(this);
        if (hasNavigationBar) {
            bottomMargin = 70;
        }
        lp_btn.setMargins(dip2px(24), dip2px(18), dip2px(24), dip2px(bottomMargin));
        lp_btn.height = dip2px(50);
        reportBtn.setLayoutParams(lp_btn);

        llTop = findViewById(R.id.reportTop_ll);
        llTop.setPadding(0, dip2px(10), 0, dip2px(10));
        viewTop = findViewById(R.id.reportTop_view);
        viewTop.setLayoutParams(new LinearLayout.LayoutParams(dip2px(8), dip2px(35)));
        tvTop = findViewById(R.id.reportTop_tv);
        LinearLayout.LayoutParams lpTop = (LinearLayout.LayoutParams) tvTop.getLayoutParams();
        lpTop.setMargins(dip2px(15), 0, 0, 0);
        tvTop.setLayoutParams(lpTop);
        tvTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(20));
        tvTop.setText(lang.reportMsgTitle());
        reviewExt = findViewById(R.id.review_ext);
        // The user name and reply text are joined by getSpannableText, with a full-width colon
        // after the name.
        reviewExt.setText(ScreenUtil.getSpannableText(reviewBean.getUserName() + "：", reviewBean.getReplyText()));
        reviewExt.setPadding(dip2px(20), dip2px(20), dip2px(20), dip2px(20));
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) reviewExt.getLayoutParams();
        lp.setMargins(dip2px(24), 0, dip2px(22), 0);

        llMid = findViewById(R.id.reportMid_ll);
        llMid.setPadding(0, dip2px(10), 0, dip2px(10));
        viewMid = findViewById(R.id.reportMid_view);
        viewMid.setLayoutParams(new LinearLayout.LayoutParams(dip2px(8), dip2px(35)));
        tvMid = findViewById(R.id.reportMid_tv);
        LinearLayout.LayoutParams lp_tvMid = (LinearLayout.LayoutParams) tvMid.getLayoutParams();
        lp_tvMid.setMargins(dip2px(15), 0, 0, 0);
        tvMid.setLayoutParams(lp_tvMid);
        tvMid.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(20));
        tvMid.setText(lang.reportReason());
        reportMsgLL = findViewById(R.id.reportMsg_ll);
        reportMsgLL.setPadding(dip2px(10), dip2px(10), dip2px(10), dip2px(10));

        // These params are cast to the RelativeLayout type, so the parent of reportMsg_ll must be
        // a RelativeLayout or this cast throws.
        RelativeLayout.LayoutParams reportMsgLp = (RelativeLayout.LayoutParams) reportMsgLL.getLayoutParams();
        reportMsgLp.setMargins(dip2px(24), 0, dip2px(22), 0);
        reportMsgLp.height = dip2px(200);
        reportMsgLL.setLayoutParams(reportMsgLp);


        reportMsgEt = findViewById(R.id.reportMsg_et);
        reportMsgEt.setHint(lang.reportEditHint());

        reportRG = findViewById(R.id.report_rg);

        LinearLayout.LayoutParams reportRG_lp = (LinearLayout.LayoutParams) reportRG.getLayoutParams();
        reportRG_lp.setMargins(dip2px(24), 0, dip2px(22), 0);
        // One params object, 155x40dp, is shared by all four radio buttons, so a later change to
        // it affects every one of them.
        ViewGroup.LayoutParams layoutParams1 = new MarginLayoutParams(dip2px(155), dip2px(40));

        rb1 = findViewById(R.id.report_rb1);
        rb1.setLayoutParams(layoutParams1);
        rb1.setText(lang.reportRbtn1());
        rb1.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(16));
        rb2 = findViewById(R.id.report_rb2);
        rb2.setLayoutParams(layoutParams1);
        rb2.setText(lang.reportRbtn2());
        rb2.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(16));

        rb3 = findViewById(R.id.report_rb3);
        rb3.setLayoutParams(layoutParams1);
        rb3.setText(lang.reportRbtn3());
        rb3.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(16));
        rb4 = findViewById(R.id.report_rb4);
        rb4.setLayoutParams(layoutParams1);
        rb4.setText(lang.reportRbtn4());
        rb4.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(16));
    }

    @Override
    public int dip2px(float dpValue) {
        // Example: at density 2.0, 15dp gives 15*2+0.5=30.5, truncated to 30px; at density 1.5 it
        // gives 22.5+0.5=23.0, so 23px. Adding 0.5 before the cast rounds to the nearest pixel for
        // positive values.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void hideSoftKeyBoard(IBinder windowToken) {
        // A view that is not yet attached has no token, so the call is skipped rather than passing
        // null to the input manager.
        if (windowToken != null) {
            //隐藏软键盘
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the addActiviy call in onCreate, so BeldelinReview is called on destroy for
        // every instance it was called on at creation.
        BeldelinReview.removieActivity(this);
    }

    /**
     * This screen has nothing to do when asked for a review id, so the override is empty.
     */
    @Override
    public void setReviewId(ReviewBean reviewBean) {
    }

    /**
     * Deleting a review is not offered from the report screen, so this override is empty too.
     */
    @Override
    public void deleteReview(ReviewBean reviewBean) {
    }

}

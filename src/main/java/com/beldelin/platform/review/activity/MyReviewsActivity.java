/*
 * Shows the signed-in user's reviews in a pull-to-refresh list, fetched page by page through
 * BeldelinReviewHttp. onCreate loads the language strings and the HTTP client; initView then sizes
 * the title bar, wires the list listeners and starts the first fetch, after a token init if no
 * token is held. getData starts a GetDataTask whose result is merged into mListItems and reported
 * to handler, which refreshes the adapter. Tapping a row opens a bottom sheet to view details,
 * report or delete; deletion goes through a confirm dialog before the server call.
 */
package com.beldelin.platform.review.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldelin.platform.review.BeldelinReview;
import com.beldelin.platform.review.BeldelinReviewHttp;
import com.beldelin.platform.review.LanguageConf;
import com.beldelin.platform.review.UserInfo;
import com.beldelin.platform.review.adapter.ReceiveAdapter;
import com.beldelin.platform.review.adapter.ReviewBean;
import com.beldelin.platform.review.utils.BeanUtils;
import com.beldelin.platform.review.utils.DensityUtil;
import com.beldelin.platform.review.utils.ScreenUtil;
import com.beldelin.platform.review.utils.Utils;
import com.beldelin.platform.review.widget.pulltorefresh.library.PullToRefreshBase;
import com.beldelin.platform.review.widget.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.beldelin.platform.review.widget.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.beldelin.platform.review.widget.pulltorefresh.library.PullToRefreshListView;
import com.beldelin.review.R;

import java.util.ArrayList;

public class MyReviewsActivity extends BaseActivity {

	private Activity mContext;

	private RelativeLayout titleLl;
	private Button backBtn;
	private RelativeLayout backRl;
	private TextView titleTv;
	public PullToRefreshListView mPullRefreshListView;

	public ReceiveAdapter mAdapter;

	public ArrayList<ReviewBean> mListItems;
	
	/**
	 * Last known page count, copied from UserInfo.sentTotalPage after each fetch and compared with
	 * page to stop loading more.
	 */
	public int totalPage = 0;

	/**
	 * Next page to request, counted from 1. It is reset to 1 by pull-to-refresh and advanced only
	 * when a fetch returns rows.
	 */
	public int page = 1;

	public int pageSize = 10;
	
	/**
	 * Request type sent with each list call; setAdapter sets it to "0".
	 */
	public String type = "0";

	Dialog bottomDialog;

	BeldelinReviewHttp beldelinReview;

    LanguageConf lang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or requestWindowFeature throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_reviews);

		BeldelinReview.addActiviy(this);
        // lang and beldelinReview must be set before initView, which reads lang for labels and
        // passes beldelinReview to the adapter and the fetch.
        lang = LanguageConf.getInstance(UserInfo.language);
		beldelinReview = BeldelinReviewHttp.getInstance(this);
		mContext = this;
		initView();
		hideStateBar();
	}

	private void initView() {
		titleLl = findViewById(R.id.title_ll);
		// Replacing the LayoutParams fixes the title bar at 50dp tall through dip2px, whatever
		// height the layout file gives.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				dip2px(50)
				);
		titleLl.setLayoutParams(lp);


		backBtn = findViewById(R.id.back_btn);


		RelativeLayout.LayoutParams reBackBtnParams = (RelativeLayout.LayoutParams) backBtn.getLayoutParams();
		reBackBtnParams.setMargins(dip2px(15),0,0,0);
		reBackBtnParams.width = dip2px(15);
		reBackBtnParams.height = dip2px(25);
		backBtn.setLayoutParams(reBackBtnParams);
		// The button is only visual; taps are handled by the larger backRl area around it.
		backBtn.setClickable(false);

		backRl = findViewById(R.id.back_rl);

		RelativeLayout.LayoutParams reBackRlParams = (RelativeLayout.LayoutParams) backRl.getLayoutParams();
		reBackRlParams.width = dip2px(50);
		reBackRlParams.height = dip2px(30);
		backRl.setLayoutParams(reBackRlParams);


		backRl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleTv = findViewById(R.id.title_tv);
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,dip2px(18));
		titleTv.setText(lang.myReviews());

        // Adds a 50dp bottom margin under the list when the device has a navigation bar, and none
        // otherwise.
        boolean hasNavigationBar = ScreenUtil.checkDeviceHasNavigationBar(this);
		int bottomMargin = 0;
		if (hasNavigationBar) {
			bottomMargin = 50;
		}


		mPullRefreshListView = findViewById(R.id.pull_refresh_list);
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) mPullRefreshListView.getLayoutParams();
        relativeParams.setMargins(0,0,0,dip2px(bottomMargin));
        mPullRefreshListView.setLayoutParams(relativeParams);


		// The adapter is given this same list object, so it must exist before setAdapter and
		// afterwards be changed only in place, never replaced.
		mListItems = new ArrayList<ReviewBean>();


		setAdapter(beldelinReview);

		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Pull-to-refresh restarts at page 1, and onPostExecute clears the old rows only
				// when page is 1.
				page = 1;
				getData();
			}
		});


		mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				// Example: with totalPage 3, loading page 3 moves page to 4, so the next
				// end-of-list scroll shows noMoreReviews instead of fetching.
				if(page>totalPage){
					Utils.showMessage(mContext, lang.noMoreReviews());
				}else {
					getData();
				}

			}
		});

		mPullRefreshListView.setOnItemClickListener(
				new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {


						showDialog( mListItems.get(position - 1));

					}
				});


  
		// Without a token, the first fetch waits for init to finish; its callback fetches whatever
		// the result code is.
		if (TextUtils.isEmpty(beldelinReview.getToken())) {
			beldelinReview.init(BeldelinReview.getExts(),new BeldelinReviewHttp.ReviewCallback() {
				@Override
				public void onComplete(int recode, Object object) {
					getData();
				}
			});
		}else{
			getData();
		}
		hideStateBar();
	}

	@Override
	public void deleteReview(ReviewBean reviewsBean){
		showDeleteDialog(reviewsBean);
	}


	boolean islock = true;
	/**
	 * Shows a progress dialog and starts a new GetDataTask, skipping the call while islock is
	 * false. Starting a task sets islock to false, and handler sets it back to true after each
	 * result.
	 */
	private void getData(){

		if(!islock) {
			islock = false;
			return;
		}
		islock = false;

    	ScreenUtil.showProgressDialog(mContext,"","Loading...");
		new GetDataTask().execute();
	}


	/**
	 * Runs the list request off the UI thread; onPostExecute then merges its rows into mListItems
	 * on the UI thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<ReviewBean> > {

		@Override
		protected ArrayList<ReviewBean>doInBackground(Void... params) {
			// ls is a shared field reset on each run. The returned list holds only the rows the
			// callback added before myReviewsList returned.
			ls = new ArrayList<>();
			beldelinReview.myReviewsList(pageSize+"",page+"", type, new BeldelinReviewHttp.GetMyReviewsCallback() {
				@Override
				public void onComplete(int recode, ArrayList<ReviewBean> object) {
					// A non-zero code or a null list adds nothing, and onPostExecute then treats
					// the page as empty.
					if (recode == 0 && object!=null ) {
						for (int i = 0; i < object.size(); i++) {
							ls.add(object.get(i));
						}
					} else {
						System.out.println("acme：add error recode："+recode);
					}
				}
			});

			return ls;
		}



		@Override
		protected void onPostExecute(ArrayList<ReviewBean>  reviewBeans) {
			super.onPostExecute(reviewBeans);
            ScreenUtil.hideProgressDialog();

			// Read from the static UserInfo.sentTotalPage, which this class never writes.
			totalPage = UserInfo.sentTotalPage;
            if (page==1) {
                // removeAll with the list itself empties it while keeping the same object the
                // adapter holds.
                mListItems.removeAll(mListItems);
            }
			// Example: page 1 returning 10 rows moves page to 2 and sends message 1. An empty
			// result leaves page unchanged and sends message 2.
			if (reviewBeans.size() > 0) {
                page ++;
				mListItems.addAll(reviewBeans);
                handler.sendEmptyMessage(1);
                System.out.println("acme：add error reviewBeans："+reviewBeans.size());
			} else {

                handler.sendEmptyMessage(2);
			}

		}
	}

    /**
     * Created on the main thread with the activity, so handleMessage runs on the UI thread even
     * when the delete callback sends to it. Message 1 follows loaded or deleted rows and clears
     * the background; message 2 follows an empty fetch and shows the reload image. Both refresh
     * the list and unlock getData.
     */
    public Handler handler = new Handler() {
	    @Override
        public void handleMessage(Message msg) {

            refreshListview();
            islock = true;
            switch (msg.what) {
                case 1:
                    mPullRefreshListView.setBackgroundColor(Color.TRANSPARENT);
                    break;
                case 2:
                    mPullRefreshListView.setBackgroundResource(R.drawable.reload_bg);
                    break;
                default:
                    break;
            }
        }
	};
    /**
     * Rows collected by the running GetDataTask, replaced at the start of each run.
     */
    ArrayList ls;

    @Override
    public void setReviewId(ReviewBean reviewBean) {

    }


    /**
     * Builds a bottom sheet for one row with view-detail, report, delete and cancel entries. Each
     * entry dismisses the sheet before acting.
     */
    public void showDialog(final ReviewBean reviewsBean)
    {
        bottomDialog = new Dialog(this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_content_circle, null);
        bottomDialog.setContentView(contentView);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(this, 16f);
        layoutParams.bottomMargin = DensityUtil.dp2px(this, 8f);
        contentView.setLayoutParams(layoutParams);
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        TextView checkDetailTv = contentView.findViewById(R.id.delete_tv);
        checkDetailTv.setText(lang.checkDetail());
        checkDetailTv.setClickable(true);
        checkDetailTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
                ReviewBean viewBean = reviewsBean;
                // A reply (parentId not "0") opens its parent review instead. If the parent info
                // is absent, no detail page is built and checkDetailErr is shown.
                if (!"0".equals(reviewsBean.getParentId())) {
                    if (reviewsBean.getParentInfo() == null) {
                        Utils.showMessage(mContext, lang.checkDetailErr());
                        return;
                    }else {
                        viewBean = BeanUtils.getParentReview(reviewsBean);
                    }
                }

                Intent intent = new Intent(mContext, ReviewDetailActivity.class);
                intent.putExtra("review_data", viewBean);
                startActivity(intent);
            }
        });


        TextView reportTv = contentView.findViewById(R.id.report_tv);
        reportTv.setClickable(true);
        reportTv.setText(lang.reportTitle());
        reportTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
                Intent intent = new Intent(mContext, ReportActivity.class);
                intent.putExtra("review_data", reviewsBean);
                startActivity(intent);
            }
        });

        View line = contentView.findViewById(R.id.line);
		// Report is made visible only for other users' reviews; for the user's own rows it keeps
		// the layout's visibility.
		if (!UserInfo.userId.equals(reviewsBean.getUserId())) {
			reportTv.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		}

        TextView deleteTv = contentView.findViewById(R.id.detail_tv);
        deleteTv.setClickable(true);
        // detail_tv is reused as the delete entry and is always shown.
        deleteTv.setText(lang.deleteBtn());
        deleteTv.setVisibility(View.VISIBLE);
        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
                deleteReview(reviewsBean);
            }
        });

        View line2 = contentView.findViewById(R.id.line2);
        line2.setVisibility(View.VISIBLE);

        TextView cancelTv = contentView.findViewById(R.id.cancel_tv);
        cancelTv.setText(lang.cancelBtn());
        cancelTv.setClickable(true);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });

        bottomDialog.show();
    }

	/**
	 * Asks for confirmation, then deletes by reply id. On code 0 the row is removed from
	 * mListItems and message 1 refreshes the list; otherwise the row stays and deleteFailed is
	 * shown.
	 */
	public void showDeleteDialog(final ReviewBean review) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(lang.deleteDialogContent());
		builder.setNegativeButton(lang.cancelBtn(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(lang.okBtn(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ScreenUtil.showProgressDialog(mContext,"","Loading...");
				beldelinReview.deleteReview(review.getReplyId(),new BeldelinReviewHttp.ReviewCallback() {
					@Override
					public void onComplete(int recode, Object object) {
                        ScreenUtil.hideProgressDialog();
						if (recode==0){
							mListItems.remove(review);
                            handler.sendEmptyMessage(1);
							// The toast is posted with runOnUiThread because the callback's thread
							// is not fixed here.
							mContext.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(mContext,lang.deleteSuccess(),Toast.LENGTH_SHORT).show();
								}
							});

						}else{
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContext,lang.deleteFailed(),Toast.LENGTH_SHORT).show();
                                }
                            });

						}

					}
				});
			}
		});

		AlertDialog deleteDialog = builder.create();
		deleteDialog.show();

	}


	public void setAdapter(BeldelinReviewHttp beldelinReview) {
        // Resets the request type to "0" whenever the adapter is rebuilt.
        type = "0";
		mAdapter = new ReceiveAdapter(
				MyReviewsActivity.this, mListItems, mPullRefreshListView, beldelinReview);

		mPullRefreshListView.setAdapter(mAdapter);
	}

	public void refreshListview() {
		// Ends the refresh spinner and redraws the rows from mListItems.
		mPullRefreshListView.onRefreshComplete();
		mAdapter.notifyDataSetChanged();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses an open bottom sheet so its window is not left attached to the destroyed
		// activity, then unregisters from BeldelinReview.
		if (bottomDialog!=null&&bottomDialog.isShowing())
			bottomDialog.dismiss();
		BeldelinReview.removieActivity(this);
	}

}

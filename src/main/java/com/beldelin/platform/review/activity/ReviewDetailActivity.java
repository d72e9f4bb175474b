/*
 * Shows one review thread: the root review passed in the "review_data" intent extra, its paged
 * replies, and an input bar for posting a new reply. A GetDataTask loads pages through
 * BeldelinReviewHttp and drops hidden replies into showList. If too few replies remain, it keeps
 * loading further pages before adding them to mListItems. The handler then finishes the refresh
 * and reopens the islock gate. Tapping a row picks the reply target (review and reviewId), and a
 * keyboard layout listener clears that target again. Long-pressing a row opens a bottom dialog
 * that offers delete for the user's own reviews and report for others.
 */
package com.beldelin.platform.review.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldelin.platform.review.BeldelinReview;
import com.beldelin.platform.review.BeldelinReviewHttp;
import com.beldelin.platform.review.LanguageConf;
import com.beldelin.platform.review.UserInfo;
import com.beldelin.platform.review.adapter.ReviewBean;
import com.beldelin.platform.review.adapter.ReviewsAdapter;
import com.beldelin.platform.review.utils.DensityUtil;
import com.beldelin.platform.review.utils.ScreenUtil;
import com.beldelin.platform.review.utils.Utils;
import com.beldelin.platform.review.widget.pulltorefresh.library.PullToRefreshBase;
import com.beldelin.platform.review.widget.pulltorefresh.library.PullToRefreshListView;
import com.beldelin.review.R;

import java.util.ArrayList;

public class ReviewDetailActivity extends BaseActivity {
	private RelativeLayout titleLl;
	private Button backBtn;
	private RelativeLayout backRl;
	private TextView titleTv;
	private TextView sendBtn;
	private EditText editText;
	private LinearLayout editLl;
	private PullToRefreshListView mPullRefreshListView;
	private BeldelinReviewHttp beldelinReview;
	private ReviewsAdapter mAdapter;
	private Activity mContext;
	/**
	 * Reply target chosen by tapping a row; null means the reply is aimed at the root review.
	 */
	ReviewBean review;
	private ReviewBean rootReview;
	/**
	 * Reply count taken from the root review; it sets totalPage in onCreate.
	 */
	private int totalAmount = 0;
	private int totalPage = 0;
	ArrayList fetchedReviews;
	/**
	 * Next page to fetch, starting at 1; it is reset to 1 on pull-to-refresh and advanced after
	 * each non-empty page.
	 */
	private int page = 1;
	private int pageSize = 10;
	/**
	 * Backing list of the adapter; index 0 always holds rootReview, and new or fetched replies
	 * follow it.
	 */
	private ArrayList<ReviewBean> mListItems;
	/**
	 * Reply id of the chosen target, or "0" when no reply is targeted; getNewReveal and the send
	 * handler compare against both values.
	 */
	String reviewId = "0";
	/**
	 * Gate read by getData: a page load starts only while this is true, and the handler sets it
	 * back to true after every load.
	 */
	Boolean islock = true;
	private Boolean canSend = true;
	/**
	 * Receives the end-of-load messages and the delete result. It always completes the refresh
	 * animation, redraws the list, reopens islock and empties showList. It then picks the list
	 * background: transparent for 1, the reload image for 2.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			mPullRefreshListView.onRefreshComplete();
			mAdapter.notifyDataSetChanged();
			islock = true;
			showList.clear();
			switch (msg.what) {
				case 1:
					// 设置背景透明色
					mPullRefreshListView.setBackgroundColor(Color.TRANSPARENT);
					break;
				case 2:
					mPullRefreshListView
							.setBackgroundResource(R.drawable.reload_bg);
					break;
			}
		};
	};
	Dialog bottomDialog = null;
	/**
	 * Set once the keyboard has been seen open, so the target is only reset after it closes again.
	 */
	private boolean flag = false;
	RelativeLayout rootRl;
	LanguageConf lang;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_review_detail);
		BeldelinReview.addActiviy(this);
		lang = LanguageConf.getInstance(UserInfo.language);
		mContext = this;
		// The caller must supply the root review as a serializable extra; its children list is
		// replaced with an empty one and it becomes the list's first row.
		rootReview = (ReviewBean) getIntent().getSerializableExtra("review_data");
		rootReview.setTop(false);
		this.rootReview.setChlidrenLs(new ArrayList());
		this.mListItems = new ArrayList();
		this.mListItems.add(this.rootReview);
		this.totalAmount = this.rootReview.getChildrenAmount();
		// Rounds the page count up, e.g. 25 replies with pageSize 10 gives 25/10 + 1 = 3 pages,
		// while 20 gives exactly 2.
		if (this.totalAmount % this.pageSize == 0) {
			this.totalPage = this.totalAmount / this.pageSize;
		} else {
			this.totalPage = this.totalAmount / this.pageSize + 1;
		}
		// 标题栏
		this.titleLl = findViewById(R.id.title_ll);
		RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, dip2px(50));
		this.titleLl.setLayoutParams(llParams);
		// back按钮
		this.backBtn = findViewById(R.id.back_btn);
		RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams) this.backBtn
				.getLayoutParams();
		backParams.setMargins(dip2px(15), 0, 0, 0);
		backParams.width = dip2px(15);
		backParams.height = dip2px(25);
		this.backBtn.setLayoutParams(backParams);
		this.backBtn.setClickable(false);
		// back按钮
		this.backRl = findViewById(R.id.back_rl);
		RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) this.backRl
				.getLayoutParams();
		rlParams.width = dip2px(50);
		rlParams.height = dip2px(30);
		this.backRl.setLayoutParams(rlParams);
		this.backRl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ReviewDetailActivity.this.finish();
			}
		});
		// title
		this.titleTv = findViewById(R.id.title_tv);
		// The size is in pixels, so dip2px converts the 18dp size to pixels first.
		this.titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(18));
		this.titleTv.setText(lang.DetailPageTitle());
		// 发送按钮
		this.sendBtn = findViewById(R.id.send_btn);
		LinearLayout.LayoutParams tvParams = (LinearLayout.LayoutParams) this.sendBtn
				.getLayoutParams();
		tvParams.setMargins(0, 0, dip2px(5), 0);
		this.sendBtn.setLayoutParams(tvParams);
		this.sendBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(16));
		this.sendBtn.setText(lang.addReview());
		this.sendBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!canSend) {
					canSend = false;
					return;
				}
				if (!TextUtils.isEmpty(ReviewDetailActivity.this.editText
						.getText().toString())) {
					canSend = false;
					ScreenUtil.showProgressDialog(mContext, "", "Loading...");
					SpannableString info = new SpannableString(
							ReviewDetailActivity.this.editText.getText());
					// Prefixes the text with "@" and the target's user name, e.g. target "abc" and
					// text "hi" become "@abc: hi"; the target falls back to the root author when
					// no row is chosen.
					String reviewText = "@"
							+ (ReviewDetailActivity.this.review == null ? ReviewDetailActivity.this.rootReview
							.getUserName() : ReviewDetailActivity.this.review
							.getUserName()) + ": " + info;
					// Replies to the root itself, or with no target, are sent as the bare text
					// without the prefix.
					if ((reviewId.equals(rootReview.getReplyId()))
							|| (reviewId.equals("0"))) {
						reviewText = info.toString();
					}
					final ReviewBean newReview = getNewReveal(reviewText);
					// The reply is always posted under the root review's id; the "@name:" prefix
					// is the only mark of a nested target.
					beldelinReview.addReview(reviewText,
							rootReview.getReplyId(), UserInfo.itemId,
							new BeldelinReviewHttp.ReviewCallback() {
								@Override
								public void onComplete(final int retCode,
										final Object retObject) {
									canSend = true;
									mContext.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ScreenUtil.hideProgressDialog();
											if (retCode == 0) {
												// The server result object is used as the new
												// reply's id, and the reply is inserted at index 1,
												// directly below the root.
												newReview.setReplyId((String) retObject);
												mListItems.add(1, newReview);
												mAdapter.notifyDataSetInvalidated();
												Toast.makeText(mContext,
														lang.addReviewSuccess(),
														Toast.LENGTH_LONG)
														.show();
												hideSoftKeyBoard(editText
														.getWindowToken());
												editText.setText("");
											} else {
												Toast.makeText(mContext,
														lang.addReviewFailed(),
														Toast.LENGTH_LONG)
														.show();
											}
										}
									});
								}
							});
				}
			}
		});
		// 编辑框
		this.editLl = findViewById(R.id.edit_ll);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.editLl
				.getLayoutParams();
		layoutParams.height = dip2px(40);
		layoutParams.setMargins(dip2px(10), dip2px(5), dip2px(15), dip2px(5));
		this.editLl.setLayoutParams(layoutParams);
		this.editLl.setPadding(dip2px(10), 0, 0, 0);

		this.editText = findViewById(R.id.edit_et);
		LinearLayout.LayoutParams edLayoutParams = (LinearLayout.LayoutParams) this.editText
				.getLayoutParams();
		edLayoutParams.setMargins(dip2px(10), dip2px(2), 0, dip2px(2));
		this.editText.setLayoutParams(edLayoutParams);
		this.editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dip2px(14));
		this.editText.setHint(lang.defaultEidtHint());
		this.editText.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				// Touching the field brings back the cursor that hideSoftKeyBoard hid; returning
				// false lets the touch reach the EditText as usual.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					editText.setCursorVisible(true);
				}
				return false;
			}
		});
		// pulltorefsh
		int dHeight = 50;
		// Leaves 100dp instead of 50dp below the list when the device has a navigation bar.
		if (ScreenUtil.checkDeviceHasNavigationBar(ReviewDetailActivity.this)) {
			dHeight = 100;
		}
		mPullRefreshListView = findViewById(R.id.pull_refresh_list);
		RelativeLayout.LayoutParams pullParams = (RelativeLayout.LayoutParams) mPullRefreshListView
				.getLayoutParams();
		pullParams.setMargins(0, 0, 0, dip2px(dHeight));
		mPullRefreshListView.setLayoutParams(pullParams);

		beldelinReview = BeldelinReviewHttp.getInstance(this);
		this.mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// A refresh restarts at page 1, which makes onPostExecute reduce the list
						// to the root review before adding results.
						page = 1;
						getData();
					}
				});
		this.mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					public void onLastItemVisible() {
						// Page has moved past the last page once all pages are loaded, e.g. with
						// totalPage 3 it is 4 after the third load.
						if (page > totalPage) {
							Utils.showMessage(mContext,
									lang.noMoreReviews());
						} else {
							getData();
						}
					}
				});
		mAdapter = new ReviewsAdapter(this, mListItems,
				this.mPullRefreshListView, this.beldelinReview);
		this.mAdapter.setItemBackground(true);
		this.mPullRefreshListView.setAdapter(this.mAdapter);
		this.mPullRefreshListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> parent,
												   View view, int position, long id) {
						// List positions are offset by one from mListItems, so position 1 is the
						// root review at index 0.
						ReviewDetailActivity.this
								.deleteReview(mListItems
										.get(position - 1));
						return false;
					}
				});

		mPullRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						ReviewDetailActivity.this.setReviewId(mListItems
								.get(position - 1));
					}
				});
		// 软键盘
		rootRl = findViewById(R.id.root_rl);
		rootRl.getViewTreeObserver().addOnGlobalLayoutListener(
				keyboardLayoutListener);
		// Keyboard is hidden at start; the first getData follows, with islock initially true.
		hideSoftKeyBoard(this.editText.getWindowToken());
		// 加载数据
		getData();
	}

	/**
	 * Treats a gap over 200 pixels between the root view height and the visible frame bottom as
	 * the keyboard being open. Once it closes with an empty input, the reply target and hint go
	 * back to the root defaults.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		public void onGlobalLayout() {
			hideStateBar();
			Rect r = new Rect();
			rootRl.getWindowVisibleDisplayFrame(r);

			int screenHeight = rootRl.getRootView().getHeight();
			int heightDifference = screenHeight - r.bottom;
			// 空白部分
			if (heightDifference > 200) {
				flag = true;
			} else if ((flag) && (TextUtils.isEmpty(editText.getText().toString()))) {
				review = null;
				editText.setHint(lang.defaultEidtHint());
				reviewId = "0";
			}
		}
	};

	public void deleteReview(ReviewBean currentReview) {
		showDialog(currentReview);
	}

	/**
	 * Loads one page of replies for the root review, sorted by "new", and decides whether to show
	 * the page or chain another load.
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, ArrayList<ReviewBean>> {

		private GetDataTask() {
		}

		protected ArrayList<ReviewBean> doInBackground(Void... params) {
			// The callback appends successful results into this list, which is the list returned
			// to onPostExecute; on an error code it stays empty.
			fetchedReviews = new ArrayList();
			beldelinReview.getReviewsList(UserInfo.itemId,
					"new", rootReview.getReplyId(), page + "", pageSize + "",
					new BeldelinReviewHttp.GetReviewCallback() {
						@Override
						public void onComplete(final int retCode,
											   final ArrayList<ReviewBean> reviews, ArrayList<ReviewBean> relations) {
							if (retCode == 0 && reviews != null) {
								for (int i = 0; i < reviews.size(); i++) {
									fetchedReviews.add(reviews.get(i));
								}
							} else {
								System.out.println("beldelin：get error recode："
										+ retCode);
							}
						}
					});
			return fetchedReviews;
		}

		protected void onPostExecute(ArrayList<ReviewBean> reviewBeans) {
			super.onPostExecute(reviewBeans);
			ScreenUtil.hideProgressDialog();
			// 逻辑优化，判断是否加载新数据
			if (page == 1) {
				mListItems.removeAll(mListItems);
				mListItems.add(rootReview);
			}
			// An empty page stops the chain and shows the reload background through message 2; the
			// replies gathered on earlier pages of the chain are still added.
			if (reviewBeans.size() > 0) {
				page = page + 1;
			} else {
				mListItems.addAll(showList);
				handler.sendEmptyMessage(2);
				return;
			}
			checkReviews(reviewBeans);
			// 考虑到被过滤数据，本页展示数据不够20条时，继续取下一页的数据填充。
			if ((showList.size() < 20)
					&& (page <= ReviewDetailActivity.this.totalPage)) {
				islock = true;
				getData();
			} else {
				mListItems.addAll(showList);
				handler.sendEmptyMessage(1);
				System.out.println("beldelin：get error reviewBeans："
						+ reviewBeans.size());
			}
		}
	}

	/**
	 * Builds a bottom sheet with its width set to the screen width minus 16dp and lifted 8dp from
	 * the bottom.
	 */
	public void showDialog(final ReviewBean review) {
		bottomDialog = new Dialog(this, R.style.BottomDialog);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.dialog_content_circle, null);
		bottomDialog.setContentView(contentView);
		ViewGroup.MarginLayoutParams layoutParamsdialog = (ViewGroup.MarginLayoutParams) contentView
				.getLayoutParams();
		layoutParamsdialog.width = (getResources().getDisplayMetrics().widthPixels - DensityUtil
				.dp2px(this, 16f));
		layoutParamsdialog.bottomMargin = DensityUtil.dp2px(this, 8f);
		contentView.setLayoutParams(layoutParamsdialog);
		bottomDialog.setCanceledOnTouchOutside(true);
		bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
		bottomDialog.getWindow().setWindowAnimations(
				R.style.BottomDialog_Animation);

		TextView deleteTv = contentView.findViewById(R.id.delete_tv);
		deleteTv.setClickable(true);
		deleteTv.setText(lang.deleteBtn());
		deleteTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bottomDialog.dismiss();
				ReviewDetailActivity.this.showDeleteDialog(review);
			}
		});
		TextView reportTv = contentView.findViewById(R.id.report_tv);
		reportTv.setClickable(true);
		reportTv.setText(lang.reportTitle());
		reportTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bottomDialog.dismiss();
				Intent intent = new Intent(mContext, ReportActivity.class);
				intent.putExtra("review_data", review);
				startActivity(intent);
			}
		});
		View lineView = contentView.findViewById(R.id.line);
		// Reviews by the current user get only the delete action, and other users' reviews get
		// only report; the divider stays hidden in both cases.
		if (!UserInfo.userId.equals(review.getUserId())) {
			reportTv.setVisibility(View.VISIBLE);
			deleteTv.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
		} else {
			reportTv.setVisibility(View.GONE);
			deleteTv.setVisibility(View.VISIBLE);
			lineView.setVisibility(View.GONE);
		}
		TextView cancelTv = contentView.findViewById(R.id.cancel_tv);
		cancelTv.setClickable(true);
		cancelTv.setText(lang.cancelBtn());
		cancelTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bottomDialog.dismiss();
			}
		});
		bottomDialog.show();
	}

	/**
	 * Asks for confirmation before deleting through BeldelinReviewHttp. On success the review leaves
	 * the list and message 1 redraws it. When the deleted review is the root, the activity closes
	 * because the thread no longer exists.
	 */
	public void showDeleteDialog(final ReviewBean review) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(lang.deleteDialogContent());
		builder.setNegativeButton(lang.cancelBtn(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.setPositiveButton(lang.okBtn(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						beldelinReview.deleteReview(review.getReplyId(),
								new BeldelinReviewHttp.ReviewCallback() {
									@Override
									public void onComplete(final int retCode,
														   final Object retObject) {
										if (retCode == 0) {
											mListItems.remove(review);
											handler.sendEmptyMessage(1);
											mContext.runOnUiThread(new Runnable() {
												@Override
												public void run() {

													Toast.makeText(
															mContext,
															lang.deleteSuccess(),
															Toast.LENGTH_SHORT)
															.show();
													if (rootReview.replyId
															.equals(review.replyId)) {
														mContext.finish();
													}
												}
											});
										} else {
											mContext.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(
															mContext,
															lang.deleteFailed(),
															Toast.LENGTH_SHORT)
															.show();
												}
											});
										}
									}
								});
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * The cursor is hidden even when the token is null.
	 */
	private void hideSoftKeyBoard(IBinder token) {
		if (token != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		this.editText.setCursorVisible(false);
	}

	/**
	 * Forces focus onto the input before asking the input method to show the keyboard for it.
	 */
	private void showSoftKeyBoard() {
		this.editText.setFocusable(true);
		this.editText.setFocusableInTouchMode(true);
		this.editText.requestFocus();
		this.editText.setCursorVisible(true);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(this.editText, 0);
	}

	/**
	 * Starts a page load with a progress dialog only while islock is true, and closes islock until
	 * the handler reopens it; otherwise it returns without loading.
	 */
	private void getData() {
		if (!islock) {
			islock = false;
		} else {
			islock = false;
			ScreenUtil.showProgressDialog(this, "", "Loading...");
			new GetDataTask().execute();
		}
	}

	/**
	 * Rows that cannot be replied to are ignored. Otherwise the row becomes the reply target and
	 * its name goes into the hint. Flag is cleared so that the keyboard layout listener resets the
	 * target only after the keyboard opens and closes again.
	 */
	public void setReviewId(ReviewBean reviewBean) {
		if (!reviewBean.isCanReview()) {
			return;
		}
		review = reviewBean;
		flag = false;
		reviewId = reviewBean.getReplyId();
		editText.setHint("@" + reviewBean.getUserName() + ":");
		showSoftKeyBoard();
	}

	/**
	 * Visible replies gathered across chained page loads; it is emptied by the handler after each
	 * load finishes.
	 */
	public ArrayList showList = new ArrayList();

	/**
	 * @param reviews
	 * @return 检查是否有隐藏评论
	 */
	public ArrayList<ReviewBean> checkReviews(ArrayList<ReviewBean> reviews) {
		// Appends to the shared showList rather than a new list, so results from earlier pages in
		// the same chain are kept.
		for (int i = 0; i < reviews.size(); i++) {
			ReviewBean reviewBean = reviews.get(i);
			if (reviewBean.isHide()) {
				System.out.println("dfp: hide");
			} else {
				showList.add(reviewBean);
			}
		}
		return showList;
	}

	/**
	 * Dismisses a bottom dialog that is still open and unregisters the activity from BeldelinReview.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if ((bottomDialog != null) && (bottomDialog.isShowing())) {
			this.bottomDialog.dismiss();
		}
		BeldelinReview.removieActivity(this);
	}

	/**
	 * @return newReview
	 * @Description:新增评论适配
	 */
	private ReviewBean getNewReveal(String addReviewContent) {
		// Builds the local row shown after a successful post from the current UserInfo, so the
		// list updates without reloading.
		ReviewBean newReview = new ReviewBean();
		newReview.setReplyText(addReviewContent);
		newReview.setLevel(0);
		newReview.setUserName(UserInfo.userName);
		newReview.setUserId(UserInfo.userId);
		newReview.setImageUrl(UserInfo.iconUrl);
		newReview.setTime("Just now");
		newReview.setItemId(UserInfo.itemId);
		// Parent id is set only when a reply target is chosen.
		if (!"0".equals(this.reviewId)) {
			newReview.setParentId(this.reviewId);
		}
		newReview.setUserLike(false);
		newReview.setLikeAmount(0);
		newReview.setIsShow("1");
		newReview.setAppId(Utils.getMetadata(mContext, "Beldelin.review.appid"));
		newReview.setChildrenAmount(0);
		newReview.setExt(BeldelinReview.getExts().getString(BeldelinReview.EXT));
		// A freshly added reply cannot be chosen as a reply target, since setReviewId returns
		// early for it.
		newReview.setCanReview(false);
		return newReview;
	}
}

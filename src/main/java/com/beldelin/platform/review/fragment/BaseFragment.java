/*
 * Shows a paged, pull-to-refresh list of reviews for UserInfo.itemId, fetched through
 * BeldelinReviewHttp with a type filter that subclasses set. onCreateView asks for the total review
 * count to derive totalPage, then wires the refresh, end-of-list, tap and long-press listeners. It
 * calls getData once a token exists, running init first when the token is empty. GetDataTask keeps
 * only visible reviews in showList and fetches further pages until it has 30 or none remain, then
 * appends them to mListItems and posts to handler. The handler ends the refresh, redraws the list,
 * unlocks loading and clears showList.
 */
package com.beldelin.platform.review.fragment;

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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.beldelin.platform.review.BeldelinReview;
import com.beldelin.platform.review.BeldelinReviewHttp;
import com.beldelin.platform.review.LanguageConf;
import com.beldelin.platform.review.UserInfo;
import com.beldelin.platform.review.activity.ReportActivity;
import com.beldelin.platform.review.activity.ReviewsActivity;
import com.beldelin.platform.review.adapter.ReviewBean;
import com.beldelin.platform.review.adapter.ReviewsAdapter;
import com.beldelin.platform.review.utils.DensityUtil;
import com.beldelin.platform.review.utils.ScreenUtil;
import com.beldelin.platform.review.utils.Utils;
import com.beldelin.platform.review.widget.pulltorefresh.library.PullToRefreshBase;
import com.beldelin.platform.review.widget.pulltorefresh.library.PullToRefreshListView;
import com.beldelin.review.R;

import java.util.ArrayList;

public class BaseFragment extends Fragment {
    private LanguageConf lang;
    public PullToRefreshListView mPullRefreshListView;
    public ArrayList<ReviewBean> mListItems;
    public BeldelinReviewHttp beldelinReview;
    public ReviewsAdapter mAdapter;
    /**
     * page is the next 1-based page to request; totalPage is 0 until the count request succeeds.
     */
    public int totalAmount = 0, totalPage = 0, page = 1, pageSize = 30;
    /**
     * Filter sent with every list request; left empty here, and subclasses assign it in onCreate.
     */
    public String type = "";
    ArrayList ls;
    public ArrayList topLs;
    /**
     * getData starts a task only while this is true; every message handled by handler sets it back
     * to true.
     */
    boolean islock = true;
    /**
     * Header row that is placed first in mListItems on each page-1 load and marked with
     * setHeadTag(true).
     */
    ReviewBean headpic = new ReviewBean();

    /**
     * Every finished load, deletion and onResume ends up here. Clearing showList after the redraw
     * stops the next batch from repeating reviews that were already appended. Message 1 clears the
     * list background, and message 2 shows reload_bg when a page came back empty.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mPullRefreshListView.onRefreshComplete();
            mAdapter.notifyDataSetChanged();
            islock = true;
            showList.clear();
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
    Dialog bottomDialog = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        lang = LanguageConf.getInstance(UserInfo.language);
        View view = inflater.inflate(R.layout.fragment_reviews, container, false);
        mPullRefreshListView = view.findViewById(R.id.pull_refresh_list);
        beldelinReview = BeldelinReviewHttp.getInstance(getContext());
        //Get total review quantity
        beldelinReview.getReviewAmount(UserInfo.itemId, new BeldelinReviewHttp.ReviewCallback() {
            @Override
            public void onComplete(int code, Object result) {
                if (code == 0) {
                    totalAmount = Integer.parseInt(result.toString());
                    // Ceiling division: 61 reviews at pageSize 30 gives 61/30 = 2, plus 1, so 3
                    // pages; 60 reviews gives exactly 2. A non-zero code leaves totalPage at 0.
                    if (totalAmount % pageSize == 0) {
                        totalPage = totalAmount / pageSize;
                    } else {
                        totalPage = totalAmount / pageSize + 1;
                    }
                }

            }
        });
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getContext().getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A refresh restarts at page 1, so onPostExecute empties the list and re-adds the
                // header before adding new items.
                page = 1;
                getData();
            }
        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // page already points one past the last loaded page, so after loading all 3 of 3
                // pages it is 4 and the user sees the no-more message.
                if (page > totalPage) {
                    Utils.showMessage(getActivity(), lang.noMoreReviews());
                } else {
                    getData();
                }
            }
        });

        mListItems = new ArrayList<ReviewBean>();
        mAdapter = new ReviewsAdapter(getActivity(), mListItems, mPullRefreshListView, beldelinReview);

        mPullRefreshListView.setAdapter(mAdapter);

        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 is ignored; any other position is looked up in mListItems at position
                // - 1.
                if (position != 1) {
                    ((ReviewsActivity) getActivity()).setReviewId(mListItems.get(position - 1));
                }
            }
        });
        mPullRefreshListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position != 1) {
                    deleteReview(mListItems.get(position - 1));
                }

                // Returning true consumes the long press, so the tap listener does not also fire.
                return true;
            }
        });
        // Listing needs a token; when it is missing, init runs first and its callback calls
        // getData whatever code it returns.
        if (TextUtils.isEmpty(beldelinReview.getToken())) {
            beldelinReview.init(BeldelinReview.getExts(), new BeldelinReviewHttp.ReviewCallback() {
                @Override
                public void onComplete(int code, Object result) {
                    getData();
                }
            });
        } else {
            getData();
        }
        return view;
    }

    /**
     * Only opens the action sheet; the review is removed later, in showDeleteDialog, after the
     * user confirms.
     */
    public void deleteReview(ReviewBean bean) {
        showDialog(bean);
    }

    /**
     * While islock is false the call does nothing, because assigning false leaves it unchanged;
     * otherwise it closes islock, shows a progress dialog and starts a task.
     */
    private void getData() {
        if (!islock) {
            islock = false;
        } else {
            islock = false;
            ScreenUtil.showProgressDialog(getActivity(), "", "Loading...");
            new GetDataTask().execute();
        }
    }

    private class GetDataTask extends AsyncTask<Void, Void, ArrayList<ReviewBean>> {

        @Override
        protected ArrayList<ReviewBean> doInBackground(Void... params) {
            // ls is replaced on each run and filled by the callback with this page's items;
            // non-empty pinned items (topReviews) are kept separately in topLs.
            ls = new ArrayList<ReviewBean>();
            beldelinReview.getReviewsList(UserInfo.itemId, type, "0", "" + page, "" + pageSize, new BeldelinReviewHttp.GetReviewCallback() {
                @Override
                public void onComplete(int code, ArrayList<ReviewBean> reviews, ArrayList<ReviewBean> topReviews) {
                    if (topReviews != null && topReviews.size() != 0) {
                        topLs = new ArrayList<ReviewBean>();
                        topLs.addAll(topReviews);
                    }
                    if (code == 0 && reviews != null) {
                        for (int i = 0; i < reviews.size(); i++) {
                            ls.add(reviews.get(i));
                        }
                    } else {
                        System.out.println("beldelin：add error recode：" + code);
                    }
                }
            });
            // Returns whatever the callback has added to ls by this point.
            return ls;

        }

        @Override
        protected void onPostExecute(ArrayList<ReviewBean> result) {
            super.onPostExecute(result);
            ScreenUtil.hideProgressDialog();
            // A page-1 load replaces the list: everything is removed and the header goes back in
            // first.
            if (page == 1) {
                mListItems.removeAll(mListItems);
                headpic.setHeadTag(true);
                mListItems.add(headpic);
            }
            // topLs is added only when mListItems holds just the header at this point, so the
            // pinned reviews follow it on a page-1 load.
            if (null != topLs) {
                if (mListItems.size() == 1) {
                    mListItems.addAll(topLs);
                    System.out.println("dfp::topls:" + topLs.size());
                }
            }

            // A non-empty page advances page and adds its visible items to showList. For example,
            // 30 results with 12 hidden leave 18, fewer than 30, so the next page is fetched at
            // once with islock forced to true and showList keeps growing. The batch is appended
            // only at 30 or more, or when no pages remain.
            if (result.size() > 0) {
                page++;
                checkReviews(result);
                if (showList.size() < 30 && page <= totalPage) {
                    islock = true;
                    getData();
                } else {
                    mListItems.addAll(showList);
                    handler.sendEmptyMessage(1);
                    System.out.println("beldelin：add error reviewBeans：" + result.size());
                }

            } else {
                // An empty result leaves page unchanged and shows the reload background; the
                // visible reviews buffered from earlier pages of the chain are still appended.
                mListItems.addAll(showList);
                handler.sendEmptyMessage(2);
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting 1 also resets islock, clears showList and redraws the list on every resume.
        handler.sendEmptyMessage(1);
    }


    @Override
    public void onDestroy() {

        super.onDestroy();
        // Dismissing the sheet here stops it from staying attached to a window after the fragment
        // is destroyed.
        if (bottomDialog != null && bottomDialog.isShowing()) {
            bottomDialog.dismiss();
        }
    }

    /**
     * Builds a new bottom sheet on every call and stores it in bottomDialog, so that onDestroy and
     * the buttons can dismiss it.
     */
    public void showDialog(final ReviewBean review) {
        bottomDialog = new Dialog(getContext(), R.style.BottomDialog);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_content_circle, null);
        bottomDialog.setContentView(contentView);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        // The sheet spans the screen width less 16dp and sits 8dp above the bottom edge; the cast
        // requires the content view's params to be margin params.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(getContext(), 16f);
        layoutParams.bottomMargin = DensityUtil.dp2px(getContext(), 8f);
        contentView.setLayoutParams(layoutParams);
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        TextView deleteTv = contentView.findViewById(R.id.delete_tv);
        deleteTv.setClickable(true);
        deleteTv.setText(lang.deleteBtn());
        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomDialog.dismiss();
                showDeleteDialog(review);
            }
        });
        TextView reportTv = contentView.findViewById(R.id.report_tv);
        reportTv.setClickable(true);
        reportTv.setText(lang.reportTitle());
        reportTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomDialog.dismiss();
                Intent reportintent = new Intent(getContext(), ReportActivity.class);
                // putExtra with a ReviewBean requires the bean to be Serializable or Parcelable.
                reportintent.putExtra("review_data", review);
                startActivity(reportintent);
            }
        });
        // The user's own review offers only delete; any other review offers only report.
        if (UserInfo.userId.equals(review.getUserId())) {
            reportTv.setVisibility(View.GONE);
            deleteTv.setVisibility(View.VISIBLE);
        } else {
            reportTv.setVisibility(View.VISIBLE);
            deleteTv.setVisibility(View.GONE);
        }
        TextView cancelTv = contentView.findViewById(R.id.cancel_tv);
        cancelTv.setClickable(true);
        cancelTv.setText(lang.cancelBtn());
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomDialog.dismiss();
            }
        });
        bottomDialog.show();

    }

    public void showDeleteDialog(final ReviewBean review) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(lang.deleteDialogContent());
        builder.setNegativeButton(lang.cancelBtn(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(lang.okBtn(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletes by reply id rather than review id; on success the bean is removed from
                // mListItems by equality and the list is redrawn.
                beldelinReview.deleteReview(review.getReplyId(), new BeldelinReviewHttp.ReviewCallback() {
                    @Override
                    public void onComplete(int code, Object result) {
                        if (code == 0) {
                            mListItems.remove(review);
                            handler.sendEmptyMessage(1);
                            // The toasts go through runOnUiThread, so they are shown on the main
                            // thread whichever thread runs this callback.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getContext(), lang.deleteSuccess(), Toast.LENGTH_SHORT).show();
                                }
                            });

                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getContext(), lang.deleteFailed(), Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    }
                });

            }
        });
        builder.create().show();
    }

    /**
     * Visible reviews collected across back-to-back page fetches until they are appended to
     * mListItems; handler empties it after each load.
     */
    public ArrayList<ReviewBean> showList = new ArrayList<ReviewBean>();

    /**
     * Appends every review whose isHide() is false and returns the shared showList itself, not a
     * new list; reviewBeans is left unchanged.
     */
    public ArrayList<ReviewBean> checkReviews(ArrayList<ReviewBean> reviewBeans) {
        for (int i = 0; i < reviewBeans.size(); i++) {
            if (!reviewBeans.get(i).isHide()) {
                showList.add(reviewBeans.get(i));
            }
        }
        return showList;
    }


}

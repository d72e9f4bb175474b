/*
 * Binds a list of ReviewBean replies into recycled rows of a pull-to-refresh list. Each row's
 * sizes are scaled for the screen density once, when it is inflated; its text, visibility, avatar
 * and click handlers are refilled on every bind. Avatars load through AsyncImageLoader, and the
 * reply id is used as a tag to tie a late result to the row that still shows that reply. Like taps
 * call BeldelinReviewHttp.setLike, then update the shared list on the UI thread and call
 * notifyDataSetChanged so getView redraws. The host activity must be a MyReviewsActivity and a
 * BaseActivity, because row clicks cast it to both.
 */
package com.beldelin.platform.review.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.beldelin.platform.review.BeldelinReview;
import com.beldelin.platform.review.BeldelinReviewHttp;
import com.beldelin.platform.review.LanguageConf;
import com.beldelin.platform.review.UserInfo;
import com.beldelin.platform.review.activity.BaseActivity;
import com.beldelin.platform.review.activity.MyReviewsActivity;
import com.beldelin.platform.review.utils.AsyncImageLoader;
import com.beldelin.platform.review.utils.AsyncImageLoader.ImageCallback;
import com.beldelin.platform.review.utils.DensityUtil;
import com.beldelin.platform.review.utils.ScreenUtil;
import com.beldelin.platform.review.widget.ExpandTextView;
import com.beldelin.platform.review.widget.pulltorefresh.library.PullToRefreshListView;
import com.beldelin.review.R;

import java.util.ArrayList;

/**
 * Fields are package-private and set once in the constructor, except holder, which getView
 * overwrites on every call.
 */
public class ReceiveAdapter extends BaseAdapter {
    Activity mContext;
    BeldelinReviewHttp beldelinReview;
    /**
     * This is the caller's own list reference, so like results written into its elements are
     * visible to the caller too.
     */
    ArrayList<ReviewBean> ls;
    /**
     * Searched with findViewWithTag when an avatar arrives, so the image lands on whichever row
     * still carries that reply's id.
     */
    PullToRefreshListView mListView;

    public ReceiveAdapter(Activity mContext, ArrayList<ReviewBean> ls, PullToRefreshListView mListView,
                          BeldelinReviewHttp beldelinReview) {
        this.mContext = mContext;
        this.ls = ls;
        asyncImageLoader = new AsyncImageLoader();
        this.mListView = mListView;
        // The language config is picked once from UserInfo.language here, and initView uses it for
        // the delete label, so construction must finish before any row is built.
        lang = LanguageConf.getInstance(UserInfo.language);
        this.beldelinReview = beldelinReview;
    }

    /**
     * One loader per adapter, shared by all rows.
     */
    AsyncImageLoader asyncImageLoader;

    @Override
    public int getCount() {
        // Counts the shared list, so likes or other changes to it appear after
        // notifyDataSetChanged.
        return ls.size();
    }

    @Override
    public Object getItem(int position) {
        return ls.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they do not stay with a reply when items are inserted or
        // removed.
        return position;
    }

    /**
     * Scratch slot for the current row's holder; getView refills it on every call, so it carries
     * no state between calls.
     */
    ViewHolder holder = null;
    LanguageConf lang;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and laid out only when no recycled view is offered; otherwise its
        // holder comes back from the tag set here.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.reviews_item, parent, false);
            holder = new ViewHolder();
            initView(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ReviewBean bean = ls.get(position);
        holder.timeTv.setText(bean.getTime());// time
        holder.userNameTv.setText(bean.getUserName());
        holder.contentTv.setText(bean.getReplyText());
        // The listener goes on ExpandTextView's inner contentText view and opens the reply dialog
        // for this bean.
        holder.contentTv.contentText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MyReviewsActivity) mContext).showDialog(bean);
            }
        });
        // Zero likes hides the count; the text is set either way.
        if (bean.getLikeAmount() != 0) {
            holder.praiseCountTv.setVisibility(View.VISIBLE);
        } else {
            holder.praiseCountTv.setVisibility(View.GONE);
        }
        holder.praiseCountTv.setText(bean.getLikeAmount() + "");
        // A recycled row may have hidden these four views on an earlier bind, so all start visible
        // and the branches below hide what this reply does not use.
        holder.childrenLl.setVisibility(View.VISIBLE);
        holder.child2Tv.setVisibility(View.VISIBLE);
        holder.totalTv.setVisibility(View.VISIBLE);
        holder.chlid1Tv.setVisibility(View.VISIBLE);
        if (bean.getChlidrenLs() != null && bean.getChlidrenLs().size() != 0) {
            // With two or more children, the first line shows child 0 and the second shows child
            // 1, each as name:text. The total reads childrenAmount followed by lang.reviewsNum(),
            // so 5 gives "5" plus that text. The total is hidden only when childrenAmount is
            // exactly 2, and children past index 1 are never shown.
            if (bean.getChlidrenLs().size() >= 2) {

                String name1 = bean.getChlidrenLs().get(1).getUserName();
                String cont1 = bean.getChlidrenLs().get(1).getReplyText();
                String name2 = bean.getChlidrenLs().get(0).getUserName();
                String cont2 = bean.getChlidrenLs().get(0).getReplyText();
                holder.chlid1Tv.setText(name2 + ":" + cont2);
                holder.child2Tv.setText(name1 + ":" + cont1);
                holder.totalTv.setText(bean.getChildrenAmount() + lang.reviewsNum());
                if (bean.getChildrenAmount() == 2) {
                    holder.totalTv.setVisibility(View.GONE);
                }
            } else if (bean.getChlidrenLs().size() == 1) {
                String name1 = bean.getChlidrenLs().get(0).getUserName();
                String cont1 = bean.getChlidrenLs().get(0).getReplyText();
                holder.chlid1Tv.setText(name1 + ":" + cont1);

                holder.child2Tv.setVisibility(View.GONE);
                holder.totalTv.setVisibility(View.GONE);
            }
        } else {
            // A null or empty children list hides the whole block.
            holder.childrenLl.setVisibility(View.GONE);
        }
        String imgUrl = bean.getImageUrl();
        final ImageView picIv = holder.picIv;
        // The reply id tags the avatar view and is also passed to loadDrawable. The callback looks
        // up the view by the tag it receives, so if the row has since been rebound to another
        // reply, nothing is found and the image is dropped.
        picIv.setTag(bean.getReplyId());
        Drawable cachedImage = asyncImageLoader.loadDrawable(imgUrl,
                new ImageCallback() {
                    @Override
                    public void imageLoaded(final Drawable imageDrawable,
                                            String imageUrl, final String tag) {
                        // View changes must happen on the UI thread, so the lookup and update are
                        // posted with runOnUiThread.
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ImageView imageViewByTag = mListView.findViewWithTag(tag);

                                if (imageViewByTag != null) {
                                    BitmapDrawable bdrawable = (BitmapDrawable) imageDrawable;
                                    // A null drawable leaves the view unchanged.
                                    if (bdrawable == null) return;
                                    Bitmap bp = bdrawable.getBitmap();
                                    imageViewByTag
                                            .setImageDrawable(ScreenUtil
                                                    .createRoundImageWithBorder(
                                                            mContext, bp));
                                }
                            }
                        });
                    }
                }, bean.getReplyId());
        // A null return means no image yet, so the default picture shows until the callback
        // replaces it; a non-null one is rounded and bordered at once.
        if (cachedImage == null) {
            picIv.setImageResource(R.drawable.defult_pic);
        } else {
            BitmapDrawable bdrawable = (BitmapDrawable) cachedImage;
            Bitmap bp = bdrawable.getBitmap();
            picIv.setImageDrawable(ScreenUtil.createRoundImageWithBorder(
                    mContext, bp));
        }
        // The heart icon reflects whether the current user has already liked this reply.
        if (bean.isUserLike()) {
            holder.praiseIv.setImageDrawable(ContextCompat.getDrawable(mContext,
                    R.drawable.ic_common_praise_highlighted_like_pressed));
        } else {
            holder.praiseIv.setImageDrawable(ContextCompat.getDrawable(mContext,
                    R.drawable.ic_common_praise_highlighted_like_normal));
        }
        holder.praiseRl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends -1 to undo an existing like and 1 to add one, based on the bean's state at
                // the moment of the tap.
                int like;
                if (bean.isUserLike()) {
                    like = -1;
                } else {
                    like = 1;
                }
                // The dialog is shown before the request and hidden first in the callback, so it
                // closes on failure too.
                ScreenUtil.showProgressDialog(mContext, "", "Loading...");
                beldelinReview.setLike(bean.getReplyId(), like,
                        new BeldelinReviewHttp.ReviewCallback() {
                    @Override
                    public void onComplete(final int retCode,
                                           Object object) {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ScreenUtil.hideProgressDialog();
                                // Any non-zero retCode leaves the bean and the row as they were.
                                if (retCode != 0)
                                    return;
                                // ReviewBean defines equal, not equals, so indexOf falls back to
                                // Object.equals and finds this exact bean instance in ls.
                                int indexOf = ls.indexOf(bean);
                                // Flips the like flag and moves the count by one. A decrement is
                                // clamped at zero, so 3 becomes 2, while 0 stays 0 instead of
                                // going to -1.
                                if (!bean.isUserLike()) {
                                    ls.get(indexOf).setUserLike(true);
                                    ls.get(indexOf).setLikeAmount(bean.getLikeAmount() + 1);
                                } else {
                                    ls.get(indexOf).setUserLike(false);
                                    int likeCount = bean.getLikeAmount() - 1;
                                    if (likeCount > 0) {
                                        likeCount = bean.getLikeAmount() - 1;
                                    } else {
                                        likeCount = 0;
                                    }
                                    ls.get(indexOf).setLikeAmount(likeCount);
                                }
                                // Redraws every row so the icon and count show the new state.
                                ReceiveAdapter.this.notifyDataSetChanged();

                            }
                        });
                    }
                });

            }
        });
        // A null or empty item name hides the label and clears its text.
        if (!TextUtils.isEmpty(bean.getItemName())) {
            holder.itemName.setVisibility(View.VISIBLE);
            holder.itemName.setText(bean.getItemName());
        } else {
            holder.itemName.setVisibility(View.GONE);
            holder.itemName.setText("");
        }
        holder.deleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity activity = (BaseActivity) mContext;
                activity.deleteReview(bean);
            }
        });
        // Hidden on every bind after its listener is set, overriding the VISIBLE that initView
        // sets.
        holder.deleteBtn.setVisibility(View.GONE);
        // A name tap reports NMAE_CLICKED and an avatar tap reports IMG_CLICKED, both through
        // giveBackListener.
        holder.userNameTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                giveBackListener(BeldelinReview.NMAE_CLICKED, bean);
            }
        });
        holder.picIv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                giveBackListener(BeldelinReview.IMG_CLICKED, bean);
            }
        });
        String userLevel;
        String userType;
        String editor;
        String editorCode;
        String ext = bean.getExt();
        // ext is read as four underscore-separated parts: user type, level, editor label and
        // editor code, so "vip_5_Editor_2" gives vip, 5, Editor and 2. split drops trailing empty
        // strings, so "vip_5__" has only two parts. Any count other than four, or an empty ext,
        // falls back to type NOMAL_USER, level "0", no editor label and code "0".
        if (!TextUtils.isEmpty(ext) && ext.split("_").length == 4) {
            userType = ext.split("_")[0];
            userLevel = ext.split("_")[1];
            editor = ext.split("_")[2];
            editorCode = ext.split("_")[3];
            holder.levelTv.setText("Lv." + userLevel);
        } else {
            userType = BeldelinReview.NOMAL_USER;
            userLevel = "0";
            editor = "";
            editorCode = "0";
        }
        // The level badge shows only for a parsed, nonempty level other than "0". Its text is set
        // only in the parsed branch, and the fallback level "0" always hides it.
        if (TextUtils.isEmpty(userLevel) || TextUtils.isEmpty(ext)
                || "0".equals(userLevel)) {
            holder.levelTv.setVisibility(View.GONE);
        } else {
            holder.levelTv.setVisibility(View.VISIBLE);
        }
        // Only the exact type VIP_USER shows the badge and turns the name red; any other type sets
        // the name back to black, which recycled rows need.
        if (userType.equals(BeldelinReview.VIP_USER)) {
            holder.vipTv.setVisibility(View.VISIBLE);
            holder.userNameTv.setTextColor(Color.RED);
        } else {
            holder.vipTv.setVisibility(View.GONE);
            holder.userNameTv.setTextColor(Color.BLACK);
        }
        // An empty editor part hides the label. Otherwise codes 0 through 4 each pick a matching
        // background, and any other code keeps the background from the layout or an earlier bind.
        if (TextUtils.isEmpty(editor)) {
            holder.editorTv.setVisibility(View.GONE);
        } else {
            holder.editorTv.setVisibility(View.VISIBLE);
            holder.editorTv.setText(editor);
            if ("0".equals(editorCode)) {
                holder.editorTv
                        .setBackgroundResource(R.drawable.ping_ed_0);
            }
            if ("1".equals(editorCode)) {
                holder.editorTv
                        .setBackgroundResource(R.drawable.ping_ed_1);
            }
            if ("2".equals(editorCode)) {
                holder.editorTv
                        .setBackgroundResource(R.drawable.ping_ed_2);
            }
            if ("3".equals(editorCode)) {
                holder.editorTv
                        .setBackgroundResource(R.drawable.ping_ed_3);
            }
            if ("4".equals(editorCode)) {
                holder.editorTv
                        .setBackgroundResource(R.drawable.ping_ed_4);
            }
        }
        return convertView;
    }

    /**
     * Reports the tap to the global BeldelinReview.listener when one is registered, passing the type
     * code with the reply's user name and id. It then opens the reply dialog on the host activity
     * whether or not a listener exists.
     */
    private void giveBackListener(int type, ReviewBean bean) {
        if (BeldelinReview.listener != null) {
            BeldelinReview.listener.onComplete(type, bean.userName,
                    bean.userId);
        }

        ((MyReviewsActivity) mContext).showDialog(bean);
    }

    /**
     * Holds a row's child views so a recycled row skips findViewById; ll and reviewLL are looked
     * up but never changed afterwards.
     */
    static class ViewHolder {
        LinearLayout ll;
        ImageView picIv;

        TextView userNameTv;

        ExpandTextView contentTv;// text

        TextView timeTv;// time

        TextView praiseCountTv;

        ImageView praiseIv;

        RelativeLayout bottomRl;

        LinearLayout childrenLl;
        TextView chlid1Tv, child2Tv, totalTv;

        LinearLayout reviewLL;

        RelativeLayout praiseRl;

        TextView itemName;

        Button deleteBtn;

        TextView levelTv;

        TextView vipTv;

        TextView editorTv;
    }

    /**
     * Runs once per inflated row: finds each child view and replaces the layout's sizes, margins
     * and paddings with density-scaled values. Each layout params cast assumes the view's parent
     * in reviews_item is of that type; any other parent throws ClassCastException.
     */
    private void initView(View convertView, ViewHolder holder) {

        holder.picIv = convertView.findViewById(R.id.pic_iv);
        LinearLayout.LayoutParams picIvLp = (LinearLayout.LayoutParams) holder.picIv.getLayoutParams();
        picIvLp.height = dip2px(45);
        picIvLp.width = dip2px(45);
        picIvLp.setMargins(dip2px(10), 0, dip2px(10), 0);
        holder.picIv.setLayoutParams(picIvLp);

        holder.userNameTv = convertView.findViewById(R.id.userName_tv);
        LinearLayout.LayoutParams userNameTvLp = (LinearLayout.LayoutParams) holder.userNameTv.getLayoutParams();
        userNameTvLp.height = dip2px(24);
        holder.userNameTv.setLayoutParams(userNameTvLp);

        holder.contentTv = convertView.findViewById(R.id.content_tv);
        LinearLayout.LayoutParams contentTvLp = (LinearLayout.LayoutParams) holder.contentTv.getLayoutParams();
        contentTvLp.setMargins(0, dip2px(10), dip2px(40), dip2px(8));
        holder.contentTv.setLayoutParams(contentTvLp);

        holder.timeTv = convertView.findViewById(R.id.time_tv);

        holder.praiseIv = convertView.findViewById(R.id.praise_iv);
        RelativeLayout.LayoutParams praiseIvLp = (RelativeLayout.LayoutParams) holder.praiseIv.getLayoutParams();
        praiseIvLp.setMargins(0, 0, 10, 0);
        praiseIvLp.width = dip2px(18);
        praiseIvLp.height = dip2px(18);
        holder.praiseIv.setLayoutParams(praiseIvLp);

        holder.praiseCountTv = convertView.findViewById(R.id.praiseCount_tv);
        RelativeLayout.LayoutParams praiseCountTvLp = (RelativeLayout.LayoutParams) holder.praiseCountTv.getLayoutParams();
        praiseCountTvLp.width = dip2px(60);
        praiseCountTvLp.height = dip2px(20);
        holder.praiseCountTv.setLayoutParams(praiseCountTvLp);

        holder.bottomRl = convertView.findViewById(R.id.bottom_rl);
        LinearLayout.LayoutParams bottomRlLp = (LinearLayout.LayoutParams) holder.bottomRl.getLayoutParams();
        bottomRlLp.setMargins(0, dip2px(5), 0, dip2px(10));
        holder.bottomRl.setLayoutParams(bottomRlLp);

        holder.childrenLl = convertView.findViewById(R.id.children_ll);
        LinearLayout.LayoutParams childrenLlLp = (LinearLayout.LayoutParams) holder.childrenLl.getLayoutParams();
        // Padding goes on the view itself, while margins go through the params its parent reads.
        holder.childrenLl.setPadding(dip2px(10), dip2px(10), dip2px(10), dip2px(5));
        childrenLlLp.setMargins(0, 0, dip2px(15), dip2px(10));
        holder.childrenLl.setLayoutParams(childrenLlLp);

        holder.chlid1Tv = convertView.findViewById(R.id.child1_tv);

        holder.child2Tv = convertView.findViewById(R.id.child2_tv);
        holder.totalTv = convertView.findViewById(R.id.total_tv);
        holder.reviewLL = convertView.findViewById(R.id.review_ll);
        holder.praiseRl = convertView.findViewById(R.id.praise_rl);
        RelativeLayout.LayoutParams praiseRlLp = (RelativeLayout.LayoutParams) holder.praiseRl.getLayoutParams();
        praiseRlLp.width = dip2px(80);
        praiseRlLp.height = dip2px(40);
        holder.praiseRl.setLayoutParams(praiseRlLp);

        // Text sizes are passed as pixel values from DensityUtil.dp2px with COMPLEX_UNIT_PX, so
        // the TextView applies no further unit conversion.
        holder.userNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DensityUtil.dp2px(mContext, 18.0F));
        holder.timeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DensityUtil.dp2px(mContext, 14.0F));
        holder.praiseCountTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DensityUtil.dp2px(mContext, 16.0F));
        holder.chlid1Tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DensityUtil.dp2px(mContext, 18.0F));
        holder.child2Tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DensityUtil.dp2px(mContext, 18.0F));
        holder.totalTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DensityUtil.dp2px(mContext, 18.0F));
        holder.ll = convertView.findViewById(R.id.ll);
        holder.itemName = convertView.findViewById(R.id.itemName_tv);
        holder.itemName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DensityUtil.dp2px(mContext, 15.0F));
        holder.deleteBtn = convertView.findViewById(R.id.delete_btn);
        holder.deleteBtn.setPadding(dip2px(2), 0, dip2px(2), 0);
        holder.deleteBtn.setBackgroundResource(R.drawable.button_bg);
        holder.deleteBtn.setText(lang.deleteBtn());
        holder.deleteBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(mContext, 14.0F));
        RelativeLayout.LayoutParams deleteBtnLp = (RelativeLayout.LayoutParams) holder.deleteBtn.getLayoutParams();
        deleteBtnLp.height = dip2px(30);
        deleteBtnLp.width = dip2px(70);
        deleteBtnLp.setMargins(dip2px(8), dip2px(0), dip2px(8), 0);
        holder.deleteBtn.setLayoutParams(deleteBtnLp);
        holder.deleteBtn.setVisibility(View.VISIBLE);
        holder.levelTv = convertView.findViewById(R.id.level_tv);
        holder.levelTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(mContext, 16.0F));
        holder.vipTv = convertView.findViewById(R.id.vip_tv);
        holder.vipTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(mContext, 14.0F));
        LinearLayout.LayoutParams vipTvLp = (LinearLayout.LayoutParams) holder.vipTv.getLayoutParams();
        vipTvLp.height = dip2px(18);
        vipTvLp.width = dip2px(50);
        vipTvLp.setMargins(0, dip2px(2), 0, 0);
        holder.vipTv.setLayoutParams(vipTvLp);

        holder.editorTv = convertView.findViewById(R.id.editor_tv);
        holder.editorTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(mContext, 16.0F));
        holder.editorTv.setPadding(dip2px(12), 0, dip2px(12), 0);
        LinearLayout.LayoutParams editorTvLp = (LinearLayout.LayoutParams) holder.editorTv.getLayoutParams();
        editorTvLp.height = dip2px(20);
        editorTvLp.setMargins(dip2px(6), 0, 0, 0);
        holder.editorTv.setLayoutParams(editorTvLp);

    }

    /**
     * Converts dp to pixels using the display density and rounds to the nearest pixel by adding
     * 0.5 before truncating. At density 1.5, 45 dp gives 67.5 + 0.5 = 68 px; at density 2.0 it
     * gives 90.5, which truncates to 90 px.
     */
    private int dip2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}

/*
 * Binds a list of ReviewBean entries to reusable rows of a pull-to-refresh list, where row 0 can
 * instead act as a banner image. getView inflates or recycles a row, caches its widgets in a
 * ViewHolder through initView, then fills in the avatar, text, like state, up to two child replies
 * and badges parsed from the ext string. Avatars and the banner come from AsyncImageLoader: a
 * cached Drawable is shown at once; otherwise a placeholder is shown, and the callback later finds
 * the ImageView by tag and swaps the image on the UI thread. A like tap calls setLike, updates the
 * shared reviews list on success and rebinds. Other taps go to the hosting BaseActivity or to
 * BeldelinReview.listener.
 */
package com.beldelin.platform.review.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.beldelin.platform.review.activity.ReviewDetailActivity;
import com.beldelin.platform.review.utils.AsyncImageLoader;
import com.beldelin.platform.review.utils.DensityUtil;
import com.beldelin.platform.review.utils.ScreenUtil;
import com.beldelin.platform.review.widget.ExpandTextView;
import com.beldelin.platform.review.widget.pulltorefresh.library.PullToRefreshListView;
import com.beldelin.review.R;

import java.util.ArrayList;

public class ReviewsAdapter extends BaseAdapter{
	/**
	 * Set by setItemBackground. When true, getView paints row 0 white and every other row the
	 * alternate color; when false, every row is white.
	 */
	boolean flag = false;
	Activity mContext;
	/**
	 * Backing list held by reference from the caller. getCount and getItem read it directly, and
	 * the like callback changes its entries in place.
	 */
	ArrayList<ReviewBean> reviews;
	/**
	 * Used only to look up an ImageView by tag when an async image arrives, so the image lands on
	 * whichever row currently shows that reply or banner.
	 */
	PullToRefreshListView mListView;
	BeldelinReviewHttp beldelinReview;
	AsyncImageLoader asyncImageLoader;
	/**
	 * Reassigned on every getView call to the holder of the row being bound.
	 */
	ViewHolder holder = null;
	LanguageConf lang;
	
	/**
	 * Language strings are resolved once from UserInfo.language, so a later language change is not
	 * seen by this adapter.
	 */
	public ReviewsAdapter(Activity context, ArrayList<ReviewBean> reviewList, PullToRefreshListView listView, 
			BeldelinReviewHttp beldelinReviewHttp) {
		mContext = context;
		this.reviews = reviewList;
		this.mListView = listView;
		this.beldelinReview = beldelinReviewHttp;
		asyncImageLoader = new AsyncImageLoader();
		lang = LanguageConf.getInstance(UserInfo.language);
	}

	@Override
	public int getCount() {
		return reviews.size();
	}

	@Override
	public Object getItem(int position) {
		return reviews.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot, not the review, when the list
		// changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row carries its ViewHolder as its tag, so the lookups and sizing in initView
		// run only once per inflated row.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.reviews_item, parent, false);
			holder = new ViewHolder();
			initView(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ReviewBean review = reviews.get(position);
		
		//评论区域头部
		if (review.isHeadTag() && position == 0) {
			holder.ll.setPadding(0, 0, 0, 0);
			holder.headpic.setVisibility(View.VISIBLE);
			holder.userInfoLl.setVisibility(View.GONE);
			holder.reviewLL.setVisibility(View.GONE);
			if (TextUtils.isEmpty(BeldelinReview.headPicUrl)) {
				holder.headpic.setBackgroundResource(R.drawable.illustration_normal_big);
			} else {
				// With a URL, setHeadpic shows the cached image, or the same illustration as a
				// placeholder until the download arrives.
				setHeadpic(BeldelinReview.headPicUrl,holder.headpic,"headpic",R.drawable.illustration_normal_big);
			}
			// Returning here skips all listener wiring, so the banner row has no click handling.
			return convertView;
		}
		
		// Every state the banner branch changed is reset here, because a recycled view may have
		// been the banner before.
		holder.ll.setPadding(0, dip2px(10), 0, 0);
		holder.headpic.setVisibility(View.GONE);
		holder.userInfoLl.setVisibility(View.VISIBLE);
		holder.reviewLL.setVisibility(View.VISIBLE);
		
		String time = review.getTime();
		holder.timeTv.setText(time);
		holder.userNameTv.setText(review.getUserName());
		holder.contentTv.setText(review.getReplyText());
		// A zero count is hidden rather than shown as "0"; a likeAmount of 3 shows "3".
		if (review.getLikeAmount()==0) {
			holder.praiseCountTv.setVisibility(View.GONE);
		} else {
			holder.praiseCountTv.setVisibility(View.VISIBLE);
		}
		holder.praiseCountTv.setText(String.valueOf(review.getLikeAmount()));
		// All child-reply views are made visible first, so a row recycled from one with fewer
		// replies starts from a full state. The branches below then hide what is not needed.
		holder.childrenLl.setVisibility(View.VISIBLE);
		holder.child2Tv.setVisibility(View.VISIBLE);
		holder.totalTv.setVisibility(View.VISIBLE);
		holder.chlid1Tv.setVisibility(View.VISIBLE);
		System.out.println("dfp: review children size:"+review.getChildrenAmount());
		if (review.getChlidrenLs()==null || review.getChlidrenLs().size()==0) {
			holder.childrenLl.setVisibility(View.GONE);
		} else {
			// Element 0 fills the first slot and element 1 the second; anything beyond two only
			// counts toward totalTv. With childrenAmount 5, two replies show plus "5" followed by
			// lang.reviewsNum(). With exactly 2, the total is hidden because both replies are
			// already visible.
			if (review.getChlidrenLs().size()>=2) {
				String chlid_text1 = review.getChlidrenLs().get(1).getReplyText();
				String chlid_user1 = review.getChlidrenLs().get(1).getUserName();
				String chlid_text2 = review.getChlidrenLs().get(0).getReplyText();
				String chlid_user2 = review.getChlidrenLs().get(0).getUserName();
				holder.chlid1Tv.setText(chlid_user2+":"+chlid_text2);
				holder.child2Tv.setText(chlid_user1+":"+chlid_text1);
				holder.totalTv.setText(review.getChildrenAmount()+lang.reviewsNum());
				if (review.getChildrenAmount() == 2) {
					holder.totalTv.setVisibility(View.GONE);
				}
			} else if(review.getChlidrenLs().size()==1) {
				String chlid_text1 = review.getChlidrenLs().get(0).getReplyText();
				String chlid_user1 = review.getChlidrenLs().get(0).getUserName();
				holder.chlid1Tv.setText(chlid_user1+":"+chlid_text1);
				holder.child2Tv.setVisibility(View.GONE);
				holder.totalTv.setVisibility(View.GONE);
			}
		}

		//设置头像 先从缓存中加载，加载不了在开异步加载
		String imgUrl = review.getImageUrl();
		// The tag holds the reply id, so the callback's findViewWithTag matches only while a row
		// still shows that reply. A late image for a row recycled to another reply finds no view
		// and is dropped.
		holder.picIv.setTag(review.getReplyId());
		// Returns the cached image synchronously, or null. In the null case the callback later
		// receives the reply id passed as the last argument.
		Drawable cachedImage = asyncImageLoader.loadDrawable(imgUrl, 
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl, String replyId) {
						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ImageView imageViewByTag = mListView.findViewWithTag(replyId);
								if (null != imageViewByTag) {
									BitmapDrawable bd = (BitmapDrawable) imageDrawable;
									// A null result leaves the placeholder in place.
									if (bd==null) {
										return;
									}
									imageViewByTag.setImageDrawable(ScreenUtil.createRoundImageWithBorder(mContext, bd.getBitmap()));
								}								
							}
						});

					}
		},review.getReplyId());
		// The placeholder is set now so a recycled row never keeps the previous reply's avatar
		// while the new one loads.
		if (cachedImage==null){
			holder.picIv.setImageResource(R.drawable.defult_pic);
		}else {
			BitmapDrawable bd = (BitmapDrawable) cachedImage;
			holder.picIv.setImageDrawable(ScreenUtil.createRoundImageWithBorder(mContext, bd.getBitmap()));
		}

		//设置点赞
		//按条件选择赞的图片
		if (review.isUserLike()) {
			holder.praiseIv.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_common_praise_highlighted_like_pressed));
		} else {
			holder.praiseIv.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_common_praise_highlighted_like_normal));
		}

		//设置点赞区域点击事件
		holder.praiseRl.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// -1 withdraws an existing like and 1 adds one; the server gets the toggle, not an
				// absolute state.
				int rating=0;
				if (review.isUserLike()) {
					rating = -1;
				} else {
					rating = 1;
				}

				// The dialog stays up until the callback hides it on the UI thread, which happens
				// whether or not the call succeeded.
				ScreenUtil.showProgressDialog(mContext, "", "Loading...");
				beldelinReview.setLike(review.getReplyId(),rating,new BeldelinReviewHttp.ReviewCallback() {
					@Override
					public void onComplete(final int retCode, Object data) {
						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ScreenUtil.hideProgressDialog();
								// Any non-zero retCode leaves local state unchanged, so the icon
								// and count keep their values from before the tap.
								if (retCode != 0) {
									return;
								}
								// review is the instance captured at bind time and stored in the
								// list, so the setters below change both the list entry and review
								// itself.
								int index = reviews.indexOf(review);
								if(!review.isUserLike()){
									reviews.get(index).setUserLike(true);
									reviews.get(index).setLikeAmount(review.getLikeAmount()+1);
								}else{
									reviews.get(index).setUserLike(false);
									int amount;
									// The count is clamped at zero: 1 becomes 0, and 0 stays 0
									// instead of going to -1.
									if (review.getLikeAmount()-1>0) {
										amount = review.getLikeAmount()-1;
									} else {
										amount = 0;
									}
									reviews.get(index).setLikeAmount(amount);
								}
								// Rebinding redraws the row with the new icon and count from the
								// updated bean.
								notifyDataSetChanged();
							}
						});
					}
				});
			}
		});

		holder.childrenLl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,ReviewDetailActivity.class);
				// The whole bean is sent as an extra under the key "review_data".
				intent.putExtra("review_data", review);
				mContext.startActivity(intent);
			}
		});

		// The background is set in every branch because views are recycled and would otherwise
		// keep an earlier row's color.
		if (flag) {
			if (position == 0) {
				holder.ll.setBackgroundColor(Color.WHITE);
			} else {
				holder.ll.setBackgroundColor(Color.parseColor("#f8f9fb"));
			}
		}else {
			holder.ll.setBackgroundColor(Color.WHITE);
		}
		
		// Listeners go on the inner contentText, not on the ExpandTextView itself. The hosting
		// Activity must be a BaseActivity, or the cast throws on click.
		holder.contentTv.contentText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseActivity)mContext).setReviewId(review);
			}
		});
		holder.contentTv.contentText.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				((BaseActivity)mContext).deleteReview(review);
				// Returning true consumes the long press, so no click fires after it.
				return true;
			}
		});
		holder.userNameTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A name tap reports NMAE_CLICKED and an avatar tap reports IMG_CLICKED, both
				// through giveBackListener.
				giveBackListener(BeldelinReview.NMAE_CLICKED,review);
			}
		});
		holder.picIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				giveBackListener(BeldelinReview.IMG_CLICKED,review);
			}
		});
		
		//置顶按钮
		holder.topLl.setVisibility(View.INVISIBLE);
		// The pin marker is first reset to INVISIBLE, which keeps its space, and is shown only for
		// pinned reviews.
		if (review.isTop) {
			holder.topLl.setVisibility(View.VISIBLE);
		}
		
		//设置玩家等级和VIP标志
		String ext = review.getExt();
		holder.levelTv.setVisibility(View.GONE);
		// These defaults apply when ext is missing or malformed: no vip styling, level hidden, no
		// editor badge.
		String user_type = BeldelinReview.NOMAL_USER;
		String user_level = "0";
		String user_editor = "";
		String user_editorType = "0";
		
		// ext must split on "_" into exactly four parts: type, level, editor label and editor
		// type. For example, "vip_12_Mod_2" gives a red name with the vip badge, "Lv.12", and a
		// "Mod" badge on ping_ed_2. String.split drops trailing empty strings, so "vip_3__" yields
		// two parts and is ignored entirely.
		if ( !TextUtils.isEmpty(ext) && ext.split("_").length==4) {
			user_type = ext.split("_")[0];
			user_level = ext.split("_")[1];
			user_editor = ext.split("_")[2];
			user_editorType = ext.split("_")[3];
			holder.levelTv.setText("Lv."+user_level);
		}
		
		// An empty level or a level of "0" hides the label even when ext was parsed.
		if (TextUtils.isEmpty(user_level) || TextUtils.isEmpty(ext) 
				|| "0".equals(user_level)) {
			holder.levelTv.setVisibility(View.GONE);
		} else {
			holder.levelTv.setVisibility(View.VISIBLE);
		}
		
		// The name color is set in both branches so a recycled row does not keep red.
		if (user_type.equals(BeldelinReview.VIP_USER)) {
			holder.vipTv.setVisibility(View.VISIBLE);
			holder.userNameTv.setTextColor(Color.RED);
		} else {
			holder.vipTv.setVisibility(View.GONE);
			holder.userNameTv.setTextColor(Color.BLACK);
		}
		
		//设置运营标志
		if (TextUtils.isEmpty(user_editor)) {
			holder.editorTv.setVisibility(View.GONE);
		} else {
			holder.editorTv.setVisibility(View.VISIBLE);
			holder.editorTv.setText(user_editor);
			// An editor type outside 0–4 leaves whatever badge background the recycled view
			// already had.
			if ("0".equals(user_editorType)) {
				holder.editorTv.setBackgroundResource(R.drawable.ping_ed_0);
			}
			if ("1".equals(user_editorType)) {
				holder.editorTv.setBackgroundResource(R.drawable.ping_ed_1);
			}
			if ("2".equals(user_editorType)) {
				holder.editorTv.setBackgroundResource(R.drawable.ping_ed_2);
			}
			if ("3".equals(user_editorType)) {
				holder.editorTv.setBackgroundResource(R.drawable.ping_ed_3);
			}
			if ("4".equals(user_editorType)) {
				holder.editorTv.setBackgroundResource(R.drawable.ping_ed_4);
			}
		}
		
		return convertView;
	}

	//将监听事件返回给主程序
	private void giveBackListener(int id, ReviewBean rb) {
		// With no listener, only the activity's setReviewId runs.
		if (BeldelinReview.listener != null) {
			BeldelinReview.listener.onComplete(id, rb.userName, rb.userId);
		}
		((BaseActivity)mContext).setReviewId(rb);
	}

	/**
	 * Follows the same cache-or-async flow as the avatars, but the fixed tag string serves as both
	 * the view tag and the loader id, and the image is set as the background, not the source.
	 */
	private void setHeadpic(String imgUrl,final ImageView headpic,final String tag, final int res){
		headpic.setTag(tag);
		Drawable cachedImage = asyncImageLoader.loadDrawable(imgUrl, 
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl, String replyId) {
						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ImageView imageViewByTag = mListView.findViewWithTag(replyId);
								if (null != imageViewByTag) {
									BitmapDrawable bd = (BitmapDrawable) imageDrawable;

									if (bd==null){
										return;
									}
									imageViewByTag.setBackgroundDrawable(bd);
								}
							}
						});
					}
        }, tag);
		if (cachedImage==null){
			headpic.setBackgroundResource(res);
		}else {
			headpic.setBackgroundDrawable(cachedImage);
		}
	}

	//把布局控件放到view/holder中
	private void initView(View v, ViewHolder holder) {
		// Sizes are given in dp and converted through dip2px. The casts assume each widget's
		// parent in reviews_item is the matching layout type.
		holder.picIv = v.findViewById(R.id.pic_iv);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.picIv.getLayoutParams();
		layoutParams.height = dip2px(45);
		layoutParams.width = dip2px(45);
		layoutParams.setMargins(dip2px(10), 0, dip2px(14), 0);
		holder.picIv.setLayoutParams(layoutParams);

		holder.userNameTv = v.findViewById(R.id.userName_tv);
		layoutParams = (LinearLayout.LayoutParams) holder.userNameTv.getLayoutParams();
		layoutParams.height = dip2px(24);
		holder.userNameTv.setLayoutParams(layoutParams);

		holder.contentTv = v.findViewById(R.id.content_tv);
		layoutParams = (LinearLayout.LayoutParams) holder.contentTv.getLayoutParams();
		layoutParams.setMargins(0, dip2px(12), dip2px(40), dip2px(12));
		holder.contentTv.setLayoutParams(layoutParams);

		holder.timeTv = v.findViewById(R.id.time_tv);

		holder.praiseIv = v.findViewById(R.id.praise_iv);
		RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) holder.praiseIv.getLayoutParams();
		// The right margin of 10 is raw pixels, not converted from dp.
		layoutParams2.setMargins(0, 0, 10, 0);
		layoutParams2.width = dip2px(18);
		layoutParams2.height = dip2px(18);
		holder.praiseIv.setLayoutParams(layoutParams2);

		holder.praiseCountTv = v.findViewById(R.id.praiseCount_tv);
		layoutParams2 = (RelativeLayout.LayoutParams) holder.praiseCountTv.getLayoutParams();
		layoutParams2.width = dip2px(60);
		layoutParams2.height = dip2px(20);
		holder.praiseCountTv.setLayoutParams(layoutParams2);
		
		holder.bottomRl = v.findViewById(R.id.bottom_rl);
		layoutParams = (LinearLayout.LayoutParams) holder.bottomRl.getLayoutParams();
		layoutParams.setMargins(0, dip2px(5), 0, dip2px(10));
		holder.bottomRl.setLayoutParams(layoutParams);

		holder.childrenLl = v.findViewById(R.id.children_ll);
		layoutParams = (LinearLayout.LayoutParams) holder.childrenLl.getLayoutParams();
		holder.childrenLl.setPadding(dip2px(10), dip2px(10), dip2px(10), dip2px(5));
		layoutParams.setMargins(0, 0, dip2px(15), dip2px(12));
		holder.childrenLl.setLayoutParams(layoutParams);

		holder.chlid1Tv = v.findViewById(R.id.child1_tv);
		holder.child2Tv = v.findViewById(R.id.child2_tv);
		holder.totalTv = v.findViewById(R.id.total_tv);

		holder.reviewLL = v.findViewById(R.id.review_ll);

		holder.praiseRl = v.findViewById(R.id.praise_rl);
		layoutParams2 = (RelativeLayout.LayoutParams) holder.praiseRl.getLayoutParams();
		layoutParams2.width = dip2px(80);
		layoutParams2.height = dip2px(25);
		holder.praiseRl.setLayoutParams(layoutParams2);
		
		// Sizes are converted from dp to pixels, so text follows screen density but not the system
		// font scale.
		holder.userNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(mContext, 18f));
		holder.timeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(mContext, 14));
		holder.praiseCountTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(mContext, 16));
		holder.chlid1Tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(mContext, 18));
		holder.child2Tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(mContext, 18));
		holder.totalTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(mContext, 18));

		holder.ll = v.findViewById(R.id.ll);
		holder.topLl = v.findViewById(R.id.top_ll);
		
		holder.levelTv = v.findViewById(R.id.level_tv);
		holder.levelTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(mContext, 16));
		holder.vipTv = v.findViewById(R.id.vip_tv);
		holder.vipTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(mContext, 14));
		layoutParams = (LinearLayout.LayoutParams) holder.vipTv.getLayoutParams();
		layoutParams.height = dip2px(18);
		layoutParams.width = dip2px(50);
		layoutParams.setMargins(0, dip2px(2), 0, 0);
		holder.vipTv.setLayoutParams(layoutParams);
		holder.editorTv = v.findViewById(R.id.editor_tv);
		holder.editorTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(mContext, 16));
		holder.editorTv.setPadding(dip2px(12), 0, dip2px(12), 0);
		layoutParams = (LinearLayout.LayoutParams) holder.editorTv.getLayoutParams();
		layoutParams.height = dip2px(20);
		layoutParams.setMargins(dip2px(6), 0, 0, 0);
		holder.editorTv.setLayoutParams(layoutParams);
		holder.userInfoLl = v.findViewById(R.id.userInfo_ll);
		
		holder.headpic = v.findViewById(R.id.headpic_iv);
		layoutParams = (LinearLayout.LayoutParams) holder.headpic.getLayoutParams();
		layoutParams.height = dip2px(170);
		holder.headpic.setLayoutParams(layoutParams);
	}

	/**
	 * Caches the row's widgets so getView can rebind a recycled row without calling findViewById
	 * again.
	 */
	static class ViewHolder {
		ImageView picIv, praiseIv, headpic;
		TextView userNameTv, timeTv, praiseCountTv, child2Tv,totalTv, chlid1Tv,
				levelTv, vipTv, editorTv;
		ExpandTextView contentTv;
		LinearLayout reviewLL, childrenLl, ll,topLl, userInfoLl;
		RelativeLayout bottomRl;
		RelativeLayout praiseRl;
	}

	//设置item背景间隔显示
	public void setItemBackground(boolean flag) {
		// The new value takes effect only when rows are next bound; nothing here triggers a
		// rebind.
		this.flag = flag;
	}
	
	private int dip2px(float dpValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 45 dp at density 1.5 gives
		// 67.5 + 0.5 = 68.
		return (int) (dpValue * scale + 0.5f);
	}
}

/*
 * Serves as the static entry point of a review module: callers set user identity and extension
 * data through getInstance, then open the review list or own-review screens, query counts, or mark
 * messages read. Most state lives in static fields and in UserInfo, so getInstance should run
 * before the page methods. Each page method writes UserInfo.itemId before initialising the network
 * layer with the stored extension Bundle. Every network-backed action first calls
 * BeldelinReviewHttp.init and acts only inside its completion callback. Activities register in a
 * shared list so that finish can close them all at once.
 */
package com.beldelin.platform.review;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.beldelin.platform.review.activity.MyReviewsActivity;
import com.beldelin.platform.review.activity.ReviewsActivity;
import com.beldelin.platform.review.utils.ScreenUtil;
import com.beldelin.platform.review.utils.Utils;

import java.util.ArrayList;

public class BeldelinReview {
    public static final String EXT = "ext";
    public static final String EXT1 = "ext1";
    public static final String EXT2 = "ext2";
    public static final String VIP_USER = "vip";
    public static final String NOMAL_USER = "nomal";
    /**
     * Lazily created singleton; the constructor is private, so getInstance is the only way to
     * obtain it.
     */
    private static BeldelinReview instance = null;
    // 监听器
    public static OnClickListener listener;
    /**
     * Replaced only by a non-null extMap; it starts as an empty Bundle, so getExts never returns
     * null.
     */
    private static Bundle extBundle = new Bundle();
    public static boolean isShowAd = true;
    // 头像图像链接
    public static String headPicUrl = "";
    private static ArrayList<Activity> activities = new ArrayList<Activity>();
    public static final int IMG_CLICKED = 1001;
    public static final int NMAE_CLICKED = 1002;

    private BeldelinReview() {
    }

    /**
     * @param userName 用户名
     * @param extMap   扩展属性
     * @return 初始化并返回自身实例
     */
    public static BeldelinReview getInstance(String userId, String userName, String userInfo, Bundle extMap) {
        // User info is overwritten on every call, even when the instance already exists, so the
        // latest caller's identity is the one used.
        UserInfo.setUserInfo(userId, userName, userInfo);
        if (extMap != null) {
            extBundle = extMap;
        }
        if (instance == null) {
            instance = new BeldelinReview();
        }
        return instance;
    }

    public static BeldelinReview getInstance(String userId, String userName, String userInfo) {
        return getInstance(userId, userName, userInfo, null);
    }

    /**
     * @return 得到扩展属性Bundle
     */
    public static Bundle getExts() {
        return extBundle;
    }

    /**
     * @param context   上下文
     * @param itemId    评论的主题
     * @param showAdmob 是否展示广告  true 展示  false 不展示
     * @function 评论列表，相当于是首页入口
     */
    public void startReviewsPage(final Context context, final String itemId, boolean showAdmob) {
        isShowAd = showAdmob;
        UserInfo.itemId = itemId;
        // The metadata string is parsed with Boolean.parseBoolean, so anything other than "true"
        // (ignoring case), including a missing value, turns logging off.
        String debugMode = Utils.getMetadata(context, "Beldelin.debugMode");
        UserInfo.ENABLE_LOG = Boolean.parseBoolean(debugMode);
        System.out.println("Beldelin Review: v" + VersionCofig._VERSION);
        // The dialog is hidden in the init callback whatever the result code, and only code 0
        // opens the list screen.
        ScreenUtil.showProgressDialog(context, "", "Loading...");

        BeldelinReviewHttp.getInstance(context).init(extBundle, new BeldelinReviewHttp.ReviewCallback() {
            @Override
            public void onComplete(int code, Object obj) {
                ScreenUtil.hideProgressDialog();
                if (code == 0) {
                    Intent intent = new Intent(context, ReviewsActivity.class);
                    context.startActivity(intent);
                    intent.resolveActivity(context.getPackageManager());
                }
            }
        });
    }

    /**
     * @function 设置用户头像
     */
    public static void setHeadPic(String url) {
        headPicUrl = url;
    }

    /**
     * @param itemId
     * @param callback 获取评论总数
     */
    public void getReviewsAmount(Context context, String itemId, BeldelinReviewHttp.ReviewCallback callback) {
        BeldelinReviewHttp.getInstance(context).getReviewAmount(itemId, callback);
    }

    public void hideMyReviews(boolean isHide) {
        UserInfo.isHideMine = isHide;
    }

    /**
     * @param itemId  评论的主题
     * @function 查看自己对该主题的评论 如果需要添加头像 需调用setHeadPic
     */
    public void showMyReviewsPage(final Context context, String itemId) {
        UserInfo.itemId = itemId;
        String debugMode = Utils.getMetadata(context, "Beldelin.debugMode");
        UserInfo.ENABLE_LOG = Boolean.parseBoolean(debugMode);
        ScreenUtil.showProgressDialog(context, "", "Loading...");
        BeldelinReviewHttp.getInstance(context).init(extBundle, new BeldelinReviewHttp.ReviewCallback() {
            @Override
            public void onComplete(int code, Object obj) {
                ScreenUtil.hideProgressDialog();
                if (code == 0) {
                    Intent intent = new Intent(context, MyReviewsActivity.class);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Unlike the page methods, the new-message query is posted to the UI thread of the given
     * Activity and runs whatever code init reports.
     */
    public void getNewMessageAmount(final Activity context, String itemId, final BeldelinReviewHttp.ReviewAmountCallback callback) {
        UserInfo.itemId = itemId;
        System.out.println("Beldelin Review: v" + VersionCofig._VERSION);
        BeldelinReviewHttp.getInstance(context).init(extBundle, new BeldelinReviewHttp.ReviewCallback() {
            @Override
            public void onComplete(int code, Object obj) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BeldelinReviewHttp.getInstance(context).getNewMessageAmount(callback);
                    }
                });
            }
        });
    }

    public void readMessages(final Context context, String itemId, final BeldelinReviewHttp.ReviewCallback callback) {
        UserInfo.itemId = itemId;
        System.out.println("Beldelin Review: v" + VersionCofig._VERSION);
        // The read request is issued after init completes, regardless of its code; the caller's
        // callback receives only the readmessage result.
        BeldelinReviewHttp.getInstance(context).init(extBundle, new BeldelinReviewHttp.ReviewCallback() {
            @Override
            public void onComplete(int code, Object obj) {
                BeldelinReviewHttp.getInstance(context).readmessage(callback);
            }
        });

    }

    /**
     * @function 设置语言种类
     */
    public void setLang(String lang) {
        UserInfo.setLanguage(lang);
    }

    /**
     * Activities are kept in registration order, which finish relies on when closing them newest
     * first.
     */
    public static void addActiviy(Activity activity) {
        activities.add(activity);
    }

    public static void removieActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finish() {
        if (activities.size() == 0) return;
        // Walks from the most recently added activity back to the oldest, skipping any already
        // destroyed, then empties the list.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isDestroyed()) {
                activities.get(i).finish();
            }
        }
        activities.removeAll(activities);
    }

    // 用户类型只接受 vip 或 nomal，其他值按 nomal 处理
    public static String formatExtDate(String userType, int level, String region, int privilege) {
        if (!VIP_USER.equals(userType) && !NOMAL_USER.equals(userType)) {
            userType = NOMAL_USER;
        }
        return userType + "_" + level + "_" + (TextUtils.isEmpty(region) ? "" : region) + "_" + privilege;
    }

    public void setOnClickListener(OnClickListener listener) {
        // Assigns the static field through the instance, so one listener is shared by every caller
        // in the process.
        this.listener = listener;
    }

    /**
     * 回调点击事件监听
     */
    public interface OnClickListener {
        /**
         * @param flags  tags 标识监听标准
         * @param userId 被点击的用户id
         * @param name   被点击的用户昵称
         */
        void onComplete(int flags, String userId, String name);
    }
}

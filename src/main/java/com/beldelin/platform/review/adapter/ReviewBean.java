/*
 * Serializable holder for one review or reply: its ids, author, text, like state, counts and
 * nested replies in chlidrenLs. The adapter splits ext on underscores into user type, level,
 * editor label and editor code, and shows at most the first two entries of chlidrenLs. Most fields
 * are public, so setters and direct field writes change the same state.
 */
package com.beldelin.platform.review.adapter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable, so every field type here, including the nested list and parentInfo, must be
 * serializable as well.
 */
public class ReviewBean implements Serializable {

    public String replyId;

    public String appId;

    public String userId;

    private String toUserId;

    public String parentId;

    public String itemId;

    public String itemName;

    public String userName;

    public String replyText;

    public int level;

    /**
     * A count kept apart from chlidrenLs, so it can exceed the number of loaded children; the
     * adapter shows it as the total.
     */
    public int childrenAmount;

    public int likeAmount;

    public String time;

    /**
     * The adapter changes this flag and likeAmount together after a successful like request.
     */
    public boolean userLike;

    public String isShow;

    public String imageUrl;

    /**
     * Nested replies; the adapter treats null the same as an empty list.
     */
    public ArrayList<ReviewBean> chlidrenLs;

    public boolean isTop = false;

    private boolean canReview = true;
    private boolean isHide = false;

    public void setHide(boolean isHide) {
        this.isHide = isHide;
    }

    public boolean isHide() {
        return isHide;
    }

    public void setCanReview(boolean canReview) {
        this.canReview = canReview;
    }

    public boolean isCanReview() {
        return canReview;
    }

    /**
     * 是否是含有描述的头.
     */
    public boolean headTag = false;

    public void setHeadTag(boolean headTag) {
        this.headTag = headTag;
    }

    public boolean isHeadTag() {
        return headTag;
    }

    /**
     * Private, unlike most fields, so only its accessors reach it.
     */
    private ReviewBean parentInfo;

    public String ext;

    public String ext1;

    public String ext2;

    public String getExt1() {
        return ext1;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public String getExt2() {
        return ext2;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setTop(boolean isTop) {
        this.isTop = isTop;
    }

    public boolean isTop() {
        return isTop;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public ReviewBean getParentInfo() {
        return parentInfo;
    }

    public void setParentInfo(ReviewBean parentInfo) {
        this.parentInfo = parentInfo;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getIsShow() {
        return isShow;
    }

    public void setIsShow(String isShow) {
        this.isShow = isShow;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setUserLike(boolean userLike) {
        this.userLike = userLike;
    }

    public boolean isUserLike() {
        return userLike;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String objId) {
        this.itemId = objId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setReplyId(String reviewId) {
        this.replyId = reviewId;
    }

    public String getReplyId() {
        return replyId;
    }

    public void setChildrenAmount(int reviewCount) {
        this.childrenAmount = reviewCount;
    }

    public int getChildrenAmount() {
        return childrenAmount;
    }

    public void setChlidrenLs(ArrayList<ReviewBean> ls) {
        this.chlidrenLs = ls;
    }

    public ArrayList<ReviewBean> getChlidrenLs() {
        return chlidrenLs;
    }

    public void setImageUrl(String imgUrl) {
        this.imageUrl = imgUrl;
    }

    public int getLikeAmount() {
        return likeAmount;
    }

    public void setLikeAmount(int support) {
        this.likeAmount = support;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setReplyText(String title) {
        this.replyText = title;
    }

    public String getReplyText() {
        return replyText;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Matches on replyId alone and calls equals on this bean's id, so that id must be non-null. It
     * does not override Object.equals, so lists and sets still compare beans by identity.
     */
    public boolean equal(ReviewBean bean) {
        if (getReplyId().equals(bean.getReplyId())) {
            return true;
        }
        return false;
    }
}

/*
 * Supplies every user-facing string of the review screens through one overridable accessor per
 * text, so screens call methods like lang.myReviews() instead of holding literals. The base class
 * returns Chinese text, and the nested LangEn subclass overrides each accessor with English text.
 * getInstance picks the variant from a language code and stores it in a shared static field.
 * MyReviewsActivity passes UserInfo.language to it once in onCreate and keeps the returned object
 * for all its labels, dialogs and toasts.
 */
package com.beldelin.platform.review;

public class LanguageConf {
	
	/**
	 * Builds a fresh object on every call and overwrites the static instance, so earlier callers
	 * keep the object they were given. "en" yields the English strings; "tw", any other code and
	 * null yield the base-class texts.
	 */
	public static LanguageConf getInstance(String language) {
		if ("en".equals(language)) {
			instance = new LangEn();
		} else {
			instance = new LanguageConf();
		}
		return instance;
	}
	
	/**
	 * Last object handed out by getInstance; it is written only there and read back only as its
	 * return value.
	 */
	private static LanguageConf instance;

    /**
     * Each accessor here has an override in LangEn, and a new string needs both: an accessor added
     * only here makes the English variant fall back to this base text.
     */
    public String DetailPageTitle() {
        return "会话详情";
    }

    public String addReview() {
        return "发送";
    }

    public String addReviewFailed() {
        return "发布评论失败";
    }

    public String addReviewSuccess() {
        return "发布评论成功";
    }

    public String cancelBtn() {
        return "取消";
    }

    public String checkDetail() {
        return "查看详情";
    }

    /**
     * Shown by MyReviewsActivity when a reply's parent info is missing, so its detail page cannot
     * be opened.
     */
    public String checkDetailErr() {
        return "讨论帖已被删除！";
    }

    public String contentCut() {
        return "收起";
    }

    public String contentDetail() {
        return "全文";
    }

    public String defaultEidtHint() {
        return "吐槽什么尽管来！";
    }

    public String deleteBtn() {
        return "删除";
    }

    public String deleteDialogContent() {
        return "确定要删除？";
    }

    public String deleteFailed() {
        return "删除失败";
    }

    public String deleteSuccess() {
        return "删除成功";
    }

    public String myReviews() {
        return "我的消息";
    }

    /**
     * Shown when the list scrolls to its end and the next page number is beyond the known total
     * page count.
     */
    public String noMoreReviews() {
        return "已是最后一条";
    }

    public String noticeNoChoiceReason() {
        return "请选择举报理由！";
    }

    public String noticeNoDetailReason() {
        return "请填写详细理由";
    }

    public String okBtn() {
        return "确定";
    }

    public String recieveReviews() {
        return "回复我的";
    }

    public String refreshMsg() {
        return "内容已刷新";
    }

    public String replyBtn() {
        return "回复";
    }

    public String reportEditHint() {
        return "请详细描述举报理由";
    }

    public String reportFailed() {
        return "举报失败！";
    }

    public String reportMsgTitle() {
        return "举报内容";
    }

    /**
     * reportRbtn1 to reportRbtn4 are the four fixed report reasons, and their order must match in
     * both variants.
     */
    public String reportRbtn1() {
        return "垃圾营销";
    }

    public String reportRbtn2() {
        return "淫秽信息";
    }

    public String reportRbtn3() {
        return "不实信息";
    }

    public String reportRbtn4() {
        return "敏感信息";
    }

    public String reportReason() {
        return "举报理由";
    }

    public String reportSuccess() {
        return "举报成功！";
    }

    public String reportTitle() {
        return "举报";
    }

    /**
     * Both variants keep the leading space and the trailing '>' of this text.
     */
    public String reviewsNum() {
        return " 条评论回复>";
    }

    public String sentReviews() {
        return "我发出的";
    }

    public String titileNew() {
        return "最新评论";
    }

    public String tititeHot() {
        return "最热评论";
    }
    
    /**
     * English variant returned by getInstance. It is static, so it holds no link to an enclosing
     * object, and it is package-private, so it is created only from this package.
     */
    static class LangEn extends LanguageConf {


    	@Override
        public String DetailPageTitle() {
            return "More";
        }

    	@Override
        public String addReview() {
            return "Send";
        }

    	@Override
        public String addReviewFailed() {
            return "Failed update";
        }

    	@Override
        public String addReviewSuccess() {
            return "Your review is up.";
        }

    	@Override
        public String cancelBtn() {
            return "Cancel";
        }

    	@Override
        public String checkDetail() {
            return "View details";
        }

    	@Override
        public String checkDetailErr() {
            return "The discussion thread has been deleted.";
        }

    	@Override
        public String contentCut() {
            return "close";
        }

    	@Override
        public String contentDetail() {
            return "more";
        }

    	@Override
        public String defaultEidtHint() {
            return "Enter your review";
        }

    	@Override
        public String deleteBtn() {
            return "Delete";
        }

    	/**
    	 * Used as the message of the delete confirmation dialog, whose buttons come from cancelBtn
    	 * and okBtn.
    	 */
    	@Override
        public String deleteDialogContent() {
            return "Delete review";
        }

    	@Override
        public String deleteFailed() {
            return "Failed to delete";
        }

    	@Override
        public String deleteSuccess() {
            return "Your review has been deleted.";
        }

    	@Override
        public String myReviews() {
            return "My Comments";
        }

    	@Override
        public String noMoreReviews() {
            return "The last review";
        }

    	@Override
        public String noticeNoChoiceReason() {
            return "Please choose the reason for reporting.";
        }

    	@Override
        public String noticeNoDetailReason() {
            return "Please fill in detailed reasons.";
        }

    	@Override
        public String okBtn() {
            return "Confirm";
        }

    	@Override
        public String recieveReviews() {
            return "Replies To Me";
        }

    	@Override
        public String refreshMsg() {
            return "refresh";
        }

    	@Override
        public String replyBtn() {
            return "Reply";
        }

    	@Override
        public String reportEditHint() {
            return "Please describe the detailed reason for the report.";
        }

    	@Override
        public String reportFailed() {
            return "Report failed.";
        }

    	@Override
        public String reportMsgTitle() {
            return "Report Content";
        }

    	@Override
        public String reportRbtn1() {
            return "Spam Ads";
        }

    	@Override
        public String reportRbtn2() {
            return "Obscene Info";
        }

    	@Override
        public String reportRbtn3() {
            return "Misleading Info";
        }

    	@Override
        public String reportRbtn4() {
            return "Sensitive Info";
        }

    	@Override
        public String reportReason() {
            return "Report Reason";
        }

    	@Override
        public String reportSuccess() {
            return "Report success！";
        }

    	@Override
        public String reportTitle() {
            return "Report";
        }

    	@Override
        public String reviewsNum() {
            return " Reviews>";
        }

    	@Override
        public String sentReviews() {
            return "Sent out";
        }

    	@Override
        public String titileNew() {
            return " New reviews";
        }

    	@Override
        public String tititeHot() {
            return "Top reviews";
        }

    }
}

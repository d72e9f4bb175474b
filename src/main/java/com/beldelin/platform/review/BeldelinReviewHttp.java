/*
 * Acts as a client for a remote review service. Each public method fills a form map, posts it with
 * HttpUtils.submitPostData, reads retcode and retmsg from the JSON reply, and passes the outcome
 * to one of the callback interfaces. A single instance lives in a static field. init has to
 * succeed first, because it stores the session token that the posting, liking, deleting, message
 * and list calls send back. Most calls run on a fresh thread, while getReviewsList and
 * myReviewsList block their caller. decodeReviews, decodeMyReviews and getBeanFromJO turn reply
 * arrays into ReviewBean trees, recursing into child replies.
 */
package com.beldelin.platform.review;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.beldelin.platform.review.adapter.ReviewBean;
import com.beldelin.platform.review.utils.HttpUtils;
import com.beldelin.platform.review.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeldelinReviewHttp {

    /**
     * This is an instance field, so UserInfo.language is read once, when the instance is built. A
     * later language change only reaches requests after getInstance builds a new instance. Every
     * method appends its own act value, and sometimes extra query parameters, to this prefix.
     */
    private final String reviewUrl = System.getProperty("beldelin.review.url", "https://reviews.example/") + "?deviceType=android" +
            "&&lang=" + UserInfo.language +
            "&v=" + VersionCofig._VERSION + "&" ;

    /**
     * The type of result depends on the call. It is the retmsg string for most calls, the
     * insert_id string from addReview, and a boxed Integer total from getReviewAmount on success.
     */
    public interface ReviewCallback{
        void onComplete(int retcode, Object result);
    }

    public interface GetMyReviewsCallback{
        void onComplete(int retcode, ArrayList<ReviewBean> ls);
    }


    /**
     * itemId reports which item the count belongs to, so a late reply can be matched to the item
     * it was asked for.
     */
    public interface ReviewAmountCallback{
        void onComplete(int retcode, String itemId, Object result);
    }

    /**
     * ls holds the page of reviews with any pinned entries removed, and topLs holds the pinned
     * entries marked as top; both are null on failure.
     */
    public interface GetReviewCallback{
        void onComplete(int retcode, ArrayList<ReviewBean> ls, ArrayList<ReviewBean> topLs);
    }

    /**
     * The token is static, so it survives getInstance replacing the instance. It stays empty until
     * an init reply supplies its data field.
     */
    private static String token = "";
    private static final String TAG = "BeldelinReview";
    String app_id = "";
    String app_key = "";
    String packageName = "";
    String udid = "";
    String pid = "";
    Context mContext;
    private static BeldelinReviewHttp instance ;

    /**
     * While the token is empty, every call builds a fresh instance, which re-reads metadata,
     * device id and language. Once init has stored a token, the same instance is returned, and the
     * Context passed on later calls is ignored.
     */
    public static BeldelinReviewHttp getInstance(Context context){
        if(instance == null || TextUtils.isEmpty(token)){
            instance = new BeldelinReviewHttp(context);
        }
        return instance;
    }

    /**
     * The app id and key come from the manifest metadata keys read through Utils.getMetadata, and
     * the udid from Utils.getDeviceUuid. All three are then sent with later requests.
     */
    private BeldelinReviewHttp(Context context){
        mContext = context;
        app_id = Utils.getMetadata(mContext, "Beldelin.review.appid");
        app_key = Utils.getMetadata(mContext, "Beldelin.review.appkey");
        packageName = context.getPackageName();
        udid = Utils.getDeviceUuid(mContext);
    }

    /**
     * bundle must not be null, because containsKey is called on it directly. A missing ext, ext1
     * or ext2 key is sent as an empty string. The UserInfo fields are read at call time, so they
     * must be set before init is called.
     */
    public void init(Bundle bundle, final ReviewCallback listener){

        final String url = reviewUrl + "act=review.init" ;

        final Map<String, String> params = new HashMap<String, String>();
        params.put("uid", UserInfo.userId);
        params.put("uname", UserInfo.userName);
        params.put("icon_url", UserInfo.iconUrl);
        params.put("pid", pid);
        params.put("package",packageName);
        params.put("udid", udid);
        params.put("app_id", app_id);
        params.put("app_key", app_key);
        String ext = "";
        if(bundle.containsKey(BeldelinReview.EXT)){
            ext = bundle.getString(BeldelinReview.EXT);
        }
        System.out.println("beldelinReview::init ext："+ext);
        params.put("ext",ext);
        String ext1 = "";
        if(bundle.containsKey(BeldelinReview.EXT1)){
            ext1 = bundle.getString(BeldelinReview.EXT1);
        }
        params.put("ext1",ext1);

        String ext2 = "";
        if(bundle.containsKey(BeldelinReview.EXT2)){
            ext2 = bundle.getString(BeldelinReview.EXT2);
        }
        params.put("ext2",ext2);

        params.put("version", "1");

        // The request runs off the calling thread, and the listener is invoked from this worker
        // thread, so UI work in the callback has to be posted back by the caller.
        Thread t = new Thread(){
            @Override
            public void run() {
                try{
                    String result = HttpUtils.submitPostData(url, params, "utf-8");
                    JSONObject jsonObject = new JSONObject(result);
                    int retcode = jsonObject.getInt("retcode");
                    String retmsg = jsonObject.getString("retmsg");
                    // the response carries the session token, so only the status is logged
                    Utils.logd(TAG, "init retcode:" + retcode + " retmsg:" + retmsg);
                    // The token is overwritten with data whatever the retcode is. If the reply has
                    // no data field, getString throws, the old token is kept, and the listener
                    // gets -1 instead.
                    token = jsonObject.getString("data");
                    listener.onComplete(retcode, retmsg);
                }catch (Exception e){
                    // Any exception, including malformed JSON or a missing key, is reported here
                    // with the same -1 and network err message.
                    listener.onComplete(-1, "network err");
                    Utils.logd(TAG, e.getMessage() );
                }
            }
        };
        t.start();
    }

    /**
     * 添加评论/添加回复
     * @param replyText 评论/回复内容
     * @param parentId 被回复的id
     * @param itemId 物品id
     * @param listener 成功时返回 insert_id
     */
    public void addReview(final String replyText,final String parentId, final String itemId, final ReviewCallback listener){
        // udid and app_id travel both in the query string and in the form body.
        final String url = reviewUrl + "act=review.add" + "&udid=" + udid + "&app_id=" + app_id;

        final Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("reply_text", replyText);
        params.put("item_id", itemId);
        params.put("reply_id",parentId);
        params.put("udid", udid);
        params.put("app_id",app_id);
        params.put("version","1");
        Thread t = new Thread(){
            @Override
            public void run() {
                try{
                    String result = HttpUtils.submitPostData(url, params, "utf-8");
                    JSONObject jsonObject = new JSONObject(result);
                    int retcode = jsonObject.getInt("retcode");
                    String retmsg = jsonObject.getString("retmsg");
                    // On success the listener receives the new reply's insert_id in place of the
                    // message. A reply with no data object makes getJSONObject throw, and the
                    // listener then gets -1.
                    retmsg = jsonObject.getJSONObject("data").getString("insert_id");
                    Utils.logd(TAG, result );
                    listener.onComplete(retcode, retmsg);
                }catch (Exception e){
                    listener.onComplete(-1, "network err");
                    Utils.logd(TAG, e.getMessage() );
                }
            }
        };
        t.start();
    }

    /**
     * 获取物品的评论数量
     * @param itemId 物品id
     * @param listener 成功时返回评论总数
     */
    public void getReviewAmount(final String itemId,final ReviewCallback listener){
        // No token is sent, so the count can be fetched before init has run.
        final String url = reviewUrl + "act=review.getlistcount" + "&app_id=" + app_id;

        final Map<String, String> params = new HashMap<String, String>();
        params.put("item_id", itemId);
        params.put("version","1");
        Thread t = new Thread(){
            @Override
            public void run() {
                try{
                    String result = HttpUtils.submitPostData(url, params, "utf-8");
                    JSONObject jsonObject = new JSONObject(result);
                    int retcode = jsonObject.getInt("retcode");
                    String retmsg = jsonObject.getString("retmsg");
                    // The total is read before retcode is checked. A reply without data.total
                    // therefore ends in the catch with -1, even when the server reported a
                    // specific error.
                    int total = jsonObject.getJSONObject("data").getInt("total");
                    if(retcode==0){
                        listener.onComplete(retcode, total);
                    }else{
                        listener.onComplete(retcode, retmsg);
                    }
                }catch (Exception e){
                    listener.onComplete(-1,  "network err");
                    Utils.logd(TAG, e.getMessage() );
                }
            }
        };
        t.start();
    }

    /**
     * The item_id is taken from UserInfo.itemId when the call is made, not passed in by the
     * caller.
     */
    public void deleteReview(final String replyId, final ReviewCallback reviewCallback){
        final String url = reviewUrl + "act=review.delete" + "&app_id=" + app_id;

        final Map<String, String> params = new HashMap<String, String>();
        params.put("reply_id", replyId);
        params.put("token", token);
        params.put("udid",udid);
        params.put("version","1");
        params.put("item_id",UserInfo.itemId);
        Thread t = new Thread(){
            @Override
            public void run() {
                try{
                    String result = HttpUtils.submitPostData(url, params, "utf-8");
                    System.out.println("BeldelinReviewdelete :"+result);
                    JSONObject jsonObject = new JSONObject(result);
                    int retcode = jsonObject.getInt("retcode");
                    String retmsg = jsonObject.getString("retmsg");
                    reviewCallback.onComplete(retcode,retmsg);
                    Utils.logd(TAG, "delete  retcode:"+retcode +" retmsg:"+retmsg);
                }catch (Exception e){
                    // Failures here report the message error rather than network err, so callers
                    // comparing strings must allow for both.
                    reviewCallback.onComplete(-1, "error");
                    Utils.logd(TAG, e.getMessage() );
                }
            }
        };
        t.start();
    }

    /**
     * 获取评论列表（含置顶评论）
     * @param itemId 物品id
     * @param sortType 排序方式
     * @param parentId 父评论id
     * @param page 页码
     * @param pageSize 每页数量
     * @param getReviewCallback 返回去掉置顶项的列表和置顶列表
     */
    public void getReviewsList(String itemId, String sortType, String parentId, String page, String pageSize, GetReviewCallback getReviewCallback){
        final String url = reviewUrl + "act=review.getlist"  + "&app_id=" + app_id;

        final Map<String, String> params = new HashMap<String, String>();
        params.put("item_id", itemId);
        params.put("page", page);
        params.put("pagesize", pageSize);
        params.put("sorttype", sortType);
        params.put("parent_id",parentId);
        params.put("child_pagesize","2");
        params.put("token",token);
        params.put("udid",udid);
        params.put("version","1");
        // The post runs on the calling thread, so this method must not be called on the Android
        // main thread, which rejects network access with NetworkOnMainThreadException.
        try{
            String result = HttpUtils.submitPostData(url, params, "utf-8");
            System.out.println("dfp:"+result);
            JSONObject jsonObject = new JSONObject(result);
            int retcode = jsonObject.getInt("retcode");
            String retmsg = jsonObject.getString("retmsg");
            if(retcode==0){
                JSONArray list = jsonObject.getJSONObject("data").getJSONArray("list");
                ArrayList<ReviewBean> reviewList = decodeReviews(list);
                ArrayList<ReviewBean> toplist = new ArrayList<>();
                // The top list is decoded only when data.toplist exists and is a JSON array.
                // Otherwise it stays empty, and addItemsToLs returns the page unchanged.
                if(jsonObject.getJSONObject("data").has("toplist") && jsonObject.getJSONObject("data").get("toplist") instanceof  JSONArray){
                    toplist = decodeReviews(jsonObject.getJSONObject("data").getJSONArray("toplist"));
                    for(int i=0;i<toplist.size();i++){
                        ReviewBean reviewBean = toplist.get(i);
                        reviewBean.setTop(true);
                    }
                }
                System.out.println("dfp::review size:"+reviewList.size());
                // For example, if list decodes to A, B, C and toplist to B, the callback receives
                // A, C as the first list and B, flagged as top, as the second.
                getReviewCallback.onComplete(retcode,addItemsToLs(toplist,reviewList),toplist);
            }else{
                getReviewCallback.onComplete(retcode, null,null);
            }
        }catch (Exception e){
            getReviewCallback.onComplete(-1, null,null);
            Utils.logd(TAG, e.getMessage() );
        }
    }

    /**
     * Keeps each review for which ReviewBean.equal is false against every top entry, preserving
     * page order. With m top entries and n reviews, this costs n times m comparisons. An empty
     * topList returns the same list object, not a copy.
     */
    private ArrayList<ReviewBean> addItemsToLs(ArrayList<ReviewBean> topList, ArrayList<ReviewBean> reviewList) {
        if(topList.size()==0){
            System.out.println("beldelin:去掉重复");
            return reviewList;
        }else{
            ArrayList<ReviewBean> returnList = new ArrayList<>();
            for(int j=0;j<reviewList.size();j++){
                ReviewBean reviewBean = reviewList.get(j);
                boolean notTop = true;
                for (int i = 0; i < topList.size(); i++) {
                    ReviewBean topReviewBean  = topList.get(i);
                    if(reviewBean.equal(topReviewBean)){
                        notTop = false;
                    }
                }
                if(notTop){
                    returnList.add(reviewBean);
                }
            }
            return returnList;
        }
    }

    /**
     * 点赞/取消点赞
     * @param replyId 评论/回复id
     * @param islike 点赞状态
     * @param listener 返回 retcode 和 retmsg
     */
    public void setLike(final String replyId, final int islike, final ReviewCallback listener){
        final String url = reviewUrl + "act=review.setlike" + "&udid=" + udid + "&app_id=" + app_id;

        final Map<String, String> params = new HashMap<String, String>();
        params.put("reply_id",replyId);
        params.put("token",token);
        // islike is sent as its decimal string, so 1 becomes "1".
        params.put("islike",String.valueOf(islike));
        params.put("udid",udid);
        params.put("version","1");
        Thread t = new Thread(){
            @Override
            public void run() {
                try{
                    String result = HttpUtils.submitPostData(url, params, "utf-8");
                    Utils.logd(TAG, result );
                    JSONObject jsonObject = new JSONObject(result);
                    int retcode = jsonObject.getInt("retcode");
                    String retmsg = jsonObject.getString("retmsg");
                    listener.onComplete(retcode, retmsg);
                }catch (Exception e){
                    listener.onComplete(-1, "network err");
                    Utils.logd(TAG, e.getMessage() );
                }
            }
        };
        t.start();
    }

    /**
     * 获取新消息数量
     */
    public void getNewMessageAmount(final ReviewAmountCallback listener){
        // The item id is captured before the thread starts. That way the failure callback reports
        // the id the request was actually made for, even if UserInfo.itemId changes meanwhile.
        final String currentItemId = UserInfo.itemId;
        final String url = reviewUrl + "act=review.newmessagecount" + "&udid=" + udid + "&app_id=" + app_id;

        final Map<String, String> params = new HashMap<String, String>();
        params.put("token",token);
        params.put("udid",udid);
        params.put("item_id",currentItemId);
        params.put("app_id",app_id);
        params.put("version","1");
        Thread t = new Thread(){
            @Override
            public void run() {
                try{
                    String result = HttpUtils.submitPostData(url, params, "utf-8");
                    Utils.logd(TAG, result );
                    JSONObject jsonObject = new JSONObject(result);
                    int retcode = jsonObject.getInt("retcode");
                    String retmsg = jsonObject.getString("retmsg");
                    // Both data fields are read before retcode is checked, so a reply missing
                    // either of them reaches the catch and reports the captured id with -1.
                    int amount = jsonObject.getJSONObject("data").getInt("total");
                    String item_id = jsonObject.getJSONObject("data").getString("item_id");
                    if(retcode==0){
                        // On success the amount is passed as a boxed Integer, together with the
                        // item id the server returned.
                        listener.onComplete(retcode,item_id, amount);
                    }else{
                        listener.onComplete(retcode, item_id, retmsg);
                    }
                }catch (Exception e){
                    listener.onComplete(-1,currentItemId, "network err");
                    Utils.logd(TAG, e.getMessage() );
                }
            }
        };
        t.start();
    }

    /**
     * 查看消息
     */
    public void readmessage(final ReviewCallback listener){
        final String url = reviewUrl + "act=review.readmessage" + "&udid=" + udid + "&app_id=" + app_id;

        final Map<String, String> params = new HashMap<String, String>();
        params.put("token",token);
        params.put("udid",udid);
        // The literal value all is sent as reply_id instead of a single reply's id.
        params.put("reply_id","all");
        params.put("item_id",UserInfo.itemId);
        params.put("app_id",app_id);
        params.put("version","1");
        Thread t = new Thread(){
            @Override
            public void run() {
                try{
                    String result = HttpUtils.submitPostData(url, params, "utf-8");
                    Utils.logd(TAG, result );
                    JSONObject jsonObject = new JSONObject(result);
                    int retcode = jsonObject.getInt("retcode");
                    String retmsg = jsonObject.getString("retmsg");
                    listener.onComplete(retcode, retmsg);
                }catch (Exception e){
                    listener.onComplete(-1, "network err");
                    Utils.logd(TAG, e.getMessage() );
                }
            }
        };
        t.start();
    }//end readmessage

    /**
     * The arguments are copied into the map before the thread starts, so the worker only reads the
     * map and the final url.
     */
    public void reportReview(String replyId,String reportType,String info, ReviewCallback listener){
        final String url = reviewUrl + "act=review.sendreport" + "&udid=" + udid + "&app_id=" + app_id;

        final Map<String, String> params = new HashMap<String, String>();
        params.put("token",token);
        params.put("udid",udid);
        params.put("reply_id",replyId);
        params.put("item_id",UserInfo.itemId);
        params.put("app_id",app_id);
        params.put("info",info);
        params.put("report_type",reportType);
        params.put("version","1");
        Thread t = new Thread(){
            @Override
            public void run() {
                try{
                    String result = HttpUtils.submitPostData(url, params, "utf-8");
                    Utils.logd(TAG, result );
                    JSONObject jsonObject = new JSONObject(result);
                    int retcode = jsonObject.getInt("retcode");
                    String retmsg = jsonObject.getString("retmsg");
                    listener.onComplete(retcode, retmsg);
                }catch (Exception e){
                    listener.onComplete(-1, "network err");
                    Utils.logd(TAG, e.getMessage() );
                }
            }
        };
        t.start();
    }

    /**
     * 我收到的/我发送的/的列表
     * @param page 页码
     * @param pageSize 每页数量
     * @param isReply isReply=0 时为我发送的 其他为收到的
     * @param getMyReviewCallback 返回解析后的列表
     */
    public void myReviewsList(String pageSize,String page,String isReply, GetMyReviewsCallback getMyReviewCallback){
        // Like getReviewsList, this posts on the calling thread, so it must be called off the main
        // thread.
        final String url = reviewUrl + "act=review.message"  + "&app_id=" + app_id + "&udid=" + udid;

        final Map<String, String> params = new HashMap<String, String>();
        params.put("page", page);
        params.put("pagesize", pageSize);
        params.put("token",token);
        params.put("isreply",isReply);
        params.put("app_id",app_id);
        params.put("udid",udid);
        // child_pagesize caps how many replies each entry embeds, so a bean's child list can be
        // shorter than its childrenAmount.
        params.put("child_pagesize","2");//每条输出2条回复
        params.put("item_id",UserInfo.itemId);
        params.put("version","1");
        try{
            String result = HttpUtils.submitPostData(url, params, "utf-8");
            System.out.println("dfp:"+"Url:" + url);
            System.out.println("dfp:"+"response:"+result);
            JSONObject jsonObject = new JSONObject(result);
            int retcode = jsonObject.getInt("retcode");
            String retmsg = jsonObject.getString("retmsg");
            System.out.println("dfp::retcode:"+retcode);
            if(retcode==0){
                JSONArray list = jsonObject.getJSONObject("data").getJSONArray("list");
                // The callback runs before the UserInfo page fields are updated, so code inside it
                // that reads those fields still sees the previous page numbers.
                getMyReviewCallback.onComplete(retcode, decodeMyReviews(list));
                // Only the exact string 0 updates the sent-page fields. Any other value, including
                // null, updates the received-page fields.
                if ("0".equals(isReply)){
                    UserInfo.sentCurPage = jsonObject.getJSONObject("data").getInt("curpage");
                    UserInfo.sentTotalPage = jsonObject.getJSONObject("data").getInt("pagenum");
                }else{
                    UserInfo.receiveCurpage = jsonObject.getJSONObject("data").getInt("curpage");
                    UserInfo.receiveTotalPage = jsonObject.getJSONObject("data").getInt("pagenum");
                }
            }else{
                getMyReviewCallback.onComplete(retcode, null);
            }
        }catch (Exception e){
            System.out.println("dfp::"+e.getMessage());
            Utils.logd(TAG, e.getMessage() );
            getMyReviewCallback.onComplete(-1, null);
        }
    }

    /**
     * 解析评论数据
     * @param list 数据列表
     */
    public ArrayList<ReviewBean> decodeReviews( JSONArray list) {
        // A thrown exception ends the loop, and the entries decoded so far are returned. The entry
        // being decoded when it failed is dropped, along with every entry after it.
        ArrayList<ReviewBean> reviewLs = new ArrayList<>();
        try {
            for (int j = 0; j < list.length(); j++) {
                JSONObject jsonObject = list.getJSONObject(j);
                ReviewBean reviewBean = new ReviewBean();
                reviewBean.setImageUrl(jsonObject.getString("icon_url"));
                reviewBean.setReplyText(jsonObject.getString("reply_text"));
                reviewBean.setReplyId(jsonObject.getString("reply_id"));
                reviewBean.setUserName(jsonObject.getString("user_name"));
                reviewBean.setUserId(jsonObject.getString("user_id"));
                reviewBean.setItemId(jsonObject.getString("item_id"));
                reviewBean.setTime(jsonObject.getString("date_add"));
                reviewBean.setParentId(jsonObject.getString("parent_id"));
                reviewBean.setLikeAmount(jsonObject.getInt("like"));
                if(jsonObject.has("ext")){
                    reviewBean.setExt(jsonObject.getString("ext"));
                }
                if(jsonObject.has("ext1")){
                    reviewBean.setExt1(jsonObject.getString("ext1"));
                }
                if(jsonObject.has("ext2")){
                    reviewBean.setExt2(jsonObject.getString("ext2"));
                }
                // Only a user_like of exactly 1 counts as liked; any other integer leaves the flag
                // false.
                if (jsonObject.getInt("user_like") ==1) {
                    reviewBean.setUserLike(true);
                } else {
                    reviewBean.setUserLike(false);
                }

                int have_child = jsonObject.getInt("have_child");
                // hide is optional, and a missing key or any value other than 1 means not hidden.
                if(jsonObject.has("hide") && jsonObject.getInt("hide") == 1){
                    reviewBean.setHide(true);
                }else{
                    reviewBean.setHide(false);
                }
                // Children are decoded by the same method, so a child entry needs the same keys.
                // For example, with childs.total 5 and two entries in childs.list, childrenAmount
                // is 5 while the child list holds 2.
                if (have_child != 0) {
                    reviewBean.setChildrenAmount(jsonObject.getJSONObject("childs").getInt("total"));
                    reviewBean.setChlidrenLs(decodeReviews(jsonObject.getJSONObject("childs").getJSONArray("list")));
                }
                reviewLs.add(reviewBean);
            }
        }catch (Exception e){
            Utils.logd(TAG, e.getMessage() );
        }
        return reviewLs;
    }//end decodeReviews

    /**
     * Unlike decodeReviews, each entry needs the extra keys read by getBeanFromJO, such as level,
     * is_show, to_user_id and app_id. A failure inside a nested child list is caught by the
     * recursive call, so the outer entry is still added with a partial child list.
     */
    public ArrayList<ReviewBean> decodeMyReviews(JSONArray list) {
        ArrayList<ReviewBean> reviewLs = new ArrayList<>();
        try {
            for (int j = 0; j < list.length(); j++) {
                JSONObject jsonObject = list.getJSONObject(j);
                ReviewBean reviewBean = getBeanFromJO(jsonObject);

                if (jsonObject.has("parent_info")) {
                    // The parent entry is decoded as a single bean, without its own parent_info or
                    // children.
                    reviewBean.setParentInfo(getBeanFromJO(jsonObject.getJSONObject("parent_info")));
                }

                int have_child = jsonObject.getInt("have_child");
                if (have_child != 0) {
                    reviewBean.setChildrenAmount(jsonObject.getJSONObject("childs").getInt("total"));
                    reviewBean.setChlidrenLs(decodeMyReviews(jsonObject.getJSONObject("childs").getJSONArray("list")));
                    System.out.println("dfp："+"ls："+reviewBean.getChlidrenLs().size());
                }

                reviewLs.add(reviewBean);
            }
        }catch (Exception e){
            System.out.println(e.getMessage());
            Utils.logd(TAG, e.getMessage() );
        }
        return reviewLs;
    }//end decodeMyReviews

    /**
     * Throws on any missing required key, and that aborts the caller's loop. Only ext, ext1, ext2
     * and item_name are optional. is_show must be an integer and is stored as its string form.
     */
    private ReviewBean getBeanFromJO(JSONObject jsonObject) throws Exception {
        ReviewBean reviewBean = new ReviewBean();
        reviewBean.setImageUrl(jsonObject.getString("icon_url"));
        reviewBean.setReplyId(jsonObject.getString("reply_id"));
        reviewBean.setReplyText(jsonObject.getString("reply_text"));
        reviewBean.setLevel(jsonObject.getInt("level"));
        reviewBean.setUserName(jsonObject.getString("user_name"));
        reviewBean.setUserId(jsonObject.getString("user_id"));
        reviewBean.setIsShow(""+jsonObject.getInt("is_show"));
        reviewBean.setItemId(jsonObject.getString("item_id"));
        reviewBean.setTime(jsonObject.getString("date_add"));
        reviewBean.setParentId(jsonObject.getString("parent_id"));
        reviewBean.setToUserId(jsonObject.getString("to_user_id"));
        reviewBean.setLikeAmount(jsonObject.getInt("like"));
        reviewBean.setAppId(jsonObject.getString("app_id"));
        if(jsonObject.has("ext")){
            reviewBean.setExt(jsonObject.getString("ext"));
        }
        if(jsonObject.has("ext1")){
            reviewBean.setExt1(jsonObject.getString("ext1"));
        }
        if(jsonObject.has("ext2")){
            reviewBean.setExt2(jsonObject.getString("ext2"));
        }
        if(jsonObject.has("item_name")){
            reviewBean.setItemName(jsonObject.getString("item_name"));
        }

        if (jsonObject.getInt("user_like") ==1) {
            reviewBean.setUserLike(true);
        } else {
            reviewBean.setUserLike(false);
        }
        return reviewBean;
    }

    /**
     * Returns the shared static token, which is empty until an init reply has supplied one.
     */
    public  String getToken(){
        return token;
    }

}

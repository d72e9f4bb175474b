/*
 * Tests review threads, the player's own reviews and reports, plus the module's language setting.
 * A thread is opened from a row of the new tab through openThreadOf, and its rows are read by
 * reflection with items. Paging tests write more replies than one page holds, then check each page
 * is added once and that deletions leave the rows of earlier pages in place. Report tests reach
 * ReportActivity through the sheet on another player's review.
 */
package com.beldelin.platform.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.beldelin.platform.review.activity.MyReviewsActivity;
import com.beldelin.platform.review.activity.ReportActivity;
import com.beldelin.platform.review.activity.ReviewDetailActivity;
import com.beldelin.platform.review.activity.ReviewsActivity;
import com.beldelin.platform.review.adapter.ReviewBean;
import com.beldelin.platform.review.fragment.BaseFragment;
import com.beldelin.platform.review.widget.pulltorefresh.library.PullToRefreshBase;
import com.beldelin.platform.review.widget.pulltorefresh.library.PullToRefreshListView;
import com.beldelin.review.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class ReviewThreadTest extends ReviewTestBase {
    private final LanguageConf lang = LanguageConf.getInstance("en");

    /**
     * Reads mListItems by reflection, so the same helper serves any screen that has such a field.
     */
    private static List<ReviewBean> items(Object screen) {
        return ReflectionHelpers.getField(screen, "mListItems");
    }

    /**
     * Tapping children_ll on the review's row starts the thread; the wait needs at least one reply
     * beyond the root.
     */
    private ReviewDetailActivity openThreadOf(String item, String text) {
        BaseFragment news = tab(openList(item), 0);
        ReviewBean review = find(news.mListItems, text);
        View row = news.mAdapter.getView(news.mListItems.indexOf(review), null, news.mPullRefreshListView.getRefreshableView());
        row.findViewById(R.id.children_ll).performClick();
        ReviewDetailActivity thread = opened(ReviewDetailActivity.class);
        waitFor("replies", () -> items(thread).size() > 1);
        return thread;
    }

    private static void send(ReviewDetailActivity thread, String text) {
        ((EditText) thread.findViewById(R.id.edit_et)).setText(text);
        thread.findViewById(R.id.send_btn).performClick();
        waitFor("sent " + text, () -> items(thread).get(1).getReplyText().endsWith(text));
    }

    @Test
    public void threadShowsVisibleRepliesAndRepliesCarryTheTargetsName() throws Exception {
        ReviewDetailActivity thread = openThreadOf("story1", "I loved the ending.");
        List<ReviewBean> items = items(thread);
        // Index 0 is the thread's root by Mia; the hidden reply is not listed.
        assertEquals("Mia", items.get(0).getUserName());
        assertNotNull(find(items, "Agreed!"));
        assertNull(find(items, "Hidden reply."));

        send(thread, "Great thread");
        assertEquals("Great thread", items.get(1).getReplyText());
        ReviewBean bob = find(items, "Agreed!");
        // With Bob's reply as the target, the sent text becomes "@Bob: me too", and the server's
        // reply list under the root holds both new replies.
        thread.setReviewId(bob);
        send(thread, "me too");
        assertEquals("@Bob: me too", items.get(1).getReplyText());
        String replies = post("review.getlist", "item_id", "story1", "sorttype", "new", "parent_id",
                items.get(0).getReplyId(), "page", "1", "pagesize", "10").toString();
        assertTrue(replies.contains("@Bob: me too") && replies.contains("Great thread"));

        // On Bob's reply the sheet shows report and hides delete.
        thread.showDialog(bob);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.report_tv).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.delete_tv).getVisibility());

        // Ann's newest reply sits at index 1; deleting it removes it and leaves the thread open,
        // unlike deleting the root.
        ReviewBean mine = items.get(1);
        thread.showDialog(mine);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_tv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("reply deleted", () -> !items.contains(mine));
        assertFalse(thread.isFinishing());
    }

    @Test
    public void threadPagesLoadOnceAndKeepRepliesBeforeAnEmptyPage() throws Exception {
        // Ann's root with 25 replies from Mia.
        String root = add(signIn(UID, NAME), "paged18", "0", "Long thread");
        String mia = signIn("u200", "Mia");
        List<String> ids = new ArrayList<>();
        for (int i = 1; i <= 25; i++) {
            ids.add(add(mia, "paged18", root, "Reply " + i));
        }
        ReviewDetailActivity thread = openThreadOf("paged18", "Long thread");
        // 21 rows: the root and 20 replies, the first two pages.
        waitFor("two pages", () -> items(thread).size() == 21);
        PullToRefreshListView pull = ReflectionHelpers.getField(thread, "mPullRefreshListView");
        ListView listView = pull.getRefreshableView();
        // The scroll position is followed by two idle calls; after the third page only 26 rows
        // (root plus 25) may exist, still so after settle.
        pull.onScroll(listView, 10, 11, 22);
        pull.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        pull.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor("third page", () -> items(thread).size() == 26);
        settle();
        assertEquals(26, items(thread).size());

        // 15 replies fill two pages; the third, that the count still promises, comes back empty.
        for (String id : ids.subList(0, 10)) {
            post("review.delete", "token", mia, "reply_id", id);
        }
        // Runs the pull's refresh listener taken by reflection; with Reply 1 to 10 deleted, 15
        // replies plus the root make 16.
        ReflectionHelpers.<PullToRefreshBase.OnRefreshListener<ListView>>getField(pull, "mOnRefreshListener").onRefresh(pull);
        waitFor("refreshed", () -> items(thread).size() == 16);
    }

    @Test
    public void deletingTheRootClosesTheThread() throws Exception {
        // Ann owns the root; deleting item 0, the root, finishes the thread screen.
        String ann = signIn(UID, NAME);
        String root = add(ann, "root18", "0", "My thread");
        add(signIn("u200", "Mia"), "root18", root, "A reply");
        ReviewDetailActivity thread = openThreadOf("root18", "My thread");
        thread.showDialog(items(thread).get(0));
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_tv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("closed", thread::isFinishing);
    }

    @Test
    public void myReviewsOpenTheirThreadsAndAreDeletedAfterConfirming() throws Exception {
        // Ann's reviews: one root of her own, a reply under Mia's root, and a reply whose root Mia
        // deletes.
        String ann = signIn(UID, NAME);
        String mia = signIn("u200", "Mia");
        add(ann, "my19", "0", "My own");
        String miaRoot = add(mia, "my19", "0", "Mia's root");
        add(ann, "my19", miaRoot, "My reply");
        String goneRoot = add(mia, "my19", "0", "Soon gone");
        add(ann, "my19", goneRoot, "Orphan reply");
        post("review.delete", "token", mia, "reply_id", goneRoot);

        game.ShowMyReviewsPage("my19", NAME, UID, "");
        MyReviewsActivity my = opened(MyReviewsActivity.class);
        // Three rows for Ann, with the last one she added, the orphan reply, first.
        waitFor("my reviews", () -> my.mListItems.size() == 3);
        assertEquals("Orphan reply", my.mListItems.get(0).getReplyText());

        // The item click opens the sheet with report hidden; tapping delete_tv there asks for the
        // reply's thread, which fails with checkDetailErr, as the orphan's root is gone.
        my.mPullRefreshListView.getRefreshableView().performItemClick(null, 1, 0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, sheet.findViewById(R.id.report_tv).getVisibility());
        sheet.findViewById(R.id.delete_tv).performClick();
        waitFor("no thread", () -> lang.checkDetailErr().equals(ShadowToast.getTextOfLatestToast()));

        my.showDialog(find(my.mListItems, "My reply"));
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_tv).performClick();
        // In this sheet delete_tv opens the thread: the activity started by the my-reviews screen
        // carries Mia's root as review_data.
        Intent opened = shadowOf(my).getNextStartedActivity();
        assertEquals(miaRoot, ((ReviewBean) opened.getSerializableExtra("review_data")).getReplyId());

        ReviewBean own = find(my.mListItems, "My own");
        my.showDialog(own);
        // The detail_tv view leads to the confirm dialog; confirming deletes the review from the
        // screen and, per the server's message list, from the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.detail_tv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("deleted", () -> !my.mListItems.contains(own));
        assertFalse(post("review.message", "token", ann, "isreply", "0", "page", "1", "pagesize", "10", "item_id", "my19")
                .toString().contains("My own"));
    }

    @Test
    public void myReviewsLoadEachPageOnceAndReportAFailedFetch() throws Exception {
        // 15 own reviews: the first page holds 10.
        String ann = signIn(UID, NAME);
        for (int i = 1; i <= 15; i++) {
            add(ann, "paged19", "0", "Mine " + i);
        }
        game.ShowMyReviewsPage("paged19", NAME, UID, "");
        MyReviewsActivity my = opened(MyReviewsActivity.class);
        waitFor("first page", () -> my.mListItems.size() == 10);
        ListView listView = my.mPullRefreshListView.getRefreshableView();
        // 1 plus 10 visible reaches the total of 11; two idle calls, and after settle only 15 rows
        // exist, so the second page came once.
        my.mPullRefreshListView.onScroll(listView, 1, 10, 11);
        my.mPullRefreshListView.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        my.mPullRefreshListView.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor("second page", () -> my.mListItems.size() == 15);
        settle();
        assertEquals(15, my.mListItems.size());

        int[] code = {0};
        // This fetch fails, and the callback reports retcode -1; it has already run when the call
        // returns, as the assert follows at once.
        BeldelinReviewHttp.getInstance(my).myReviewsList("10", "next", "0", (retcode, list) -> code[0] = retcode);
        assertEquals(-1, code[0]);
    }

    /**
     * Reaches the report screen through the sheet on Mia's review, whose report item is shown.
     */
    private ReportActivity openReport() {
        BaseFragment news = tab(openList("story1"), 0);
        news.deleteReview(find(news.mListItems, "I loved the ending."));
        ShadowDialog.getLatestDialog().findViewById(R.id.report_tv).performClick();
        return opened(ReportActivity.class);
    }

    @Test
    public void reportNeedsADescriptionThenAReasonAndIsSent() {
        ReportActivity report = openReport();
        // No description gives noticeNoDetailReason; a description without a chosen reason gives
        // noticeNoChoiceReason, and the screen stays open.
        report.findViewById(R.id.report_btn).performClick();
        waitFor("description asked", () -> lang.noticeNoDetailReason().equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) report.findViewById(R.id.reportMsg_et)).setText("Spoilers");
        report.findViewById(R.id.report_btn).performClick();
        waitFor("reason asked", () -> lang.noticeNoChoiceReason().equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(report.isFinishing());

        ((RadioButton) report.findViewById(R.id.report_rb2)).setChecked(true);
        // With both given, the report is sent, the screen closes and the server records rb2's
        // label text as report_type and the description as info.
        report.findViewById(R.id.report_btn).performClick();
        waitFor("sent", report::isFinishing);
        assertEquals(lang.reportSuccess(), ShadowToast.getTextOfLatestToast());
        java.util.Map<String, String> sent = server.reports().get(server.reports().size() - 1);
        assertEquals(lang.reportRbtn2(), sent.get("report_type"));
        assertEquals("Spoilers", sent.get("info"));
    }

    @Test
    public void screensSpeakTheLanguageSetForTheModule() {
        // After setLang("tw") the report title equals the one from the no-argument LanguageConf;
        // setLang("fr") leaves the language at "tw".
        BeldelinReview reviews = BeldelinReview.getInstance(NAME, UID, "");
        reviews.setLang("tw");
        ReportActivity report = openReport();
        assertEquals(new LanguageConf().reportTitle(), ((TextView) report.findViewById(R.id.title_tv)).getText().toString());
        reviews.setLang("fr");
        assertEquals("tw", UserInfo.language);

        reviews.setLang("en");
        // Back on "en", a list screen built directly shows the English new-tab title, which
        // differs from the no-argument LanguageConf one.
        ReviewsActivity list = Robolectric.buildActivity(ReviewsActivity.class).setup().get();
        assertEquals(lang.titileNew(), ((TextView) ((android.view.ViewGroup) list.findViewById(R.id.bar)).getChildAt(0)).getText().toString());
        assertTrue(!lang.titileNew().equals(new LanguageConf().titileNew()));
    }
}

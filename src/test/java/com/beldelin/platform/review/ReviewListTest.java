/*
 * Tests the review list screens as the game drives them, against a review server that other
 * players' posts seed through the ReviewTestBase helpers. Each test opens a list with openList,
 * waits through tab for that tab's first load, then clicks views, answers dialogs or feeds scroll
 * and touch events. It checks the results in the bean list, toasts, messages sent to the game and
 * the server's own answers. Each test that writes reviews uses its own item id, so its counts are
 * not mixed with other tests' posts.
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
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.beldelin.platform.review.activity.MyReviewsActivity;
import com.beldelin.platform.review.activity.ReportActivity;
import com.beldelin.platform.review.activity.ReviewDetailActivity;
import com.beldelin.platform.review.activity.ReviewsActivity;
import com.beldelin.platform.review.adapter.ReviewBean;
import com.beldelin.platform.review.fragment.BaseFragment;
import com.beldelin.platform.review.widget.pulltorefresh.library.PullToRefreshListView;
import com.beldelin.review.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ReviewListTest extends ReviewTestBase {
    /**
     * English strings to compare toasts and titles with; closeReviewScreens sets the module back
     * to "en" after every test.
     */
    private final LanguageConf lang = LanguageConf.getInstance("en");

    @Test
    public void dataCallsReportAmountsAndMarkMessagesRead() throws Exception {
        // Ann's top-level review (parent "0") gets one reply from Mia, whose parent is Ann's
        // review id, so Ann has one review and one unread message on data16.
        String ann = signIn(UID, NAME);
        String root = add(ann, "data16", "0", "My review");
        add(signIn("u200", "Mia"), "data16", root, "Nice!");

        // Same user info that openList sets; the review sent in a later test carries the ext
        // string "vip_12_Ann_3", made from these values.
        game.SetReviewUserInfo(1, 12, NAME, 3);
        game.GetReviewsAmount("data16", NAME, UID, "");
        // Answers come back as messages to the game, looked up by name, with the amount as a
        // string.
        assertEquals("1", lastUnity("Review2").getString("amount"));
        game.GetNewMessageAmount("data16", NAME, UID, "");
        JSONObject fresh = lastUnity("ReviewNewAmount");
        assertEquals("1", fresh.getString("amount"));
        assertEquals("data16", fresh.getString("itemId"));

        // ReadMessages works in the background, so the test polls the server's own count for Ann's
        // token until it reaches 0 before asking the game again; otherwise the second count could
        // race the read. Checked exceptions are wrapped because the condition lambda can't throw
        // them.
        game.ReadMessages("data16", NAME, UID, "");
        waitFor("messages read", () -> {
            try {
                return post("review.newmessagecount", "token", ann, "item_id", "data16").getJSONObject("data").getInt("total") == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        game.GetNewMessageAmount("data16", NAME, UID, "");
        // Waits for a second ReviewNewAmount message, not just the latest, because the first one
        // (amount 1) stays the latest until the new answer lands.
        waitFor("second count", () -> unity("ReviewNewAmount").size() == 2);
        assertEquals("0", lastUnity("ReviewNewAmount").getString("amount"));
    }

    @Test
    public void listShowsTheHeaderPinnedReviewsAndVisibleReviewsOnly() throws Exception {
        // The header image comes from the test server; ad flag 1 makes adView visible, and flag 0
        // hides it in the last test.
        game.SetCommentTopImageUrl(server.baseUrl() + "images/header.png");
        game.SetCommentAdVisible(1);
        ReviewsActivity list = openList("story1");
        assertEquals(View.VISIBLE, list.findViewById(R.id.adView).getVisibility());
        // The tab bar's second child is selected, so the list opens on the hot tab (index 1).
        assertTrue(((android.view.ViewGroup) list.findViewById(R.id.bar)).getChildAt(1).isSelected());

        BaseFragment hot = tab(list, 1);
        // The hot tab starts with a head-tag row, then the pinned Editor review; the moderated
        // review is not in the list at all.
        assertTrue(hot.mListItems.get(0).isHeadTag());
        assertEquals("Editor", hot.mListItems.get(1).getUserName());
        assertTrue(hot.mListItems.get(1).isTop());
        assertNotNull(find(hot.mListItems, "I loved the ending."));
        assertNull(find(hot.mListItems, "Hidden by the moderators."));
        // The picture loads in the background; the row tagged "headpic" counts only once its
        // background is a bitmap.
        waitFor("header picture", () -> {
            View header = hot.mPullRefreshListView.findViewWithTag("headpic");
            return header != null && header.getBackground() instanceof BitmapDrawable;
        });
    }

    @Test
    public void sendingAReviewPutsItAfterThePinnedOnesAndAReplyOpensTheThread() throws Exception {
        ReviewsActivity list = openList("story1");
        BaseFragment news = tab(list, 0);
        // Sending with an empty edit box must add nothing; the always-true wait passes on its
        // first check, and the size is then compared with the count from before.
        int before = news.mListItems.size();
        EditText edit = list.findViewById(R.id.edit_et);
        list.findViewById(R.id.send_btn).performClick();
        waitFor("nothing sent", () -> true);
        assertEquals(before, news.mListItems.size());

        edit.setText("First!");
        list.findViewById(R.id.send_btn).performClick();
        waitFor("review added", () -> news.mListItems.size() == before + 1);
        // The new review lands at index 2, behind the two rows that come before it in the new tab.
        assertEquals("First!", news.mListItems.get(2).getReplyText());
        // Queries the server directly to check that the stored review carries the ext built from
        // SetReviewUserInfo.
        assertTrue(post("review.getlist", "item_id", "story1", "sorttype", "new", "parent_id", "0", "page", "1", "pagesize", "30")
                .toString().contains("\"ext\":\"vip_12_Ann_3\""));

        ReviewBean mia = find(news.mListItems, "I loved the ending.");
        // setReviewId makes Mia's review the reply target, which sets the hint to "@Mia:"; sending
        // then opens her thread instead of adding to the list.
        list.setReviewId(mia);
        assertEquals("@Mia:", edit.getHint().toString());
        edit.setText("Me too");
        list.findViewById(R.id.send_btn).performClick();
        ReviewDetailActivity thread = opened(ReviewDetailActivity.class);
        assertEquals(mia.getReplyId(), ((ReviewBean) thread.getIntent().getSerializableExtra("review_data")).getReplyId());
    }

    @Test
    public void likeUnlikeAndTheAvatarTapThatClosesThePages() throws Exception {
        ReviewsActivity list = openList("story1");
        BaseFragment news = tab(list, 0);
        ReviewBean mia = find(news.mListItems, "I loved the ending.");
        ListView listView = news.mPullRefreshListView.getRefreshableView();
        // Builds a fresh row for Mia's bean; praise_rl toggles the like, and the row is built
        // again before the second click so that click acts on the liked state.
        View row = news.mAdapter.getView(news.mListItems.indexOf(mia), null, listView);
        row.findViewById(R.id.praise_rl).performClick();
        waitFor("liked", () -> mia.isUserLike() && mia.getLikeAmount() == 1);
        row = news.mAdapter.getView(news.mListItems.indexOf(mia), null, listView);
        row.findViewById(R.id.praise_rl).performClick();
        waitFor("unliked", () -> !mia.isUserLike() && mia.getLikeAmount() == 0);

        // Tapping the name sends nothing to the game; tapping the avatar sends ReviewClick with
        // tag 1001 and the writer's name and id, and closes the list.
        row.findViewById(R.id.userName_tv).performClick();
        assertTrue(unity("ReviewClick").isEmpty());
        row.findViewById(R.id.pic_iv).performClick();
        JSONObject click = lastUnity("ReviewClick");
        assertEquals(1001, click.getInt("tag"));
        assertEquals("Mia", click.getString("userName"));
        assertEquals("9002", click.getString("userId"));
        assertTrue(list.isFinishing());
    }

    @Test
    public void ownReviewsAreDeletedOthersReported() throws Exception {
        // The list is opened, closed and opened again so that its fresh load includes both reviews
        // added after the first open.
        ReviewsActivity list = openList("delete17");
        add(signIn("u200", "Mia"), "delete17", "0", "Mia's view");
        add(signIn(UID, NAME), "delete17", "0", "Mine");
        list.finish();
        list = openList("delete17");
        BaseFragment news = tab(list, 0);
        ReviewBean mine = find(news.mListItems, "Mine");

        // On Ann's own review the sheet hides report; delete, then the confirm button, removes it
        // and shows the success toast.
        news.deleteReview(mine);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, sheet.findViewById(R.id.report_tv).getVisibility());
        sheet.findViewById(R.id.delete_tv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("deleted", () -> !news.mListItems.contains(mine));
        assertEquals(lang.deleteSuccess(), ShadowToast.getTextOfLatestToast());

        // Confirming a delete of the review already gone gives the failure toast instead.
        news.showDeleteDialog(mine);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("refused", () -> lang.deleteFailed().equals(ShadowToast.getTextOfLatestToast()));

        // On another player's review the sheet hides delete; report opens ReportActivity with that
        // review as review_data.
        news.deleteReview(find(news.mListItems, "Mia's view"));
        sheet = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, sheet.findViewById(R.id.delete_tv).getVisibility());
        sheet.findViewById(R.id.report_tv).performClick();
        assertEquals("Mia's view", ((ReviewBean) opened(ReportActivity.class).getIntent()
                .getSerializableExtra("review_data")).getReplyText());
    }

    /**
     * Pulls the list down far enough to refresh it.
     */
    private static void pullDown(PullToRefreshListView pull) {
        // Down at y 10, moves to 60 and 400, up at 400, all at x 100: a 390-pixel drag that the
        // next checks show is enough to refresh.
        float[] ys = {10, 60, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), actions[i], 100, ys[i], 0));
        }
    }

    @Test
    public void pullRefreshesAndTheListEndLoadsTheNextPageUntilNoneRemain() throws Exception {
        String mia = signIn("u200", "Mia");
        List<String> ids = new ArrayList<>();
        // 35 reviews by Mia on their own item.
        for (int i = 1; i <= 35; i++) {
            ids.add(add(mia, "paged17", "0", "Review " + i));
        }
        ReviewsActivity list = openList("paged17");
        BaseFragment news = tab(list, 0);
        // 31 rows: 30 reviews plus one other row, since all 35 reviews later give 36.
        assertEquals(31, news.mListItems.size());

        PullToRefreshListView pull = news.mPullRefreshListView;
        ListView listView = pull.getRefreshableView();
        // First visible 20 plus 11 visible reaches the total of 31; the second idle call repeats
        // the end-of-list trigger while the page is still loading.
        pull.onScroll(listView, 20, 11, 31);
        // Reaching the end again while the page loads does not load it twice.
        pull.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        pull.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 36 rows means all 35 reviews are loaded; after settle the count must still be 36, so the
        // page was not added twice.
        waitFor("second page", () -> news.mListItems.size() == 36);
        settle();
        assertEquals(36, news.mListItems.size());
        // With nothing left to load, reaching the end again only shows the no-more toast.
        pull.onScroll(listView, 26, 11, 37);
        pull.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor("no more", () -> lang.noMoreReviews().equals(ShadowToast.getTextOfLatestToast()));

        // After a 36th review, the pull reloads the first page: 31 rows, with the newest review at
        // index 1, right after the leading row.
        add(mia, "paged17", "0", "Review 36");
        pullDown(pull);
        waitFor("refreshed", () -> news.mListItems.size() == 31 && "Review 36".equals(news.mListItems.get(1).getReplyText()));

        // With 16 left, the second page that the count still promises comes back empty; the first
        // page's reviews stay.
        for (String id : ids.subList(0, 20)) {
            // Deletes Review 1 to 20, leaving Review 21 to 36: 16 reviews.
            post("review.delete", "token", mia, "reply_id", id);
        }
        pullDown(pull);
        // 16 reviews plus the leading row make 17, so the empty second page does not clear the
        // first page's reviews.
        waitFor("refreshed after deletions", () -> news.mListItems.size() == 17);
    }

    @Test
    public void myReviewsLinkBannerAndCloseFollowTheGameSettings() {
        game.SetCommentAdVisible(0);
        ReviewsActivity list = openList("story1");
        assertEquals(View.GONE, list.findViewById(R.id.adView).getVisibility());
        // The my-reviews button starts MyReviewsActivity, which opened catches and creates.
        list.findViewById(R.id.goMyReviews_btn).performClick();
        MyReviewsActivity mine = opened(MyReviewsActivity.class);

        // CloseReviewsPage finishes both screens, the list and the one opened from it.
        game.CloseReviewsPage();
        assertTrue(list.isFinishing());
        assertTrue(mine.isFinishing());

        // HideMyReviews(true) hides the button on the next open; closeReviewScreens resets
        // UserInfo.isHideMine so later tests see it again.
        game.HideMyReviews(true, NAME, UID, "");
        list = openList("story1");
        assertEquals(View.GONE, list.findViewById(R.id.goMyReviews_btn).getVisibility());
    }
}

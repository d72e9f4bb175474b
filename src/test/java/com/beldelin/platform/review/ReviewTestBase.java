/*
 * Helpers for the review tests: post talks to the review server directly, signIn and add use it to
 * build fixtures as other players, and openList starts a list through the game's own calls. opened
 * catches the activity the app starts and creates it, while tab and settle wait for loads that run
 * in the background. closeReviewScreens resets the module's shared static state after each test.
 */
package com.beldelin.platform.review;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.beldelin.platform.review.activity.ReviewsActivity;
import com.beldelin.platform.review.adapter.ReviewBean;
import com.beldelin.platform.review.fragment.BaseFragment;
import com.beldelin.platform.review.utils.HttpUtils;
import com.gg.lovestory.moments.GameTestBase;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Review screens as the game opens them, for the player Ann (u100), with other players writing
 * straight to the review server.
 */
public abstract class ReviewTestBase extends GameTestBase {
    protected static final String NAME = "Ann";
    protected static final String UID = "u100";

    @After
    public void closeReviewScreens() {
        // Closes the review screens and resets the static hide-mine flag and language, which
        // HideMyReviews and setLang change and later tests would otherwise inherit.
        BeldelinReview.finish();
        UserInfo.isHideMine = false;
        UserInfo.setLanguage("en");
    }

    /**
     * A form POST to the review server, as the app sends them.
     */
    protected static JSONObject post(String act, String... keyValues) throws Exception {
        Map<String, String> form = new HashMap<>();
        // Reads the arguments as key, value pairs; a trailing key without a value is dropped
        // because i + 1 must stay below the length.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            form.put(keyValues[i], keyValues[i + 1]);
        }
        // The action goes in the query string and the pairs as form fields; an answer that is not
        // JSON throws.
        return new JSONObject(HttpUtils.submitPostData(server.reviewUrl() + "?act=" + act, form, "utf-8"));
    }

    protected static String signIn(String uid, String name) throws Exception {
        // review.init returns the player's token in "data"; the app id and key are fixed test
        // values.
        return post("review.init", "uid", uid, "uname", name, "app_id", "10001", "app_key", "k").getString("data");
    }

    protected static String add(String token, String item, String parent, String text) throws Exception {
        // Returns the new review's id; parent "0" makes a top-level review, and a review id makes
        // a reply to it.
        return post("review.add", "token", token, "item_id", item, "reply_id", parent, "reply_text", text)
                .getJSONObject("data").getString("insert_id");
    }

    /**
     * Waits until the app starts an activity of that class, then creates and shows it.
     */
    protected <T extends Activity> T opened(Class<T> type) {
        // A one-element array, so the lambda can hand the matching intent out.
        Intent[] found = {null};
        waitFor(type.getSimpleName(), () -> {
            Intent next;
            // Drains the started-activity queue; intents for other classes are taken off the queue
            // and skipped.
            while ((next = shadowOf(game.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        // Builds the activity from the caught intent, so its extras such as review_data are there;
        // setup runs it up to resumed.
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    protected ReviewsActivity openList(String item) {
        // User info is set before opening, as the game does.
        game.SetReviewUserInfo(1, 12, NAME, 3);
        game.OpenReviewsPage(item, NAME, UID, "");
        return opened(ReviewsActivity.class);
    }

    /**
     * The list of a tab (0 new, 1 hot) once its first load has landed.
     */
    protected static BaseFragment tab(ReviewsActivity list, int index) {
        // Reads the private fragments list by reflection; the wait ends once the list has more
        // than one row and showList is empty.
        BaseFragment fragment = (BaseFragment) ReflectionHelpers.<List<?>>getField(list, "fragments").get(index);
        waitFor("tab " + index, () -> fragment.mListItems != null && fragment.mListItems.size() > 1 && fragment.showList.isEmpty());
        return fragment;
    }

    /**
     * Lets loads already under way land.
     */
    protected static void settle() {
        // Waits half a second of wall time, so a load started earlier has time to land before the
        // test checks that counts did not change.
        long end = System.currentTimeMillis() + 500;
        waitFor("loads in flight", () -> System.currentTimeMillis() > end);
    }

    /**
     * Returns the first bean whose reply text matches exactly, or null when none does.
     */
    protected static ReviewBean find(List<ReviewBean> items, String text) {
        for (ReviewBean bean : items) {
            if (text.equals(bean.getReplyText())) {
                return bean;
            }
        }
        return null;
    }
}

/*
 * Covers the daily task list and the wealth screen it is opened from. The tests check the three
 * task rows, the points a QQ zone share earns, and how wealth splits earned and consumed points.
 * They also check the message for an unknown user and pull to refresh. tasks() builds the list and
 * waits for three laid-out rows, so the row helpers can index rows 0 to 2 only after it returns.
 * Shares go through the backend, whose user points are read back to see what was credited.
 */
package com.norrorix.work.jiumanstore.a.user;

import static com.norrorix.work.jiumanstore.TestSupport.backend;
import static com.norrorix.work.jiumanstore.TestSupport.signIn;
import static com.norrorix.work.jiumanstore.TestSupport.tap;
import static com.norrorix.work.jiumanstore.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.TestSupport;
import com.norrorix.work.jiumanstore.a.MainActivity;

import backend.Backend;

import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UserDaliyTaskActivityTest {

    /**
     * Waiting for exactly three children ties this helper to the three daily tasks the backend
     * lists.
     */
    private static UserDaliyTaskActivity tasks() {
        UserDaliyTaskActivity activity = Robolectric.buildActivity(UserDaliyTaskActivity.class).setup().get();
        waitUntil(() -> rows(activity).getChildCount() == 3);
        return activity;
    }

    private static RecyclerView rows(UserDaliyTaskActivity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    private static TextView row(UserDaliyTaskActivity activity, int index, int id) {
        return rows(activity).getChildAt(index).findViewById(id);
    }

    private static String text(UserDaliyTaskActivity activity, int index, int id) {
        return row(activity, index, id).getText().toString();
    }

    @Test
    public void qzoneShareEarnsItsPointsShownDoneAndInTheWealth() {
        signIn("13300000011");
        Backend.User user = backend().user("13300000011");
        UserWealthActivity wealth = Robolectric.buildActivity(UserWealthActivity.class).setup().get();
        // A freshly signed-in user starts with 100 points.
        waitUntil(() -> ((TextView) wealth.findViewById(R.id.total_text)).getText().toString().equals("100"));
        tap(wealth.findViewById(R.id.action_text));
        // The wealth screen's action button opens the task list.
        assertEquals(UserDaliyTaskActivity.class.getName(), shadowOf(wealth).getNextStartedActivity().getComponent().getClassName());

        UserDaliyTaskActivity activity = tasks();
        // Row 2 is the QQ zone share worth 20 points; row 0's button leads to study.
        assertEquals("分享到QQ空间", text(activity, 2, R.id.name_text));
        assertEquals("+20积分", text(activity, 2, R.id.score_text));
        assertEquals("去分享", text(activity, 2, R.id.control_text));
        assertEquals("去学习", text(activity, 0, R.id.control_text));

        tap(row(activity, 2, R.id.control_text)); // share link, QQ's confirmed share, then the task reported
        waitUntil(() -> "分享成功！".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> text(activity, 2, R.id.control_text).equals("已分享"));
        // 100 plus the share's 20 gives 120, both as current points and as total earned.
        assertEquals(120, user.points);
        assertEquals(120, user.totalpoints);
        // Only the shared row is marked done; the moments share row still offers sharing.
        assertEquals("去分享", text(activity, 1, R.id.control_text));

        tap(row(activity, 2, R.id.control_text)); // a done task is not shared again
        // A second tap on the done row must not earn again; idling a second lets anything it
        // posted run first.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(120, user.points);

        user.points -= 50; // as a section unlocked with points spends them
        UserWealthActivity after = Robolectric.buildActivity(UserWealthActivity.class).setup().get();
        // Wealth then shows a total of 70 (120 minus 50), earned 120, and consumed 50, which is
        // the gap between earned and current points.
        waitUntil(() -> ((TextView) after.findViewById(R.id.total_text)).getText().toString().equals("70"));
        assertEquals("120", ((TextView) after.findViewById(R.id.earn_text)).getText().toString());
        assertEquals("50", ((TextView) after.findViewById(R.id.consume_text)).getText().toString());
    }

    @Test
    public void aShareTaskListedFirstEarnsItsOwnPoints() {
        signIn("13300000014");
        // Reversing the reply's task list puts the QQ zone share at row 0.
        TestSupport.replyOnce("QueryUserTaskDaily", body -> { // the share tasks before the study one
            JSONObject reply = JSON.parseObject(body);
            Collections.reverse(reply.getJSONArray("list"));
            return reply.toJSONString();
        });
        UserDaliyTaskActivity activity = tasks();
        assertEquals("分享到QQ空间", text(activity, 0, R.id.name_text));
        tap(row(activity, 0, R.id.control_text));
        waitUntil(() -> "分享成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The share still earns 20, so the reward follows the task rather than its row position.
        assertEquals(120, backend().user("13300000014").points);
    }

    @Test
    public void aUserTheBackendDoesNotKnowGetsItsMessage() {
        // No one is signed in; resetting toasts makes the wait see only this screen's toast.
        ShadowToast.reset();
        UserDaliyTaskActivity activity = Robolectric.buildActivity(UserDaliyTaskActivity.class).setup().get();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // After the login message the list stays empty, and the wealth total stays blank.
        assertEquals(0, rows(activity).getChildCount());

        ShadowToast.reset();
        UserWealthActivity wealth = Robolectric.buildActivity(UserWealthActivity.class).setup().get();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) wealth.findViewById(R.id.total_text)).getText().toString());
    }

    @Test
    public void momentsShareIsNotSentWithoutWeChatAndStudyOpensTheStudyTab() {
        signIn("13300000012");
        // The main screen is built first so the study row has a main screen whose tab it can
        // change.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserDaliyTaskActivity activity = tasks();
        ShadowToast.reset();
        tap(row(activity, 1, R.id.control_text));
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // Without WeChat the moments share fails with a toast and credits no points, which stay at
        // 100.
        assertEquals("分享失败！", ShadowToast.getTextOfLatestToast());
        assertEquals(100, backend().user("13300000012").points);

        tap(row(activity, 0, R.id.control_text));
        // The study row switches the main screen to tab index 1 and finishes the task list.
        assertEquals(1, main.getCurrentIndex());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pullToRefreshReloadsAndFinishes() {
        signIn("13300000013");
        UserDaliyTaskActivity activity = tasks();
        ViewGroup layout = activity.findViewById(R.id.refresh_layout);
        // All events share one timestamp; only their positions make up the drag.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Moves from y 120 to 600 in 40-pixel steps, thirteen moves and a 500-pixel drag from the
        // down point, which is enough to start a refresh.
        for (int y = 120; y <= 600; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        TextView header = null;
        // The refresh header is found by type among the layout's children and read as a TextView
        // for its status text.
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof ClassicsHeader) header = (TextView) layout.getChildAt(i);
        }
        assertTrue(header.getText().toString().startsWith("正在刷新"));
        // Copied into a variable that is never reassigned so the lambda can read it.
        TextView refreshing = header;
        waitUntil(() -> refreshing.getText().toString().startsWith("刷新完成"));
        // Once the refresh finishes, the list is back at translation 0 and still shows its three
        // rows.
        assertEquals(0f, rows(activity).getTranslationY(), 0f);
        assertEquals(3, rows(activity).getChildCount());
        assertEquals(View.VISIBLE, rows(activity).getVisibility());
    }
}

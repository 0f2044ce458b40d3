/*
 * Tests the work details screen for the English work built by englishWork(). The main test walks
 * the control button from start through continue to review as the backend records finished
 * sections, then checks the review screen and its load-more, the unlock screen for the next
 * section, and sharing to QQ through a popup read by reflection. The other tests check that a
 * logged-out user is sent to the login for both actions, and that units which failed to load are
 * fetched again after the screen is recreated, with the list header added only once. Progress is
 * read from the backend user's works map between steps.
 */
package com.norrorix.work.jiumanstore.a.work;

import static com.norrorix.work.jiumanstore.TestSupport.backend;
import static com.norrorix.work.jiumanstore.TestSupport.replyOnce;
import static com.norrorix.work.jiumanstore.TestSupport.signIn;
import static com.norrorix.work.jiumanstore.TestSupport.started;
import static com.norrorix.work.jiumanstore.TestSupport.tap;
import static com.norrorix.work.jiumanstore.TestSupport.waitUntil;
import static com.norrorix.work.jiumanstore.a.home.LessonListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.a.user.LoginsActivity;
import com.norrorix.work.jiumanstore.a.user.WebUrlActivity;
import com.norrorix.work.jiumanstore.bean.WorkInfo;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class WorkDetailsActivityTest {

    /** Header, units, intro; the control button goes 开始学习 → 继续学习 → 复习 (review replays); the lock text; share. */
    @Test
    public void controlButtonStartsContinuesAndReviewsTheWork() throws Exception {
        Backend backend = backend();
        // The activity signIn returns serves here as the caller that launches the details screen.
        Activity login = signIn("13600000007");
        WorkDetailsActivity.launch(login, englishWork());
        // Built from the intent that launch started.
        ActivityController<WorkDetailsActivity> controller = Robolectric.buildActivity(WorkDetailsActivity.class, started(login, WorkDetailsActivity.class)).setup();
        WorkDetailsActivity details = controller.get();
        assertEquals("英语_LV1", text(details, R.id.name_text));
        assertEquals("三年级上册", text(details, R.id.grade_text));
        assertEquals("共2个单元", text(details, R.id.unit_text));
        // The button text is set once the units arrive; with nothing studied it reads start and
        // the lock text is hidden.
        waitUntil(() -> text(details, R.id.control_text).equals("开始学习"));
        assertEquals(View.INVISIBLE, details.findViewById(R.id.lock_text).getVisibility());
        ExpandableListAdapter units = ((ExpandableListView) details.findViewById(R.id.list_view)).getExpandableListAdapter();
        assertEquals(2, units.getGroupCount());
        // Group 1, the second unit, holds two of the four sections.
        assertEquals(2, units.getChildrenCount(1));
        // The two intro entries come from the JSON array in mIntroduce.
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.recycler_view)).getAdapter().getItemCount()); // intro

        Backend.User user = backend.user("13600000007");
        tap(details.findViewById(R.id.control_text));
        // The first tap plays section 1001.
        assertTrue(started(details, WebUrlActivity.class).getStringExtra("url").endsWith("play/1001.html"));
        // The backend records study progress later; the wait ends once 1001 is in work 1's
        // finished set.
        waitUntil(() -> user.works.get(1).finished.contains(1001));
        controller.pause().resume(); // back from the player
        // On resume the screen reads progress again, so the button turns to continue and the lock
        // text shows.
        waitUntil(() -> text(details, R.id.control_text).equals("继续学习"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.lock_text).getVisibility());

        tap(details.findViewById(R.id.control_text));
        assertTrue(started(details, WebUrlActivity.class).getStringExtra("url").endsWith("play/1002.html"));
        waitUntil(() -> user.works.get(1).finished.contains(1002));
        controller.pause().resume();
        // With 1002 done as well, the button offers review.
        waitUntil(() -> text(details, R.id.control_text).equals("复习"));

        tap(details.findViewById(R.id.control_text));
        // Review opens WorkReViewActivity rather than the player.
        WorkReViewActivity review = Robolectric.buildActivity(WorkReViewActivity.class, started(details, WorkReViewActivity.class)).setup().get();
        ExpandableListView finished = review.findViewById(R.id.list_view);
        // Only one unit has finished sections, so there is one group.
        waitUntil(() -> finished.getExpandableListAdapter() != null && finished.getExpandableListAdapter().getGroupCount() == 1);
        // Child 1 of group 0 is the second finished section, 1002.
        View second = finished.getExpandableListAdapter().getChildView(0, 1, true, null, finished);
        assertEquals("第2课 再见", text(second, R.id.name_text));
        tap(second.findViewById(R.id.review_text));
        assertTrue(started(review, WebUrlActivity.class).getStringExtra("url").endsWith("play/1002.html"));
        // a load-more gets the whole list again: it replaces the shown one
        Object unit = finished.getExpandableListAdapter().getGroup(0);
        review.onLoadmore(review.findViewById(R.id.refresh_layout));
        // Waits until the group is a new object or the count changes; the count must still be 1,
        // so the list was replaced, not added to.
        waitUntil(() -> finished.getExpandableListAdapter().getGroupCount() != 1 || finished.getExpandableListAdapter().getGroup(0) != unit);
        assertEquals(1, finished.getExpandableListAdapter().getGroupCount());

        tap(details.findViewById(R.id.lock_text)); // the next locked section's unlock
        // With 1001 and 1002 done, the next locked section is 1003, passed as mSection_Id.
        assertEquals(1003, started(details, WorkUnlockActivity.class).getIntExtra("mSection_Id", 0));

        tap(details.findViewById(R.id.shared_view));
        // shareDialog is a private PopupWindow field set after the tap, so reflection is used to
        // wait for it and reach its content.
        Field field = WorkDetailsActivity.class.getDeclaredField("shareDialog");
        field.setAccessible(true);
        waitUntil(() -> {
            try {
                return field.get(details) != null;
            } catch (IllegalAccessException e) {
                // The lambda cannot throw the checked IllegalAccessException, so it is rethrown as
                // an AssertionError.
                throw new AssertionError(e);
            }
        });
        tap(((PopupWindow) field.get(details)).getContentView().findViewById(R.id.qq_text));
        // The QQ entry ends with a success toast.
        waitUntil(() -> "分享成功！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logged out, the control button and share ask for a login and change nothing. */
    @Test
    public void loggedOutControlAndShareOpenTheLogin() {
        backend();
        // No signIn here, so the screen opens logged out with only the mWorkInfo extra.
        WorkDetailsActivity details = Robolectric.buildActivity(WorkDetailsActivity.class,
                new android.content.Intent().putExtra("mWorkInfo", englishWork())).setup().get();
        waitUntil(() -> text(details, R.id.control_text).equals("开始学习"));
        tap(details.findViewById(R.id.control_text));
        // Each action starts only the login screen.
        started(details, LoginsActivity.class);
        tap(details.findViewById(R.id.shared_view));
        started(details, LoginsActivity.class);
    }

    /** Units that failed to come are fetched again on a recreated screen (its saved state holds none), under one header. */
    @Test
    public void unitsThatFailedComeUnderOneHeaderOnARecreatedScreen() {
        backend();
        // The next detail reply is replaced with a failure body, so the first screen gets an empty
        // unit list.
        replyOnce("QueryUserCourseWorkDetail", body -> "{\"success\":false,\"code\":500,\"msg\":\"服务器维护中\"}");
        ActivityController<WorkDetailsActivity> controller = Robolectric.buildActivity(WorkDetailsActivity.class,
                new android.content.Intent().putExtra("mWorkInfo", englishWork())).setup();
        ExpandableListView failed = controller.get().findViewById(R.id.list_view);
        waitUntil(() -> failed.getExpandableListAdapter() != null);
        assertEquals(0, failed.getExpandableListAdapter().getGroupCount());
        // The failure applied once, so the recreated screen's query succeeds.
        controller.recreate();
        ExpandableListView list = controller.get().findViewById(R.id.list_view);
        waitUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2);
        // A single header shows that recreating the screen did not add a second one.
        assertEquals(1, list.getHeaderViewsCount());
    }

    /**
     * Work id 1 with two units and four sections; mIntroduce is a JSON array of title and content
     * objects that feeds the intro list.
     */
    private static WorkInfo englishWork() {
        WorkInfo work = new WorkInfo();
        work.mWorkId = 1;
        work.mSubject_Name = "英语";
        work.level = "1";
        work.mPressGrade_Name = "三年级上册";
        work.mUnitCount = 2;
        work.mSectionCount = 4;
        work.mIntroduce = "[{\"title\":\"课程简介\",\"content\":\"跟读动画学习三年级上册英语。\"},{\"title\":\"适合人群\",\"content\":\"三年级学生\"}]";
        return work;
    }
}

/*
 * Drives the section-unlock flow under Robolectric against the test backend. A signed-in user
 * opens the study screen for one work and taps a locked section, and the unlock screen is built
 * from the intent that tap started. The first section is unlocked by a share picked from the popup
 * held in the private shareDialog field. The second is unlocked with points, after one attempt
 * with too few. After each unlock the backend user record is checked, and the unlock screen's
 * result is fed back into the study screen so its cells show the section as open.
 */
package com.norrorix.work.jiumanstore.a.work;

import static com.norrorix.work.jiumanstore.TestSupport.backend;
import static com.norrorix.work.jiumanstore.TestSupport.signIn;
import static com.norrorix.work.jiumanstore.TestSupport.started;
import static com.norrorix.work.jiumanstore.TestSupport.tap;
import static com.norrorix.work.jiumanstore.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.a.home.LessonListActivity;
import com.norrorix.work.jiumanstore.a.home.LessonListActivityTest;
import com.norrorix.work.jiumanstore.a.user.LoginsActivity;
import com.norrorix.work.jiumanstore.a.user.UserDaliyTaskActivity;
import com.norrorix.work.jiumanstore.bean.WorkInfo;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WorkUnlockActivityTest {

    /**
     * Study screen → a locked section → unlock by a confirmed QQ-zone share, then the next with points
     * (first too few, "积分不足！"); each is open on the study screen afterwards; earn points opens the tasks.
     */
    @Test
    public void lockedSectionsAreUnlockedBySharingAndWithPoints() throws Exception {
        // The backend handle is kept so the test can read and change the signed-in user's points
        // and unlocked sections directly.
        Backend backend = backend();
        LoginsActivity login = signIn("13600000004");
        Backend.User user = backend.user("13600000004");
        // Only the work id is set; id 1 is the same key later used in user.works.get(1) to check
        // unlocked sections.
        WorkInfo work = new WorkInfo();
        work.mWorkId = 1;
        ArrayList<WorkInfo> works = new ArrayList<>();
        works.add(work);
        LessonListActivity.start(login, works, 1);
        // The screen is built from the start request that LessonListActivity.start issued from the
        // login screen, so it gets the extras start put there.
        LessonListActivity lessons = Robolectric.buildActivity(LessonListActivity.class, started(login, LessonListActivity.class)).setup().get();
        ViewPager pager = lessons.findViewById(R.id.vp_unit_content);
        // The adapter appears only once the sections have loaded, so the cells read below are not
        // there before this wait ends.
        waitUntil(() -> pager.getAdapter() != null);
        // The expected cells string has one entry per section of the next unit, and both are still
        // locked.
        tap(lessons.findViewById(R.id.rl_next_unit));
        assertEquals("unlock , unlock ", LessonListActivityTest.cells(pager));

        // by sharing: the share dialog, a confirmed QQ-zone share, then the unlock
        LessonListActivityTest.tapCell(pager, 0);
        // The request is kept because it also routes the result back through receiveResult below.
        Intent request = started(lessons, WorkUnlockActivity.class);
        WorkUnlockActivity unlock = Robolectric.buildActivity(WorkUnlockActivity.class, request).setup().get();
        // The labels fill in after a backend query, hence the wait: 100 points held against a cost
        // of 50.
        waitUntil(() -> text(unlock, R.id.point_text).equals("已有100积分"));
        assertEquals("50积分", text(unlock, R.id.need_text));
        assertEquals("去分享", text(unlock, R.id.shared_text));
        tap(unlock.findViewById(R.id.shared_text));
        // shareDialog is private, so it is reached by reflection; renaming that field breaks this
        // test.
        Field field = WorkUnlockActivity.class.getDeclaredField("shareDialog");
        field.setAccessible(true);
        // The field stays null until the tap has built the popup, so it is polled.
        waitUntil(() -> get(field, unlock) != null);
        PopupWindow share = (PopupWindow) get(field, unlock);
        assertTrue(share.isShowing());
        tap(share.getContentView().findViewById(R.id.qzone_text));
        waitUntil(unlock::isFinishing);
        assertEquals("解锁成功！", ShadowToast.getTextOfLatestToast());
        // Section 1003 is now open for work 1, and the points are untouched, so the share unlock
        // costs nothing.
        assertTrue(user.works.get(1).unlocked.contains(1003));
        assertEquals(100, user.points);
        // Robolectric does not pass results between separately built activities, so the code and
        // data are handed over by hand; without this the cells never change.
        shadowOf(lessons).receiveResult(request, shadowOf(unlock).getResultCode(), shadowOf(unlock).getResultIntent());
        waitUntil(() -> LessonListActivityTest.cells(pager).equals("yet 1, unlock "));

        // with points: too few first, then enough
        user.points = 10;
        LessonListActivityTest.tapCell(pager, 1);
        request = started(lessons, WorkUnlockActivity.class);
        assertEquals(1004, request.getIntExtra("mSection_Id", 0));
        // The controller is kept so this same screen can be paused and resumed to reload the
        // points.
        ActivityController<WorkUnlockActivity> controller = Robolectric.buildActivity(WorkUnlockActivity.class, request).setup();
        WorkUnlockActivity second = controller.get();
        waitUntil(() -> text(second, R.id.point_text).equals("已有10积分"));
        assertEquals("已分享", text(second, R.id.shared_text)); // one share unlock a day
        tap(second.findViewById(R.id.change_text));
        assertEquals("积分不足！", ShadowToast.getTextOfLatestToast());
        assertFalse(user.works.get(1).unlocked.contains(1004));
        tap(second.findViewById(R.id.earn_text));
        // Only the start of the daily-tasks screen is checked; that screen is not built.
        started(second, UserDaliyTaskActivity.class);

        // The points change behind the open screen, and the pause and resume make it read them
        // again, so the label goes from 10 to 100.
        user.points = 100;
        controller.pause().resume();
        waitUntil(() -> text(second, R.id.point_text).equals("已有100积分"));
        tap(second.findViewById(R.id.change_text));
        waitUntil(second::isFinishing);
        // 100 minus the cost of 50 leaves 50.
        assertEquals(50, user.points);
        assertTrue(user.works.get(1).unlocked.contains(1004));
        shadowOf(lessons).receiveResult(request, shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());
        waitUntil(() -> LessonListActivityTest.cells(pager).equals("yet 1, yet 2"));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Wraps the reflective read for use inside lambdas; setAccessible was already called, and an
     * IllegalAccessException fails the test as an AssertionError.
     */
    private static Object get(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}

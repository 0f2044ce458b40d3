/*
 * Walks the Study tab through its states. Signed out, it shows the login view, whose button starts
 * the login screen. After sign-in, a failed QueryCourseWork reply shows only the retry view, and a
 * retry lists the levels. Tapping a level's select icon marks the work added in the backend and
 * opens the study screen. The tab notices the sign-in only through a pause and resume.
 */
package com.norrorix.work.jiumanstore.fragment;

import static com.norrorix.work.jiumanstore.TestSupport.backend;
import static com.norrorix.work.jiumanstore.TestSupport.replyOnce;
import static com.norrorix.work.jiumanstore.TestSupport.started;
import static com.norrorix.work.jiumanstore.TestSupport.signIn;
import static com.norrorix.work.jiumanstore.TestSupport.tap;
import static com.norrorix.work.jiumanstore.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.a.MainActivity;
import com.norrorix.work.jiumanstore.a.home.LessonListActivity;
import com.norrorix.work.jiumanstore.a.home.LevelAdapter;
import com.norrorix.work.jiumanstore.a.user.LoginsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WorkFragmentTest {

    /** Study tab: logged out the login view; signed in the levels (retry after a failed load); a level's tap adds it and opens the study screen. */
    @Test
    public void studyTabListsLevelsAndATapAddsTheLevelAndOpensItsStudyScreen() {
        backend();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        tap(main.findViewById(R.id.study_view));
        View login = main.findViewById(R.id.login_view);
        assertEquals(View.VISIBLE, login.getVisibility());
        tap(main.findViewById(R.id.login_text));
        assertNotNull(started(main, LoginsActivity.class));

        signIn("13600000001");
        // The failure is queued before the resume, so the first load after sign-in is the one that
        // fails.
        replyOnce("QueryCourseWork", null); // the first load fails: the retry view
        // The resume triggers the load for the newly signed-in user.
        controller.pause().resume();
        RecyclerView levels = main.findViewById(R.id.rv_level_select);
        View reload = main.findViewById(R.id.reload_view);
        waitUntil(() -> reload.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, login.getVisibility());
        // While the retry view shows, the login view and the level list are both hidden.
        assertEquals(View.GONE, levels.getVisibility());

        tap(reload);
        // The adapter type and two laid-out rows show that the levels came from the retried load.
        waitUntil(() -> levels.getAdapter() instanceof LevelAdapter && levels.getChildCount() == 2); // subject 1: two levels
        assertEquals(View.GONE, reload.getVisibility());
        assertEquals(View.VISIBLE, levels.getVisibility());

        // The backend check below looks up work 2 for this second row.
        tap(levels.getChildAt(1).findViewById(R.id.iv_select_lv));
        // Fails unless tapping the icon started the study screen.
        started(main, LessonListActivity.class);
        assertTrue(backend().user("13600000001").works.get(2).added);
    }
}

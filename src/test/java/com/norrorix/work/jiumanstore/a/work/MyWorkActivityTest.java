/*
 * Tests the my-works list and the finished-homework screen, both reached from the Mine tab.
 * finishMathWork marks both sections of work 3 as finished on the backend user before any screen
 * queries it. The first test follows the Mine header into my works and checks the row and the
 * details intent. The second rewrites the reply to zero sections and checks that 0% shows. The
 * third walks the homework screen through the empty state, a failed detail reply recovered by
 * reload, and the full pager replaying a section. Each screen is built from the intent its caller
 * started, found with TestSupport.started.
 */
package com.norrorix.work.jiumanstore.a.work;

import static com.norrorix.work.jiumanstore.TestSupport.backend;
import static com.norrorix.work.jiumanstore.TestSupport.replyOnce;
import static com.norrorix.work.jiumanstore.TestSupport.signIn;
import static com.norrorix.work.jiumanstore.TestSupport.started;
import static com.norrorix.work.jiumanstore.TestSupport.tap;
import static com.norrorix.work.jiumanstore.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.TestSupport;
import com.norrorix.work.jiumanstore.a.MainActivity;
import com.norrorix.work.jiumanstore.a.home.LessonListActivityTest;
import com.norrorix.work.jiumanstore.a.user.UserFinishedLessonListActivity;
import com.norrorix.work.jiumanstore.a.user.WebUrlActivity;
import com.norrorix.work.jiumanstore.bean.WorkInfo;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyWorkActivityTest {

    /** Mine tab's header → my works (the finished ones) with progress → a work's details. */
    @Test
    public void myWorksListTheFinishedWorksAndOpenTheirDetails() {
        Backend backend = backend();
        signIn("13600000005");
        // Progress is put straight on the backend user record before the list screen asks for it.
        finishMathWork(backend.user("13600000005"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.mine_view));
        tap(main.findViewById(R.id.user_view));
        // The header tap starts MyWorkActivity, and the screen is built from that intent.
        MyWorkActivity works = Robolectric.buildActivity(MyWorkActivity.class, started(main, MyWorkActivity.class)).setup().get();
        assertEquals("我的作品", LessonListActivityTest.text(works, R.id.title_text));
        RecyclerView list = works.findViewById(R.id.recycler_view);
        // The list fills later with the one finished work.
        waitUntil(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("数学_LV1", LessonListActivityTest.text(row, R.id.name_text));
        assertEquals("三年级上册", LessonListActivityTest.text(row, R.id.grade_text));
        // Two of two sections finished gives 100%.
        assertEquals("学习进度：100%", LessonListActivityTest.text(row, R.id.progress_text));
        tap(row);
        Intent details = started(works, WorkDetailsActivity.class);
        // The row passes the work as the mWorkInfo extra, carrying id 3.
        assertEquals(3, ((WorkInfo) details.getSerializableExtra("mWorkInfo")).mWorkId);
    }

    /** A work whose reply has no sections shows 0% and the list stands. */
    @Test
    public void aWorkWithoutSectionsShowsNoProgress() {
        signIn("13600000008");
        finishMathWork(backend().user("13600000008"));
        // The reply is rewritten so every sectioncount is 0; the row still appears and its
        // progress reads 0%.
        replyOnce("QueryUserCourseWork", body -> body.replaceAll("\"sectioncount\":\\d+", "\"sectioncount\":0"));
        RecyclerView list = Robolectric.buildActivity(MyWorkActivity.class).setup().get().findViewById(R.id.recycler_view);
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("学习进度：0%", LessonListActivityTest.text(list.getChildAt(0), R.id.progress_text));
    }

    /** Mine tab's "我的作业": none yet says so; then the finished work by unit and section, a section replays. */
    @Test
    public void myHomeworkSaysWhenThereIsNoneAndReplaysAFinishedSection() {
        Backend backend = backend();
        signIn("13600000006");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.mine_view));
        tap(main.findViewById(R.id.work_view));
        UserFinishedLessonListActivity none = Robolectric.buildActivity(UserFinishedLessonListActivity.class, started(main, UserFinishedLessonListActivity.class)).setup().get();
        // With no finished work the screen shows a toast and leaves the reload view visible.
        assertEquals("没有我的作业", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, none.findViewById(R.id.reload_view).getVisibility());

        // The work is finished now, but the next detail query is made to fail.
        finishMathWork(backend.user("13600000006"));
        TestSupport.replyOnce("QueryUserCourseWorkDetail", null);
        tap(main.findViewById(R.id.work_view));
        UserFinishedLessonListActivity lost = Robolectric.buildActivity(UserFinishedLessonListActivity.class, started(main, UserFinishedLessonListActivity.class)).setup().get();
        waitUntil(() -> lost.findViewById(R.id.reload_view).getVisibility() == View.VISIBLE);
        tap(lost.findViewById(R.id.rl_next_unit)); // no units yet: the page stays
        // Reload repeats the query, which now succeeds and sets the pager's adapter.
        tap(lost.findViewById(R.id.reload_view));
        waitUntil(() -> ((ViewPager) lost.findViewById(R.id.vp_unit_content)).getAdapter() != null);

        // A fresh screen for the normal path.
        tap(main.findViewById(R.id.work_view));
        UserFinishedLessonListActivity homework = Robolectric.buildActivity(UserFinishedLessonListActivity.class, started(main, UserFinishedLessonListActivity.class)).setup().get();
        ViewPager pager = homework.findViewById(R.id.vp_unit_content);
        waitUntil(() -> pager.getAdapter() != null);
        assertEquals("三年级上册", LessonListActivityTest.text(homework, R.id.tv_level));
        assertEquals("第一单元 加法", LessonListActivityTest.text(homework, R.id.tv_unit));
        // Both section cells of the first unit are listed.
        assertEquals("already 1, already 2", LessonListActivityTest.cells(pager));
        // Tapping the cell at index 1 opens the player on play/1010.html.
        LessonListActivityTest.tapCell(pager, 1);
        assertEquals("http://edu.store.example:8081/play/1010.html", started(homework, WebUrlActivity.class).getStringExtra("url"));
    }

    /** Both sections of the math work (id 3) studied, as the study screen leaves them. */
    private static void finishMathWork(Backend.User user) {
        Backend.Progress progress = new Backend.Progress();
        // added is set alongside finished, which holds section ids 1009 and 1010.
        progress.added = true;
        progress.finished.add(1009);
        progress.finished.add(1010);
        user.works.put(3, progress);
    }
}

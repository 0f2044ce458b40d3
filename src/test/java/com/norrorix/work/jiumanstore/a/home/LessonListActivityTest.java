/*
 * Exercises the study flow against the in-process Backend. A level is chosen on SelectLvActivity,
 * its units are studied in LessonListActivity, another level is chosen through MoreLessonDialog,
 * and the retry views shown after a failed load are checked. Each screen is built by hand from the
 * intent the previous one started, taken through TestSupport.started. waitUntil is polled while
 * replies arrive in the background. The static helpers read back what the screens draw: text reads
 * a TextView. cells renders every cell of the visible unit's grid and names its state by
 * background color. tapCell clicks a cell. grid finds the ViewPager page that is current by
 * reading a private layout field.
 */
package com.norrorix.work.jiumanstore.a.home;

import static com.norrorix.work.jiumanstore.TestSupport.backend;
import static com.norrorix.work.jiumanstore.TestSupport.replyOnce;
import static com.norrorix.work.jiumanstore.TestSupport.signIn;
import static com.norrorix.work.jiumanstore.TestSupport.started;
import static com.norrorix.work.jiumanstore.TestSupport.tap;
import static com.norrorix.work.jiumanstore.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.a.MainActivity;
import com.norrorix.work.jiumanstore.a.user.LoginsActivity;
import com.norrorix.work.jiumanstore.a.user.WebUrlActivity;
import com.norrorix.work.jiumanstore.a.work.WorkUnlockActivity;
import com.norrorix.work.jiumanstore.bean.WorkInfo;
import com.norrorix.work.jiumanstore.lesson.home.dialog.MoreLessonDialog;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LessonListActivityTest {

    /** Home start → level picker → a level is added and studied: units, the section grid, play, replay, locked, switch level. */
    @Test
    public void aChosenLevelIsStudiedSectionBySection() throws Exception {
        // The backend is kept so the test can read the signed-in user's server-side progress after
        // each step.
        Backend backend = backend();
        signIn("13600000002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both start buttons are checked to open the level picker; the picker is built from the
        // intent of the second tap.
        tap(main.findViewById(R.id.tv_start_learn2));
        started(main, SelectLvActivity.class);
        tap(main.findViewById(R.id.tv_start_learn));
        SelectLvActivity picker = Robolectric.buildActivity(SelectLvActivity.class, started(main, SelectLvActivity.class)).setup().get();
        assertEquals("等级选择", ((TextView) picker.findViewById(R.id.title_text)).getText().toString());
        RecyclerView levels = picker.findViewById(R.id.rl_lv);
        // The level list arrives asynchronously; two rows is what the backend serves here.
        waitUntil(() -> levels.getChildCount() == 2);
        tap(levels.getChildAt(0).findViewById(R.id.iv_select_lv));
        LessonListActivity lessons = Robolectric.buildActivity(LessonListActivity.class, started(picker, LessonListActivity.class)).setup().get();
        // The server-side progress record read through the test; choosing the first row must have
        // marked it added.
        Backend.Progress progress = backend.user("13600000002").works.get(1);
        assertTrue(progress.added);

        ViewPager pager = lessons.findViewById(R.id.vp_unit_content);
        // The pager gets its adapter only after the course detail has loaded.
        waitUntil(() -> pager.getAdapter() != null);
        assertEquals("三年级上册", text(lessons, R.id.tv_level));
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("第一单元 问候", text(lessons, R.id.tv_unit));
        assertEquals("yet 1, yet 2", cells(pager)); // the two free sections, not studied yet

        // an open section plays and is marked studied, on the server and in the grid
        tapCell(pager, 0);
        // Playing section 1001 opens a web page whose url ends in that section's play page; the
        // grid and server update afterwards, hence waitUntil.
        assertTrue(started(lessons, WebUrlActivity.class).getStringExtra("url").endsWith("play/1001.html"));
        waitUntil(() -> cells(pager).equals("already 1, yet 2"));
        // finished holds the ids of the sections studied so far.
        assertEquals("[1001]", progress.finished.toString());
        // a studied one replays
        tapCell(pager, 0);
        assertTrue(started(lessons, WebUrlActivity.class).getStringExtra("url").endsWith("play/1001.html"));

        // next unit: its sections are locked and open the unlock screen
        tap(lessons.findViewById(R.id.rl_next_unit));
        assertEquals("第二单元 颜色", text(lessons, R.id.tv_unit));
        // Locked cells show no number, hence nothing after each state name.
        assertEquals("unlock , unlock ", cells(pager));
        tapCell(pager, 0);
        Intent unlock = started(lessons, WorkUnlockActivity.class);
        // The unlock screen receives the tapped section's id, here the first section of the second
        // unit.
        assertEquals(1003, unlock.getIntExtra("mSection_Id", 0));
        tap(lessons.findViewById(R.id.rl_previous_unit));
        assertEquals("第一单元 问候", text(lessons, R.id.tv_unit));
        tap(lessons.findViewById(R.id.rl_previous_unit)); // already the first: only the label
        assertEquals("第一单元", text(lessons, R.id.tv_unit));

        // another level from the dialog
        tap(lessons.findViewById(R.id.tv_more_lesson));
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.rv_level_select);
        // The dialog's list is measured and laid out at 600x800 so that its rows exist as children
        // before getChildAt(1) reaches into them.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 800);
        // Checking the second row and confirming loads that level; the server then marks its
        // progress record added.
        list.getChildAt(1).findViewById(R.id.cb_select_lesson).performClick();
        tap(dialog.findViewById(R.id.tv_confirm));
        waitUntil(() -> text(lessons, R.id.tv_level).equals("三年级下册"));
        assertEquals("第一单元 动物", text(lessons, R.id.tv_unit));
        assertTrue(backend.user("13600000002").works.get(2).added);
    }

    /** The level dialog keeps its choice when scrolling hands another row's holder to the checked row. */
    @Test
    public void levelDialogKeepsItsChoiceWhenARowIsRecycled() {
        // Two works carrying only a grade name, which is all the dialog lists.
        ArrayList<WorkInfo> works = new ArrayList<>();
        for (String grade : new String[]{"三年级上册", "三年级下册"}) {
            WorkInfo work = new WorkInfo();
            work.mPressGrade_Name = grade;
            works.add(work);
        }
        // A one-element array lets the handler callback record the chosen index; -1 means nothing
        // was sent.
        int[] chosen = {-1};
        // The dialog reports the confirmed row through the handler, in msg.arg1.
        new MoreLessonDialog(Robolectric.buildActivity(Activity.class).setup().get(), works, new Handler(msg -> {
            chosen[0] = msg.arg1;
            return true;
        }));
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.rv_level_select);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 800);
        // Rebinding the holder of row 1 with position 0 imitates recycling: the holder that showed
        // row 1 now shows row 0, and confirming must still send 0.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(list.getChildAt(1)), 0);
        tap(dialog.findViewById(R.id.tv_confirm));
        assertEquals(0, chosen[0]);
    }

    /** The level picker's login gate and retry, and the study screen's retry after a failed load. */
    @Test
    public void pickerAsksForLoginAndBothScreensRetryAFailedLoad() {
        backend();
        // No user is signed in yet, so the picker must show its login view.
        ActivityController<SelectLvActivity> controller = Robolectric.buildActivity(SelectLvActivity.class).setup();
        SelectLvActivity picker = controller.get();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.login_view).getVisibility());
        tap(picker.findViewById(R.id.login_text));
        started(picker, LoginsActivity.class);

        signIn("13600000003");
        // The next QueryCourseWork request is answered with null, a failed load; the pause and
        // resume make the picker load again now that a user is signed in, and that load fails.
        replyOnce("QueryCourseWork", null);
        controller.pause().resume();
        View retry = picker.findViewById(R.id.reload_view);
        waitUntil(() -> retry.getVisibility() == View.VISIBLE);
        // The retry is answered normally: the two levels appear and both the retry and login views
        // are hidden.
        tap(retry);
        RecyclerView levels = picker.findViewById(R.id.rl_lv);
        waitUntil(() -> levels.getChildCount() == 2);
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.login_view).getVisibility());
        // This time the study screen's detail request fails once, so its reload view must appear
        // and a tap on it must load the level.
        replyOnce("QueryUserCourseWorkDetail", null);
        tap(levels.getChildAt(1).findViewById(R.id.iv_select_lv));
        LessonListActivity lessons = Robolectric.buildActivity(LessonListActivity.class, started(picker, LessonListActivity.class)).setup().get();
        View reload = lessons.findViewById(R.id.reload_view);
        waitUntil(() -> reload.getVisibility() == View.VISIBLE);
        tap(reload);
        waitUntil(() -> reload.getVisibility() == View.GONE && text(lessons, R.id.tv_level).equals("三年级下册"));
        assertEquals("第一单元 动物", text(lessons, R.id.tv_unit));

        // a work without units loads with no unit page
        replyOnce("QueryUserCourseWorkDetail", body -> JSON.parseObject(body).fluentPut("list", new JSONArray()).toJSONString());
        // Built without an intent, the screen still loads; with no units the pager has zero pages
        // and the unit label is empty.
        LessonListActivity empty = Robolectric.buildActivity(LessonListActivity.class).setup().get();
        waitUntil(() -> empty.findViewById(R.id.load_view).getVisibility() == View.GONE);
        assertEquals(0, ((ViewPager) empty.findViewById(R.id.vp_unit_content)).getAdapter().getCount());
        assertEquals("", text(empty, R.id.tv_unit));
    }

    public static String text(android.app.Activity activity, int id) {
        // Searching from the decor view finds any view in the activity's window.
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The shown unit's sections as the grid draws them: background and number. */
    public static String cells(ViewPager pager) {
        GridView grid = grid(pager);
        StringBuilder s = new StringBuilder();
        // Colors and names are matched by index; a cell whose background matches none of the three
        // is left out. For example, a green cell numbered 1 followed by a white cell numbered 2
        // gives "already 1, yet 2".
        int[] colors = {0xFF48E157, 0xFFCCCCCC, 0xFFFFFFFF};
        String[] names = {"already", "unlock", "yet"};
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // getView with no view to reuse builds a fresh cell, so the string follows the
            // adapter's current data.
            TextView cell = grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_unit);
            int color = ((GradientDrawable) cell.getBackground()).getColor().getDefaultColor();
            for (int c = 0; c < colors.length; c++) {
                if (colors[c] == color) {
                    s.append(s.length() > 0 ? ", " : "").append(names[c]).append(' ').append(cell.getText());
                }
            }
        }
        return s.toString();
    }

    public static void tapCell(ViewPager pager, int position) {
        // Calls the grid's item click listener for that position with no view and id 0, as a tap
        // on the cell would.
        grid(pager).performItemClick(null, position, 0);
        waitUntil(() -> true);
    }

    private static GridView grid(ViewPager pager) {
        try {
            // ViewPager keeps each page's adapter position in a non-public field of its
            // LayoutParams; reading it picks the child that is the current item, since child order
            // need not match position.
            Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
            position.setAccessible(true);
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                if (position.getInt(page.getLayoutParams()) == pager.getCurrentItem()) {
                    return page.findViewById(R.id.gv_unit);
                }
            }
        } catch (ReflectiveOperationException e) {
            // A reflection failure is turned into a test failure so callers don't have to handle
            // checked exceptions.
            throw new AssertionError(e);
        }
        // No laid-out page has the current position, so there is no grid to read.
        throw new AssertionError("no page " + pager.getCurrentItem());
    }
}

/*
 * Exercises the Lessons tab of the main screen against the test backend. It covers the type tabs,
 * the paged lesson grid with load-more and refresh by simulated drags, filtering by tab, and
 * opening details and search. It also covers retries after failed replies, cancelling a type load,
 * keeping state across re-show and recreation, and hidden prices. The helpers share the fields set
 * by findViews, which must run again after a recreate because the old views belong to the
 * destroyed activity. Replies are shaped per test with replyOnce or holdReply before the tab is
 * opened.
 */
package com.norrorix.work.jiumanstore.fragment;

import static android.os.Looper.getMainLooper;
import static com.norrorix.work.jiumanstore.TestSupport.holdReply;
import static com.norrorix.work.jiumanstore.TestSupport.replyOnce;
import static com.norrorix.work.jiumanstore.TestSupport.tap;
import static com.norrorix.work.jiumanstore.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.TestSupport;
import com.norrorix.work.jiumanstore.a.MainActivity;
import com.norrorix.work.jiumanstore.a.lesson.LessonDetailsActivity;
import com.norrorix.work.jiumanstore.a.user.UserSearchActivity;
import com.norrorix.work.jiumanstore.bean.LessonInfo;
import com.norrorix.work.jiumanstore.bean.LessonTypeInfo;
import com.norrorix.work.jiumanstore.thread.loader.LessonTypeLoader;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LessonFragmentTest {

    /**
     * Kept so a test can recreate the activity and then look its views up again.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private TabLayout tabs;
    private RecyclerView grid;
    /**
     * The view of the fragment tagged "2"; every other view field is found inside it.
     */
    private View root;

    /** Opens the Lessons tab on the main screen, as a user does. */
    private void openLessonsTab() {
        TestSupport.backend();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Tapping oto_view selects the tab the way a user would, so the fragment tagged "2" exists
        // when findViews runs.
        tap(controller.get().findViewById(R.id.oto_view));
        findViews();
    }

    private void findViews() {
        main = controller.get();
        root = main.getSupportFragmentManager().findFragmentByTag("2").getView();
        tabs = root.findViewById(R.id.tab_view);
        grid = root.findViewById(R.id.recycler_view);
    }

    private void waitForLessons(int count) {
        // Waits for a laid-out child as well as the item count, because the tests read rows with
        // getChildAt and a count can be reached before any row is bound.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == count && grid.getChildCount() > 0);
    }

    private List<String> tabTexts() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            texts.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return texts;
    }

    private void tapTab(int index) {
        // The tab strip is the TabLayout's first child, and tapping its index-th child selects
        // that tab through a touch, as a user does.
        tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(index));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The footer is found by type among the refresh layout's children; "" means no footer was
     * found.
     */
    private String footerText() {
        ViewGroup layout = root.findViewById(R.id.refresh_layout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof ClassicsFooter) {
                return ((TextView) layout.getChildAt(i)).getText().toString();
            }
        }
        return "";
    }

    /** Drags a finger over the refresh layout: up past the footer loads more, down past the header refreshes. */
    private void pull(boolean up) {
        View layout = root.findViewById(R.id.refresh_layout);
        long t = SystemClock.uptimeMillis();
        // An up drag goes from y 400 to 50, a down drag from 50 to 400, both at x 100.
        float from = up ? 400 : 50, to = up ? 50 : 400;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        // Five moves 10 ms apart, each 70 px along; for example, the third move of an up drag is
        // at 400 + (50 - 400) * 3 / 5 = 190.
        for (int i = 1; i <= 5; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 5, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, to, 0));
        // Runs the work the gesture posted, so the load or refresh has begun before the test
        // starts waiting.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void lessonsTabShowsTypeTabsAndAPagedGridThatOpensDetails() {
        openLessonsTab();
        waitForLessons(10);
        // One "全部" tab, then one tab per type from the backend, in server order.
        assertEquals(Arrays.asList("全部", "语文", "数学", "英语", "幼儿英语"), tabTexts());
        View first = grid.getChildAt(0), second = grid.getChildAt(1);
        assertEquals("小学语文阅读", text(first, R.id.name_text));
        assertEquals("50", text(first, R.id.price_text)); // showprice 1: the lowest formal class's unit price
        assertEquals("趣味数学思维", text(second, R.id.name_text));
        assertEquals("免费", text(second, R.id.price_text));

        // load more appends page 2 of the 14 lessons; a refresh starts again from page 1
        grid.scrollToPosition(9);
        shadowOf(getMainLooper()).idle();
        pull(true);
        // 14 = the 10 lessons of page 1 plus 4 on page 2.
        waitForLessons(14);
        grid.scrollToPosition(13);
        shadowOf(getMainLooper()).idle();
        pull(true); // past the last page: the grid stays as it was
        // The footer text is the only visible sign that the request for a third page has ended.
        waitUntil(() -> footerText().equals("加载失败"));
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(14, grid.getAdapter().getItemCount());
        grid.scrollToPosition(0);
        shadowOf(getMainLooper()).idle();
        // A down drag at the top is a refresh, so the grid drops back to the 10 lessons of page 1.
        pull(false);
        waitForLessons(10);

        // the first tab the user taps filters by its main type, a tab with a level by that level
        tapTab(2);
        waitForLessons(1);
        assertEquals("趣味数学思维", text(grid.getChildAt(0), R.id.name_text));
        tapTab(4);
        // The name is checked as well as the count, since the previous filter also showed one row
        // and a count alone would pass before the new list arrives.
        waitUntil(() -> grid.getChildCount() == 1 && "英语启蒙儿歌".equals(text(grid.getChildAt(0), R.id.name_text)));
        tapTab(0);
        waitForLessons(10);

        tap(grid.getChildAt(0));
        // getNextStartedActivity removes the intent it returns, so the search check below sees
        // only its own start.
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(LessonDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The tapped lesson travels as the serializable "mLessonInfo" extra.
        assertEquals("小学语文阅读", ((LessonInfo) details.getSerializableExtra("mLessonInfo")).mLessonName);

        tap(root.findViewById(R.id.search_view));
        assertEquals(UserSearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedRepliesShowTheRetryViewAndARetryBuildsTheTabsOnce() {
        TestSupport.backend();
        Robolectric.setupActivity(MainActivity.class); // the application's HTTP client exists from here on
        // The failure body carries code 500 and a msg, and that msg is what the toast shows.
        replyOnce("gethometypes", body -> "{\"success\":false,\"code\":500,\"msg\":\"服务器维护中\"}");
        openLessonsTab();
        View reload = root.findViewById(R.id.reload_view);
        waitUntil(() -> reload.getVisibility() == View.VISIBLE);
        assertEquals("服务器维护中", ShadowToast.getTextOfLatestToast());
        // No tabs are built while the type load has failed.
        assertEquals(0, tabs.getTabCount());
        tap(reload);
        waitForLessons(10);
        // The retry builds exactly 5 tabs, the same as a clean load.
        assertEquals(5, tabs.getTabCount());

        // the lessons of a tab fail to arrive: the retry view again, and the retry keeps the chosen tab
        replyOnce("QueryLessonCanOrder", null);
        tapTab(3);
        waitUntil(() -> reload.getVisibility() == View.VISIBLE);
        tap(reload);
        waitForLessons(10);
        assertEquals(Arrays.asList("全部", "语文", "数学", "英语", "幼儿英语"), tabTexts());
        // The retry reloads the chosen tab and leaves the selection where it was.
        assertEquals(3, tabs.getSelectedTabPosition());
        assertEquals("英语自然拼读", text(grid.getChildAt(0), R.id.name_text));
        assertEquals(View.GONE, reload.getVisibility());
    }

    @Test
    public void aCancelledTypeLoadDeliversNoTypes() {
        TestSupport.backend();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        int[] got = {0};
        ArrayList<LessonTypeInfo> types = new ArrayList<>();
        LessonTypeLoader loader = new LessonTypeLoader(main, (event, value) -> got[0] = event, 3, LessonTypeLoader.KEY_MAIN_LIST);
        CountDownLatch cancelled = new CountDownLatch(1); // the reply waits until the load is cancelled
        holdReply("gethometypes", cancelled);
        // The cancel must follow the start and precede countDown, so the held reply lands in a
        // load that is already cancelled.
        loader.loadLessonTypes(types);
        loader.onCancel(null);
        cancelled.countDown();
        waitUntil(() -> got[0] != 0);
        assertEquals(-1001, got[0]);
        assertEquals(0, types.size());
    }

    @Test
    public void theListStaysWhenShownAgainAndARecreatedScreenBuildsTheTabsOnTheChosenType() {
        openLessonsTab();
        waitForLessons(10);
        // A count still at 10 shows that showing the tab again neither reloads nor duplicates the
        // list.
        main.getSupportFragmentManager().findFragmentByTag("2").setUserVisibleHint(true); // as a paging host shows it again
        assertEquals(10, grid.getAdapter().getItemCount());
        tapTab(2);
        waitForLessons(1);
        // Recreating destroys the old views, so findViews must fetch the new ones.
        controller.recreate();
        findViews();
        // One lesson after recreation shows that the "数学" filter survived.
        waitForLessons(1);
        assertEquals(Arrays.asList("全部", "语文", "数学", "英语", "幼儿英语"), tabTexts());
        assertEquals(2, tabs.getSelectedTabPosition());
    }

    @Test
    public void pricesShowFreeWhenTheServerHidesThem() {
        TestSupport.backend();
        Robolectric.setupActivity(MainActivity.class);
        // The lambda gets the backend's own reply body and flips only its showprice flag.
        replyOnce("gethometypes", body -> body.replace("\"showprice\":1", "\"showprice\":0"));
        openLessonsTab();
        waitForLessons(10);
        // Checks each row that is laid out.
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertEquals("免费", text(grid.getChildAt(i), R.id.price_text));
        }
    }
}

/*
 * Tests the lesson search screen. open() prepares the backend, builds the screen and keeps its
 * RecyclerView; lessons() and hint() read the list's state, counting around a hint header and a
 * load-more footer. One test searches from the keyboard, loads a second page by scrolling to the
 * end, and opens a result. The other shows the no-match hint and a failed reply recovered through
 * the reload view.
 */
package com.norrorix.work.jiumanstore.a.user;

import static android.os.Looper.getMainLooper;
import static com.norrorix.work.jiumanstore.TestSupport.replyOnce;
import static com.norrorix.work.jiumanstore.TestSupport.tap;
import static com.norrorix.work.jiumanstore.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.TestSupport;
import com.norrorix.work.jiumanstore.a.lesson.LessonDetailsActivity;
import com.norrorix.work.jiumanstore.bean.LessonInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UserSearchActivityTest {

    private UserSearchActivity search;
    private RecyclerView list;

    private void open() {
        TestSupport.backend();
        search = Robolectric.buildActivity(UserSearchActivity.class).setup().get();
        list = search.findViewById(R.id.recycler_view);
    }

    /** Lessons in the list: the adapter also holds the hint header and the load-more footer. */
    private int lessons() {
        // Returns -1 before an adapter is set, so waits on a count cannot pass early; for example,
        // 12 adapter items mean 10 lessons.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount() - 2;
    }

    private String hint() {
        // The header is child 0 only while the list is at its top; a missing child or view reads
        // as an empty string.
        TextView hint = list.getChildAt(0) == null ? null : list.getChildAt(0).findViewById(R.id.hint_text);
        return hint == null ? "" : hint.getText().toString();
    }

    @Test
    public void searchByNameFromTheKeyboardPagesAndOpensAResult() {
        open();
        EditText edit = search.findViewById(R.id.message_edit);
        edit.setText("英语");
        // Sending from the keyboard starts the search without a tap on search_text.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // A full first page holds 10 lessons.
        waitUntil(() -> lessons() == 10 && hint().equals("已找到与“英语”相关的课程"));

        // scrolling to the end of a full page asks for the next one
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // Idles three seconds so the scroll settles and the load-more request goes out.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The next page adds one lesson, 11 in all, and the reload view stays hidden.
        waitUntil(() -> lessons() == 11);
        assertEquals(View.GONE, search.findViewById(R.id.reload_view).getVisibility());

        list.scrollToPosition(0);
        shadowOf(getMainLooper()).idle();
        // Child 1 is the first lesson, after the hint header.
        View row = list.getChildAt(1);
        assertEquals("英语自然拼读", ((TextView) row.findViewById(R.id.title_text)).getText().toString());
        tap(row);
        Intent details = shadowOf(search).getNextStartedActivity();
        assertEquals(LessonDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The lesson reaches the details screen as the serializable extra mLessonInfo.
        assertEquals("英语自然拼读", ((LessonInfo) details.getSerializableExtra("mLessonInfo")).mLessonName);
    }

    @Test
    public void noMatchAndFailedRepliesAreShown() {
        open();
        EditText edit = search.findViewById(R.id.message_edit);
        edit.setText("物理");
        tap(search.findViewById(R.id.search_text));
        // No match leaves zero lessons and shows the sorry hint.
        waitUntil(() -> lessons() == 0 && hint().equals("很抱歉！未找到与“物理”相关的课程"));

        // Only the next lesson query fails, so the reload tap that follows succeeds.
        replyOnce("QueryLessonCanOrder", null);
        edit.setText("古诗");
        tap(search.findViewById(R.id.search_text));
        View reload = search.findViewById(R.id.reload_view);
        waitUntil(() -> reload.getVisibility() == View.VISIBLE);
        tap(reload);
        // The retry uses the text still in the box and finds one lesson.
        waitUntil(() -> lessons() == 1 && hint().equals("已找到与“古诗”相关的课程"));
    }
}

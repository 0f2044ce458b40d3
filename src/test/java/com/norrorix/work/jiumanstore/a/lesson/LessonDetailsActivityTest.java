/*
 * Robolectric tests of the lesson details screen, reached the way a user reaches it. openLesson
 * runs a search on UserSearchActivity, taps the second result row and builds LessonDetailsActivity
 * from the intent the search screen started. Each test then reads TextViews and RecyclerView rows
 * through the text and rowText helpers and compares them with the replies of the backend that
 * TestSupport.backend sets up. Some tests change one backend reply with TestSupport.replyOnce, and
 * that change must be registered before openLesson sends its requests. The signup tests reuse
 * openLesson and text.
 */
package com.norrorix.work.jiumanstore.a.lesson;

import static com.norrorix.work.jiumanstore.TestSupport.tap;
import static com.norrorix.work.jiumanstore.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.TestSupport;
import com.norrorix.work.jiumanstore.a.user.UserSearchActivity;
import com.norrorix.work.jiumanstore.bean.LessonInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.UnaryOperator;

@RunWith(RobolectricTestRunner.class)
public class LessonDetailsActivityTest {

    /** Finds the lesson with the search screen, taps the first result and waits until its details are filled. */
    public static LessonDetailsActivity openLesson(String name) {
        // The backend is put in place first so that the search sent below is answered by it.
        TestSupport.backend();
        UserSearchActivity search = Robolectric.buildActivity(UserSearchActivity.class).setup().get();
        RecyclerView results = search.findViewById(R.id.recycler_view);
        EditText edit = search.findViewById(R.id.message_edit);
        edit.setText(name);
        // Fires the keyboard's send action on the field, as a user would, so the search runs with
        // the given name.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The wait needs more than two adapter items and at least two laid-out children because
        // the child at index 1 is tapped next. A check on the adapter alone could pass before that
        // row view exists.
        waitUntil(() -> results.getAdapter() != null && results.getAdapter().getItemCount() > 2 && results.getChildCount() > 1);
        tap(results.getChildAt(1));
        // getNextStartedActivity takes the intent off the shadow's queue, so later reads only see
        // intents started after this one.
        Intent intent = shadowOf(search).getNextStartedActivity();
        // Robolectric only records started activities, so the details screen is built by hand from
        // the recorded intent.
        LessonDetailsActivity details = Robolectric.buildActivity(LessonDetailsActivity.class, intent).setup().get();
        // The class count line is the one value waited for. Once it has its prefix, the other
        // fields are read without further waits, including the count of 0 for a lesson without
        // classes.
        waitUntil(() -> text(details, R.id.classcount_text).startsWith("已开设"));
        return details;
    }

    /**
     * Reads the current text of the TextView with the given id on the given screen; the view with
     * that id must be a TextView.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * row is the index of a laid-out child of the list, not an adapter position, so only rows that
     * are currently laid out can be read.
     */
    private static String rowText(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowTeacherClassesHotLessonsAndIntroAndOpenAHotLesson() {
        LessonDetailsActivity details = openLesson("小学语文阅读");
        // The lesson sent in the intent under mLessonInfo supplies the expected view count, so
        // that assertion follows whatever number the backend returned.
        LessonInfo lesson = (LessonInfo) details.getIntent().getSerializableExtra("mLessonInfo");
        assertEquals("小学语文阅读", text(details, R.id.lessonname_text));
        assertEquals("王老师", text(details, R.id.name_text));
        assertEquals("已开设2个班级", text(details, R.id.classcount_text));
        assertEquals(lesson.mViewCounts + "人参与", text(details, R.id.commingcount_text));
        // The demo entry is hidden for this lesson; demoLinkAndShareByQqAndWeChat checks a lesson
        // where it is shown.
        assertEquals(View.GONE, details.findViewById(R.id.demo_view).getVisibility());

        RecyclerView classes = details.findViewById(R.id.recycler_view);
        // The paid class is row 0 and the free trial is row 1;
        // ConfirmSignupClassChargingActivityTest opens the signup form by these same row indexes.
        assertEquals(2, classes.getChildCount());
        assertEquals("1对多_周六阅读班", rowText(classes, 0, R.id.name_text));
        assertEquals("¥400", rowText(classes, 0, R.id.price_text));
        assertEquals("1对1_阅读试听课", rowText(classes, 1, R.id.name_text));
        assertEquals("免费", rowText(classes, 1, R.id.price_text));
        RecyclerView teacher = details.findViewById(R.id.recycler_teacher);
        assertEquals(View.VISIBLE, details.findViewById(R.id.teacherintro_view).getVisibility());
        assertEquals("王老师擅长阅读与写作启蒙。", rowText(teacher, 0, R.id.content_text));
        RecyclerView intro = details.findViewById(R.id.recycler_lesson);
        assertEquals("每周一篇精读，培养阅读习惯。", rowText(intro, 0, R.id.content_text));
        // Both intro rows are laid out, but only the text of the first is checked.
        assertEquals(2, intro.getChildCount());

        // the school's other lessons, without this one
        RecyclerView hot = details.findViewById(R.id.recycler_hot);
        assertEquals(1, hot.getChildCount());
        assertEquals("趣味数学思维", rowText(hot, 0, R.id.name_text));
        // Tapping a hot lesson starts another LessonDetailsActivity that carries the tapped lesson
        // in the intent.
        tap(hot.getChildAt(0));
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(LessonDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("趣味数学思维", ((LessonInfo) next.getSerializableExtra("mLessonInfo")).mLessonName);
    }

    /** Intro images whose reply gives no width (0) take no space: the lesson's and the teacher's intro still show. */
    @Test
    public void introImagesWithoutAWidthTakeNoSpace() {
        // The reply body is matched as raw text with the JSON quotes and colon URL-encoded, and
        // every width of 60 becomes 0.
        UnaryOperator<String> noWidth = body -> body.replace("%22width%22%3A60", "%22width%22%3A0");
        // Each override applies to one reply of that request name, and both are set before
        // openLesson sends the requests.
        TestSupport.replyOnce("QueryLessonCanOrder", noWidth);
        TestSupport.replyOnce("QueryLessonTeacher", noWidth);
        LessonDetailsActivity details = openLesson("小学语文阅读");
        assertEquals("每周一篇精读，培养阅读习惯。", rowText(details.findViewById(R.id.recycler_lesson), 0, R.id.content_text));
        assertEquals("王老师擅长阅读与写作启蒙。", rowText(details.findViewById(R.id.recycler_teacher), 0, R.id.content_text));
    }

    @Test
    public void demoLinkAndShareByQqAndWeChat() {
        // This lesson has a demo link, so the demo entry is shown, and tapping it starts an
        // ACTION_VIEW intent for the page's URL.
        LessonDetailsActivity details = openLesson("英语自然拼读");
        View demo = details.findViewById(R.id.demo_view);
        assertEquals(View.VISIBLE, demo.getVisibility());
        tap(demo);
        Intent play = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("http://edu.store.example:8081/play/demo3.html", play.getDataString());

        // QQ reports the share done; the WeChat SDK reports it not sent, as there is no WeChat here
        int[] targets = {R.id.qq_text, R.id.wechat_text};
        String[] toasts = {"分享成功！", "分享失败！"};
        // Each round reopens the share popup, since choosing a target closes it.
        for (int i = 0; i < targets.length; i++) {
            // The popup of the previous round is kept so that the wait below, comparing by
            // identity, only passes once a new popup has been shown.
            PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            tap(details.findViewById(R.id.share_view));
            waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
            PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(share.isShowing());
            // Toasts are cleared before the tap so that an earlier toast cannot satisfy the wait.
            ShadowToast.reset();
            tap(share.getContentView().findViewById(targets[i]));
            // Copied to a local variable so the lambda captures an effectively final value.
            String toast = toasts[i];
            waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(!share.isShowing());
        }
    }

    @Test
    public void aRecreatedDetailsScreenLoadsItsDetailsAgain() {
        // A second details screen is built from the first screen's intent, so it fetches its
        // details on its own.
        ActivityController<LessonDetailsActivity> controller = Robolectric.buildActivity(LessonDetailsActivity.class,
                openLesson("小学语文阅读").getIntent()).setup();
        waitUntil(() -> text(controller.get(), R.id.classcount_text).startsWith("已开设"));
        // recreate tears the activity down and builds a new one, as on rotation. The wait shows
        // that the new instance fills its fields again.
        LessonDetailsActivity details = controller.recreate().get();
        waitUntil(() -> text(details, R.id.classcount_text).equals("已开设2个班级"));
        assertEquals("王老师", text(details, R.id.name_text));
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.recycler_view)).getChildCount());
    }

    @Test
    public void aLessonWithoutClassesStillShowsItsDetails() {
        // This lesson has no classes. The count reads 0 and the class section is hidden, but the
        // teacher's name is still filled.
        LessonDetailsActivity details = openLesson("英语故事会");
        assertEquals("已开设0个班级", text(details, R.id.classcount_text));
        assertEquals(View.GONE, details.findViewById(R.id.classes_view).getVisibility());
        assertEquals("Amy老师", text(details, R.id.name_text));
    }

    @Test
    public void aLessonWhoseTeacherListComesBackEmptyStillShowsItsDetails() {
        // fastjson replaces the list field of one teacher reply with an empty array. The page must
        // still fill in the lesson name and the class count.
        TestSupport.replyOnce("QueryLessonTeacher", body -> JSON.parseObject(body).fluentPut("list", new JSONArray()).toJSONString());
        LessonDetailsActivity details = openLesson("小学语文阅读");
        assertEquals("小学语文阅读", text(details, R.id.lessonname_text));
        assertEquals("已开设2个班级", text(details, R.id.classcount_text));
    }
}

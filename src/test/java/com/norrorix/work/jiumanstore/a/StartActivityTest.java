/*
 * Drives the splash screen into the main screen under Robolectric, with the in-process Backend
 * started first. The first test advances the paused main looper until the splash's delayed start
 * of MainActivity fires. It builds MainActivity from that intent, then clicks each bottom tab in
 * turn. After each click, assertShown checks that the fragment tagged with the tab's index is the
 * visible one, its label has the selected color, and every other created tab fragment is hidden.
 * The second test taps skip and checks that MainActivity starts at once and that letting the timer
 * run afterwards starts nothing more.
 */
package com.norrorix.work.jiumanstore.a;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.TestSupport;
import com.norrorix.work.jiumanstore.fragment.HomeFragment;
import com.norrorix.work.jiumanstore.fragment.LessonFragment;
import com.norrorix.work.jiumanstore.fragment.MineFragment;
import com.norrorix.work.jiumanstore.fragment.WorkFragment;
import com.norrorix.work.jiumanstore.utils.StoragePath;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void splashHandsOverToMainWhereEachTabShowsItsFragment() throws InterruptedException {
        Backend.start();
        ActivityController<StartActivity> splash = Robolectric.buildActivity(StartActivity.class).setup();
        // idleFor moves Robolectric's paused main-looper clock on by two seconds, so delayed posts
        // from the splash run without real waiting; getNextStartedActivity then takes the intent
        // they fired.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        // Checks that the splash set up a storage path that resolves to an absolute file path.
        assertTrue(new File(StoragePath.getApkPath(splash.get())).isAbsolute());

        // MainActivity is built from the splash's own intent so any extras it carries reach it;
        // before any tap, index 0 (home) must be the one shown.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(getMainLooper()).idle();
        assertShown(main, 0, HomeFragment.class, R.id.home_text);

        // Parallel arrays, one column per step: the tab to click, its label, the fragment class
        // expected and its tag index; the last step goes back to home, so showing an already
        // created fragment again is checked too.
        int[] tabs = {R.id.study_view, R.id.oto_view, R.id.mine_view, R.id.home_view};
        int[] texts = {R.id.study_text, R.id.oto_text, R.id.mine_text, R.id.home_text};
        Class<?>[] fragments = {WorkFragment.class, LessonFragment.class, MineFragment.class, HomeFragment.class};
        int[] indexes = {1, 2, 3, 0};
        for (int i = 0; i < tabs.length; i++) {
            Thread.sleep(600); // AppUtils.isDoubleClick drops a tap within 530 ms of the last
            main.findViewById(tabs[i]).performClick();
            // Runs the fragment transaction the click committed before the screen is checked.
            shadowOf(getMainLooper()).idle();
            assertShown(main, indexes[i], fragments[i], texts[i]);
        }
    }

    @Test
    public void skipButtonStartsMainAtOnceAndOnce() {
        Backend.start();
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        TestSupport.tap(splash.findViewById(R.id.skip_text));
        // The start is recorded without advancing the looper, so it must happen inside the tap
        // itself.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Letting the splash's two-second delay elapse must not start MainActivity a second time,
        // which the assertNull below checks.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Looks the fragment up by its tag, the index as a string, and requires it to have the given
     * type, be visible, have a view, and be the index MainActivity reports as current.
     */
    private static void assertShown(MainActivity main, int index, Class<?> type, int textId) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(index));
        assertTrue(type.isInstance(fragment));
        assertTrue(fragment.isVisible());
        assertTrue(fragment.getView() != null);
        assertEquals(index, main.getCurrentIndex());
        assertEquals(ContextCompat.getColor(main, R.color.color_tv_main_activity_selected),
                ((TextView) main.findViewById(textId)).getCurrentTextColor());
        // Tags 0 to 3 cover the four tabs; a tag never created yields null and is skipped, so only
        // fragments that exist must be hidden.
        for (int i = 0; i < 4; i++) {
            Fragment other = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
            if (i != index && other != null) {
                assertTrue(other.isHidden());
            }
        }
    }
}

/*
 * Exercises the Mine tab of the main screen. The header name comes from the stored user and
 * follows sign-in, profile edits and logouts, which the tab notices once it is paused and resumed.
 * When signed in, each row opens its own screen; when signed out, each opens the login screen.
 * registerWithAvatar gives a user an avatar on the server by copying a stub image into the backend
 * upload store. Queued starts are drained before each tap so the assertion sees only the start
 * that tap caused.
 */
package com.norrorix.work.jiumanstore.fragment;

import static com.norrorix.work.jiumanstore.TestSupport.backend;
import static com.norrorix.work.jiumanstore.TestSupport.register;
import static com.norrorix.work.jiumanstore.TestSupport.signIn;
import static com.norrorix.work.jiumanstore.TestSupport.tap;
import static com.norrorix.work.jiumanstore.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.a.MainActivity;
import com.norrorix.work.jiumanstore.a.user.LoginsActivity;
import com.norrorix.work.jiumanstore.a.user.UserCouponActivity;
import com.norrorix.work.jiumanstore.a.user.UserDaliyTaskActivity;
import com.norrorix.work.jiumanstore.a.user.UserFinishedLessonListActivity;
import com.norrorix.work.jiumanstore.a.user.UserRecommendActivity;
import com.norrorix.work.jiumanstore.a.user.UserSetActivity;
import com.norrorix.work.jiumanstore.a.user.UserWealthActivity;
import com.norrorix.work.jiumanstore.a.work.MyWorkActivity;
import com.norrorix.work.jiumanstore.bean.UserInfo;
import com.norrorix.work.jiumanstore.database.UserDao;
import com.norrorix.work.jiumanstore.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /**
     * The order matches the screens array in the first test, position by position.
     */
    private static final int[] ROWS = {R.id.user_view, R.id.work_view, R.id.mission_view, R.id.wealth_view,
            R.id.coupon_view, R.id.recommend_view, R.id.set_view};

    /** A user who finished the profile at the first login has an avatar on the server. */
    private static void registerWithAvatar(String phone) throws Exception {
        register(phone, "123456");
        // The image file name is derived from the phone, so each user gets their own upload.
        String image = "u" + phone + ".png";
        // REPLACE_EXISTING lets the copy overwrite a file left by an earlier run; without it
        // Files.copy throws FileAlreadyExistsException.
        Files.copy(new File("stubs/data/img/blue.png").toPath(), backend().upload(image).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Points the user record at the uploaded file name.
        backend().user(phone).headimg = image;
    }

    private static ActivityController<MainActivity> mineTab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        tap(main.get().findViewById(R.id.mine_view));
        return main;
    }

    private static String name(MainActivity main) {
        return ((TextView) main.findViewById(R.id.name_text)).getText().toString();
    }

    private static String next(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Returns null when nothing was started, so the assertion reports a mismatch rather than a
        // NullPointerException.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void signedInUserSeesNameFromTUsersAndEachRowOpensItsScreen() throws Exception {
        registerWithAvatar("13300000001");
        ActivityController<MainActivity> controller = mineTab();
        MainActivity main = controller.get();
        assertEquals("点击登录", name(main));

        signIn("13300000001");
        // The header only picks up the new sign-in after a pause and resume.
        controller.pause().resume();
        waitUntil(() -> name(main).equals("u13300000001"));

        Class<?>[] screens = {MyWorkActivity.class, UserFinishedLessonListActivity.class, UserDaliyTaskActivity.class,
                UserWealthActivity.class, UserCouponActivity.class, UserRecommendActivity.class, UserSetActivity.class};
        for (int i = 0; i < ROWS.length; i++) {
            while (shadowOf(main).getNextStartedActivity() != null) ; // what the start itself opened
            tap(main.findViewById(ROWS[i]));
            // The work row asks the backend first, so its start arrives later and is waited for
            // with peek, which leaves the intent in place for next().
            if (ROWS[i] == R.id.work_view) { // asks for the finished works first, then opens their screen
                waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
            }
            assertEquals(screens[i].getName(), next(main));
        }
    }

    /** No avatar and no finished works: the name shows, the grade dialog opens empty; a logout elsewhere clears the header. */
    @Test
    public void userWithoutAvatarOrFinishedWorksThenALogoutOnAnotherScreen() {
        backend();
        // This user gets no avatar, unlike the users set up by registerWithAvatar.
        signIn("13300000003");
        ActivityController<MainActivity> controller = mineTab();
        MainActivity main = controller.get();
        waitUntil(() -> name(main).equals("u13300000003"));

        while (shadowOf(main).getNextStartedActivity() != null) ;
        tap(main.findViewById(R.id.work_view));
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The finished-lessons screen is built from the intent the work row started, so its own
        // views can be driven.
        UserFinishedLessonListActivity finished = Robolectric.buildActivity(UserFinishedLessonListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        tap(finished.findViewById(R.id.tv_more_lesson));
        // The latest dialog is the one tv_more_lesson opened.
        Dialog grades = ShadowDialog.getLatestDialog();
        // Confirming closes the dialog even when there are no finished works to choose from.
        tap(grades.findViewById(R.id.tv_confirm));
        assertFalse(grades.isShowing());

        // The logout happens on a separately built settings screen; the main screen sees it only
        // after its resume.
        tap(Robolectric.buildActivity(UserSetActivity.class).setup().get().findViewById(R.id.exit_text));
        controller.pause().resume();
        waitUntil(() -> name(main).equals("点击登录"));
    }

    @Test
    public void nameFollowsAProfileEditAndIsClearedAfterLogout() throws Exception {
        registerWithAvatar("13300000002");
        signIn("13300000002");
        ActivityController<MainActivity> controller = mineTab();
        MainActivity main = controller.get();
        waitUntil(() -> name(main).equals("u13300000002"));

        // the profile screen stores the edited user in t_users; back on the tab it is read again
        UserInfo user = UserDao.getInstance(main).getUser(AppUtils.getLoginUid(main));
        user.mName = "小明";
        UserDao.getInstance(main).saveUser(user);
        // The resume makes the tab read the edited name from t_users.
        controller.pause().resume();
        waitUntil(() -> name(main).equals("小明"));

        UserSetActivity set = Robolectric.buildActivity(UserSetActivity.class).setup().get();
        tap(set.findViewById(R.id.exit_text));
        assertEquals("", UserDao.getInstance(main).getUser(user.mUserId).mUserId);
        // The logout starts a new main screen, built here from that intent to check a fresh
        // header.
        Intent back = shadowOf(set).getNextStartedActivity();
        MainActivity again = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        // Polls until the header view exists before it is read.
        waitUntil(() -> again.findViewById(R.id.name_text) != null);
        assertEquals("点击登录", name(again));

        for (int row : ROWS) { // logged out, every row is behind the login gate
            while (shadowOf(again).getNextStartedActivity() != null) ;
            // With no one signed in, every row's tap must start the login screen.
            tap(again.findViewById(row));
            assertEquals(LoginsActivity.class.getName(), next(again));
        }
    }
}

/*
 * Tests the settings screen. The first test reaches it from the Mine tab, writes files into two
 * cache folders before setup so the first size measurement includes them, clears them through the
 * confirm dialog, then logs out and checks the local stores and the restart intent back to the
 * Mine tab. The same controller is then resumed and recreated to check the logged-out layout and a
 * fresh measurement. The second test checks that each row starts its screen and that back
 * finishes. next() finds a started intent by class, while write() and text() are small file and
 * view helpers.
 */
package com.norrorix.work.jiumanstore.a.user;

import static com.norrorix.work.jiumanstore.TestSupport.tap;
import static com.norrorix.work.jiumanstore.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.TestSupport;
import com.norrorix.work.jiumanstore.a.MainActivity;
import com.norrorix.work.jiumanstore.database.UserDao;
import com.norrorix.work.jiumanstore.fragment.MineFragment;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.PreferenceHelper;
import com.norrorix.work.jiumanstore.utils.StoragePath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class UserSetActivityTest {

    @Test
    public void settingsFromTheMineTabClearTheCacheAndExitLogsOut() throws IOException {
        String phone = "13700000001";
        TestSupport.signIn(phone);
        // The backend's id for this phone, used later to look up the local UserDao row.
        String uid = TestSupport.backend().user(phone).id;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.mine_view));
        tap(main.findViewById(R.id.set_view));
        ActivityController<UserSetActivity> controller =
                Robolectric.buildActivity(UserSetActivity.class, next(main, UserSetActivity.class));
        // 1.5 MB in two of the cache folders before the screen measures them
        File images = write(StoragePath.getImageCachePath(main), 1024 * 1024);
        File temp = write(StoragePath.getTempPath(main), 512 * 1024);
        UserSetActivity settings = controller.setup().get();
        assertEquals("设置", text(settings, R.id.title_text));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.user_view).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.exit_text).getVisibility());
        // 1 MB plus 512 KB shows as 1.5M; the size arrives later, hence the wait.
        waitUntil(() -> "1.5M".equals(text(settings, R.id.size_text)));

        tap(settings.findViewById(R.id.clear_view));
        // The confirm dialog is the latest one shown right after the tap.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定要清理吗？", ((TextView) confirm.findViewById(R.id.msg_text)).getText().toString());
        tap(confirm.findViewById(R.id.cancel_text)); // "取消" keeps the files
        assertFalse(confirm.isShowing());
        assertTrue(images.exists());
        tap(settings.findViewById(R.id.clear_view));
        // Confirming deletes the files, and the size drops to 0M.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.sure_text));
        waitUntil(() -> "0M".equals(text(settings, R.id.size_text)));
        assertFalse(images.exists() || temp.exists());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the wait dialog is gone

        tap(settings.findViewById(R.id.exit_text));
        // After exit, the UserDao lookup yields an empty id, and the login flag, first-login uid
        // and stored user name are all emptied.
        assertEquals("", UserDao.getInstance(settings).getUser(uid).mUserId);
        assertFalse(AppUtils.isLoggedIn(settings));
        assertEquals("", AppUtils.getFirstLoginUid(settings));
        assertEquals("", PreferenceHelper.getInstance().getString(settings, "loginUName", "x"));
        Intent again = next(settings, MainActivity.class);
        // Index 3 is the Mine tab, as the restarted activity confirms by its fragment tagged 3;
        // CLEAR_TOP drops the screens above MainActivity.
        assertEquals(3, again.getIntExtra("mCurrentFragemntIndex", 0));
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, again).setup().get();
        assertEquals(3, restarted.getCurrentIndex());
        assertTrue(restarted.getSupportFragmentManager().findFragmentByTag("3") instanceof MineFragment);

        // Pausing and resuming makes the screen show its logged-out layout without the user row or
        // exit button.
        controller.pause().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, settings.findViewById(R.id.user_view).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.exit_text).getVisibility());
        // recreate gives a new activity instance, whose size text has to be filled again.
        UserSetActivity rotated = controller.recreate().get();
        waitUntil(() -> "0M".equals(text(rotated, R.id.size_text))); // measured again, not left blank
    }

    @Test
    public void rowsOpenPasswordAboutAndProfileScreens() {
        TestSupport.signIn("13700000002");
        Robolectric.buildActivity(MainActivity.class).setup();
        UserSetActivity settings = Robolectric.buildActivity(UserSetActivity.class).setup().get();
        // Rows and screens pair up by index.
        int[] rows = {R.id.password_view, R.id.us_view, R.id.update_view};
        Class<?>[] screens = {UserChangePasswordActivity.class, UserAboutUsActivity.class, UserAmendActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tap(settings.findViewById(rows[i]));
            // next() asserts the expected screen was started, so the loop needs no other check.
            next(settings, screens[i]);
        }
        tap(settings.findViewById(R.id.back_view));
        assertTrue(settings.isFinishing());
    }

    static Intent next(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Intents with no component, or naming another class, are taken off the queue and dropped,
        // so a later call sees only newer intents.
        while (intent != null && !screen.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
            intent = shadowOf(activity).getNextStartedActivity(); // skips the system's permission screen
        }
        // Fails with a message naming the screen once the queue runs out.
        assertTrue(screen.getSimpleName() + " started", intent != null);
        return intent;
    }

    private static File write(String folder, int size) throws IOException {
        // Creates the folder if the screen has not yet; an existing folder is fine.
        new File(folder).mkdirs();
        File file = new File(folder, "cached.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only the length matters for the measured size, so the bytes are all zero.
            out.write(new byte[size]);
        }
        return file;
    }

    private static String text(Activity activity, int id) {
        // The view must be a TextView, or the cast throws ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

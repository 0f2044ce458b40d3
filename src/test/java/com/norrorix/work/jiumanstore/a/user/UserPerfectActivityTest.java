/*
 * Drives the profile-completion screen reached after a first SMS login, through Robolectric and
 * the test backend from TestSupport. The test signs in on the login screen, builds the profile
 * screen from the intent the login started, then fills the fields step by step and checks the
 * toast each incomplete submit shows. Once an avatar file is set, the first submit is made to lose
 * its UploadFile reply and the second one succeeds. Afterwards the backend user record, the
 * uploaded bytes, the stored login uid and the local UserDao row are compared with what was
 * entered. The static helpers clippedPicture and pickSex can be called from other tests in the
 * package.
 */
package com.norrorix.work.jiumanstore.a.user;

import static com.norrorix.work.jiumanstore.TestSupport.tap;
import static com.norrorix.work.jiumanstore.TestSupport.waitUntil;
import static com.norrorix.work.jiumanstore.a.user.LoginsActivityTest.text;
import static com.norrorix.work.jiumanstore.a.user.LoginsActivityTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.PopupWindow;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.TestSupport;
import com.norrorix.work.jiumanstore.bean.UserInfo;
import com.norrorix.work.jiumanstore.database.UserDao;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.file.FileUtil;
import com.norrorix.work.jiumanstore.utils.tool.PasswordEncoder;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UserPerfectActivityTest {

    /**
     * Taken from TestSupport for each test instance; the test reads user records and uploaded
     * files from it after the screen has submitted.
     */
    private final Backend backend = TestSupport.backend();

    /** A picture as the clip screen saves it, for the screen's setAvatarFile. */
    static File clippedPicture(Activity activity) {
        // A 40×40 solid red bitmap gives a small PNG whose bytes are compared byte for byte with
        // the upload later.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // Written as clip.png in the directory FileUtil reports for this activity.
        File file = new File(FileUtil.getInstance().getSaveDir(activity), "clip.png");
        FileUtil.getInstance().saveBitmap(bitmap, file, 100);
        return file;
    }

    /** Picks an entry of the sex popup that the screen has just shown. */
    static void pickSex(int id) {
        // Reads the latest popup Robolectric recorded for the application, so this must be called
        // right after the tap that opens the sex popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        tap(popup.getContentView().findViewById(id));
        // Tapping an entry is expected to dismiss the popup by itself.
        assertFalse(popup.isShowing());
    }

    @Test
    public void completingTheProfileAfterTheFirstSmsLoginSavesEveryFieldAndClosesBothScreens() throws Exception {
        String phone = "13800000011";
        LoginsActivity login = LoginsActivityTest.openLogin();
        // The code requested for this phone is typed into sms_edit, and tapping action_text then
        // performs the SMS login.
        type(login, R.id.sms_edit, LoginsActivityTest.requestCode(login, phone));
        tap(login.findViewById(R.id.action_text));
        // The login starts the next screen later, so the test polls until an intent is queued
        // before taking it.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        UserPerfectActivity perfect = Robolectric.buildActivity(UserPerfectActivity.class, next).setup().get();
        // The avatar the backend assigned at sign-up, kept to prove later that the upload replaced
        // it.
        String defaultAvatar = backend.user(phone).headimg;

        tap(perfect.findViewById(R.id.sex_text));
        pickSex(R.id.female_text);
        assertEquals("女", text(perfect, R.id.sex_text));
        type(perfect, R.id.name_edit, "王小明");
        type(perfect, R.id.wx_edit, "wx_wang");
        // Name, WeChat and sex are filled but the password is not, so submit is refused with the
        // incomplete-info toast.
        tap(perfect.findViewById(R.id.login_text));
        assertEquals("信息不完整", ShadowToast.getTextOfLatestToast());
        type(perfect, R.id.password_edit, "pw1138");
        // Every text field is filled now, but with no avatar the screen asks for one instead of
        // submitting.
        tap(perfect.findViewById(R.id.login_text));
        assertEquals("请选择头像", ShadowToast.getTextOfLatestToast());

        File picture = clippedPicture(perfect);
        // Hands the screen the saved picture as its avatar directly.
        perfect.setAvatarFile(picture);
        // a lost upload closes the wait dialog and submits nothing
        TestSupport.replyOnce("UploadFile", null);
        tap(perfect.findViewById(R.id.login_text));
        Dialog wait = ShadowDialog.getLatestDialog();
        // Polls until the wait dialog closes; the screen must still be open because the lost
        // upload submitted nothing.
        waitUntil(() -> !wait.isShowing());
        assertFalse(perfect.isFinishing());
        // This submit meets a normal UploadFile reply, so the upload and save go through and the
        // screen finishes.
        tap(perfect.findViewById(R.id.login_text));
        waitUntil(perfect::isFinishing);

        Backend.User user = backend.user(phone);
        assertEquals("王小明", user.uname);
        assertEquals("女", user.sex);
        assertEquals("wx_wang", user.wx);
        // The backend holds the password in PasswordEncoder form, not as typed.
        assertEquals(PasswordEncoder.encode("pw1138"), user.password);
        // The new headimg must differ from the default and name an upload whose bytes equal the
        // picture's.
        assertNotEquals(defaultAvatar, user.headimg);
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(backend.upload(user.headimg).toPath()));
        // Besides the backend, the screen records the user as logged in locally and writes a
        // UserDao row.
        assertEquals(user.id, AppUtils.getLoginUid(perfect));
        UserInfo saved = UserDao.getInstance(perfect).getUser(user.id);
        assertEquals("王小明", saved.mName);
        assertEquals("wx_wang", saved.mWeChat);
        assertEquals(user.headimg, saved.mAvatarImage);
        // Completing the profile also finishes the login screen that started it.
        assertTrue(login.isFinishing());
    }
}

/*
 * Drives the login screen under Robolectric against the shared test backend. It covers asking for
 * SMS codes, logging in by code and by password, and the screens that send a logged-out user to
 * login. The static helpers openLogin, type, text and requestCode are reused by the other
 * user-screen tests in this package. requestCode types the phone, taps the code button and polls
 * until the backend has recorded a code for that number, so a test can enter the exact code a user
 * would receive. Failures are staged with TestSupport.replyOnce, which rewrites the next reply to
 * the named request or, given null, loses it.
 */
package com.norrorix.work.jiumanstore.a.user;

import static android.os.Looper.getMainLooper;
import static com.norrorix.work.jiumanstore.TestSupport.tap;
import static com.norrorix.work.jiumanstore.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.TestSupport;
import com.norrorix.work.jiumanstore.a.MainActivity;
import com.norrorix.work.jiumanstore.a.home.SelectLvActivity;
import com.norrorix.work.jiumanstore.bean.UserInfo;
import com.norrorix.work.jiumanstore.database.UserDao;
import com.norrorix.work.jiumanstore.dialog.ToastDialog;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.StoragePath;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginsActivityTest {

    /**
     * Tests read users, sent codes and uploaded files back from this backend to check what the
     * screen sent; the static helpers call TestSupport.backend() themselves because they have no
     * instance.
     */
    private final Backend backend = TestSupport.backend();

    /** The login screen as a user reaches it, with the storage root set as the splash does. */
    static LoginsActivity openLogin() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // anything is typed.
        LoginsActivity login = Robolectric.buildActivity(LoginsActivity.class).setup().get();
        StoragePath.setParentPath(login, Environment.getExternalStorageDirectory() + File.separator);
        return login;
    }

    /**
     * Sets the text directly, without key events; the id must name an EditText or the cast fails.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Works for any TextView, EditText included, and returns a plain String so assertEquals
     * compares by content.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Asks for a code on the login screen and returns the code the backend printed. */
    static String requestCode(LoginsActivity login, String phone) {
        type(login, R.id.phone_edit, phone);
        tap(login.findViewById(R.id.getsms_view));
        // The code request is asynchronous, so reading the backend right after the tap could still
        // see null; the code is read again below because the lambda's result is not kept.
        waitUntil(() -> TestSupport.backend().lastSmsCode(phone) != null);
        return TestSupport.backend().lastSmsCode(phone);
    }

    @Test
    public void smsCodeIsSentOnlyToAValidPhoneAndTheButtonCountsDownSixtySeconds() throws InterruptedException {
        LoginsActivity login = openLogin();
        View button = login.findViewById(R.id.getsms_view);

        type(login, R.id.phone_edit, "12800000001"); // 11 digits, but no mobile prefix
        tap(button);
        // The rejected number is reported only by a toast carrying the wrong-number string
        // resource.
        assertEquals(login.getString(R.string.jm_please_enter_right_phone_number), ShadowToast.getTextOfLatestToast());
        // Sleeping and then draining the main looper gives any request that had been sent time to
        // reach the backend, so the null below means none was sent rather than not yet.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertNull(backend.lastSmsCode("12800000001"));
        assertTrue(button.isEnabled());

        requestCode(login, "13800000001");
        // A valid request starts the countdown: the label shows the 60-second wait and the button
        // stays disabled until it ends.
        assertEquals("60秒后重新获取", text(login, R.id.getsms_text));
        assertFalse(button.isEnabled());
        // Advancing the main looper's clock by 61 seconds runs the whole 60-second countdown plus
        // one more second, after which the label is back to its idle text and the button is
        // enabled.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", text(login, R.id.getsms_text));
        assertTrue(button.isEnabled());
    }

    @Test
    public void firstSmsLoginUploadsTheDefaultAvatarAndOpensTheProfileToComplete() {
        String phone = "13800000002";
        LoginsActivity login = openLogin();
        String code = requestCode(login, phone);

        // Appending a digit makes the code wrong whatever the backend sent.
        type(login, R.id.sms_edit, code + "9");
        tap(login.findViewById(R.id.action_text));
        // A wrong code is shown in the inline error_text, not as a toast or dialog.
        waitUntil(() -> login.findViewById(R.id.error_text).getVisibility() == View.VISIBLE);
        assertEquals("验证码错误", text(login, R.id.error_text));

        type(login, R.id.sms_edit, code);
        tap(login.findViewById(R.id.action_text));
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(UserPerfectActivity.class.getName(), next.getComponent().getClassName());
        Backend.User user = backend.user(phone);
        // A first login gives the new user a headimg that names a non-empty upload, which is the
        // default avatar.
        assertFalse(user.headimg.isEmpty());
        assertTrue(backend.upload(user.headimg).length() > 0);
        // The profile screen receives the UserInfo under the extra "mUserInfo", carrying that
        // uploaded avatar and an mPassword of 0.
        UserInfo handed = (UserInfo) next.getSerializableExtra("mUserInfo");
        assertEquals(user.headimg, handed.mAvatarImage);
        assertEquals(0, handed.mPassword);
        // nothing is saved until the profile is complete
        assertEquals(user.id, AppUtils.getFirstLoginUid(login));
        // Only the first-login uid holds the id: the user is not logged in, and the login screen
        // stays open behind the profile screen.
        assertFalse(AppUtils.isLoggedIn(login));
        assertFalse(login.isFinishing());
    }

    @Test
    public void aLostDefaultAvatarUploadStillEndsTheSmsLogin() {
        LoginsActivity login = openLogin();
        type(login, R.id.sms_edit, requestCode(login, "13800000004"));
        // Losing the reply to the default avatar's upload must neither stop the login from
        // reaching the profile screen nor leave the wait dialog showing.
        TestSupport.replyOnce("UploadFile", null);
        tap(login.findViewById(R.id.action_text));
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(UserPerfectActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void passwordLoginSavesTheUserAndClosesWhileAFailureOrWrongPasswordShowsWhy() {
        String phone = "13800000003";
        TestSupport.register(phone, "secret7");
        LoginsActivity login = openLogin();
        EditText field = login.findViewById(R.id.sms_edit);

        // Switching to password mode makes the hint and the code button INVISIBLE, so they keep
        // their space. It also relabels the switch to offer code login and changes the field's
        // hint to ask for a password.
        tap(login.findViewById(R.id.type_text));
        assertEquals(View.INVISIBLE, login.findViewById(R.id.hint_text).getVisibility());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.getsms_view).getVisibility());
        assertEquals(login.getString(R.string.jm_login_by_identifying_str), text(login, R.id.type_text));
        assertEquals(login.getString(R.string.jm_please_enter_password_code), field.getHint().toString());

        type(login, R.id.phone_edit, phone);
        type(login, R.id.sms_edit, "secret7");
        // With the login reply lost, the failure appears in a ToastDialog whose msg_text carries
        // the network-unavailable message, and the user stays logged out.
        TestSupport.replyOnce("loginmobile", null);
        tap(login.findViewById(R.id.action_text));
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ToastDialog);
        TextView shown = ShadowDialog.getLatestDialog().findViewById(R.id.msg_text);
        assertTrue(shown.getText().toString().contains("网络不可用"));
        assertFalse(AppUtils.isLoggedIn(login));

        // A wrong password is reported inline in error_text, the same way a wrong code is.
        type(login, R.id.sms_edit, "secret8");
        tap(login.findViewById(R.id.action_text));
        waitUntil(() -> login.findViewById(R.id.error_text).getVisibility() == View.VISIBLE);
        assertEquals("密码错误", text(login, R.id.error_text));
        assertFalse(AppUtils.isLoggedIn(login));

        type(login, R.id.sms_edit, "secret7");
        tap(login.findViewById(R.id.action_text));
        // The right password saves the login uid and the user's row in UserDao, and then the
        // screen finishes.
        waitUntil(() -> AppUtils.isLoggedIn(login));
        String id = backend.user(phone).id;
        assertEquals(id, AppUtils.getLoginUid(login));
        UserInfo saved = UserDao.getInstance(login).getUser(id);
        assertEquals(phone, saved.mPhone);
        // The stored name comes from the backend, "u" followed by the phone, not from anything
        // typed here.
        assertEquals("u" + phone, saved.mName);
        assertEquals("", saved.mReallyPassword); // the password is not kept on the phone
        assertTrue(login.isFinishing());

        // The finishing activity's views still respond under Robolectric, so switching back to
        // code mode can be checked on it. Both views return to VISIBLE and the field goes back to
        // plain numeric input.
        tap(login.findViewById(R.id.type_text));
        assertEquals(View.VISIBLE, login.findViewById(R.id.hint_text).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.getsms_view).getVisibility());
        assertEquals(login.getString(R.string.jm_login_by_password_str), text(login, R.id.type_text));
        assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType());
    }

    @Test
    public void whatNeedsALoginOpensTheLoginScreenWhenLoggedOut() {
        // Built with no one logged in; idling lets the main screen's posted startup work run
        // before the checks.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // checkLoggedIn both returns false and starts the login screen, which assertOpensLogin
        // then takes from the queue.
        assertFalse(AppUtils.checkLoggedIn(main));
        assertOpensLogin(main);

        // The coupon entry sits on the mine tab, so that tab is opened first.
        tap(main.findViewById(R.id.mine_view));
        tap(main.findViewById(R.id.coupon_view));
        assertOpensLogin(main);

        tap(main.findViewById(R.id.study_view));
        // Tab fragments are found by tag, and the study tab's tag is "1". While logged out it
        // shows login_view, whose login_text opens login.
        View study = main.getSupportFragmentManager().findFragmentByTag("1").getView();
        assertEquals(View.VISIBLE, study.findViewById(R.id.login_view).getVisibility());
        tap(study.findViewById(R.id.login_text));
        assertOpensLogin(main);

        // The level-selection screen shows the same login_view and opens login the same way.
        SelectLvActivity levels = Robolectric.buildActivity(SelectLvActivity.class).setup().get();
        assertEquals(View.VISIBLE, levels.findViewById(R.id.login_view).getVisibility());
        tap(levels.findViewById(R.id.login_text));
        assertOpensLogin(levels);
    }

    /**
     * Pops the next started intent, so each call consumes one; with no intent queued it fails with
     * a NullPointerException rather than an assertion message.
     */
    private static void assertOpensLogin(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(LoginsActivity.class.getName(), next.getComponent().getClassName());
    }
}

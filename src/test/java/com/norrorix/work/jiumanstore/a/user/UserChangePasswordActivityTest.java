/*
 * Changes a signed-in user's password from the settings row. It covers the SMS code request and
 * countdown, the validation toasts, a wrong code that leaves the backend password alone, and a
 * right code that stores the new password. Each tap on the done button stops at the first empty or
 * bad field, so filling the fields one at a time steps through each message in turn. The login
 * screen from LoginsActivityTest then refuses the old password and accepts the new one.
 */
package com.norrorix.work.jiumanstore.a.user;

import static com.norrorix.work.jiumanstore.TestSupport.tap;
import static com.norrorix.work.jiumanstore.TestSupport.waitUntil;
import static com.norrorix.work.jiumanstore.a.user.LoginsActivityTest.text;
import static com.norrorix.work.jiumanstore.a.user.LoginsActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.TestSupport;
import com.norrorix.work.jiumanstore.database.UserDao;
import com.norrorix.work.jiumanstore.utils.tool.PasswordEncoder;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserChangePasswordActivityTest {

    private final Backend backend = TestSupport.backend();

    @Test
    public void changingThePasswordWithTheSmsCodeLetsOnlyTheNewPasswordLogIn() {
        String phone = "13800000031";
        TestSupport.signIn(phone);
        UserSetActivity settings = Robolectric.buildActivity(UserSetActivity.class).setup().get();
        tap(settings.findViewById(R.id.password_view));
        Intent next = shadowOf(settings).getNextStartedActivity();
        UserChangePasswordActivity change = Robolectric.buildActivity(UserChangePasswordActivity.class, next).setup().get();
        // The phone comes from the signed-in user and is shown as text, not typed.
        assertEquals(phone, text(change, R.id.phone_text));

        tap(change.findViewById(R.id.getsms_view));
        waitUntil(() -> backend.lastSmsCode(phone) != null);
        String code = backend.lastSmsCode(phone);
        // The code button starts the same 60-second countdown as on the login screen.
        assertEquals("60秒后重新获取", text(change, R.id.getsms_text));
        assertFalse(change.findViewById(R.id.getsms_view).isEnabled());

        View done = change.findViewById(R.id.operate_view);
        tap(done);
        assertEquals(change.getString(R.string.jm_please_enter_identifying_code), ShadowToast.getTextOfLatestToast());
        // The code is wrong only in its content, so the local checks pass it and the backend finds
        // the mismatch later.
        type(change, R.id.sms_edit, code + "9");
        tap(done);
        assertEquals(change.getString(R.string.jm_please_enter_new_password_code), ShadowToast.getTextOfLatestToast());
        // A 20-character password is refused with the jm_wrong_password_code message.
        type(change, R.id.password_edit, "12345678901234567890");
        tap(done);
        assertEquals(change.getString(R.string.jm_wrong_password_code), ShadowToast.getTextOfLatestToast());
        type(change, R.id.password_edit, "newpass9");
        tap(done);
        assertEquals(change.getString(R.string.jm_please_confirm_new_password_code), ShadowToast.getTextOfLatestToast());
        // A confirmation that differs from the new password is refused before anything is sent.
        type(change, R.id.confirm_edit, "newpass8");
        tap(done);
        assertEquals(change.getString(R.string.jm_diffrence_password_code), ShadowToast.getTextOfLatestToast());
        type(change, R.id.confirm_edit, "newpass9");
        tap(done);
        // The backend's wrong-code reply comes back as a toast, and the stored password is still
        // the encoded "123456" the user started with.
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(PasswordEncoder.encode("123456"), backend.user(phone).password);

        type(change, R.id.sms_edit, code);
        tap(done);
        waitUntil(change::isFinishing);
        assertEquals(PasswordEncoder.encode("newpass9"), backend.user(phone).password);
        // After the change the local profile still keeps no password.
        assertEquals("", UserDao.getInstance(change).getUser(backend.user(phone).id).mReallyPassword);

        LoginsActivity login = LoginsActivityTest.openLogin();
        tap(login.findViewById(R.id.type_text));
        type(login, R.id.phone_edit, phone);
        // The old password is refused inline; the new one then logs in and finishes the screen.
        type(login, R.id.sms_edit, "123456");
        tap(login.findViewById(R.id.action_text));
        waitUntil(() -> login.findViewById(R.id.error_text).getVisibility() == View.VISIBLE);
        assertEquals("密码错误", text(login, R.id.error_text));
        type(login, R.id.sms_edit, "newpass9");
        tap(login.findViewById(R.id.action_text));
        waitUntil(login::isFinishing);
        assertTrue(login.isFinishing());
    }
}

/*
 * Edits a signed-in user's profile from the settings row. It then checks the result in the
 * backend, in the local UserDao, on the mine tab and after the screen is recreated. enter fills
 * the dialog that a row has just opened and taps sure, then returns it so the caller can tell by
 * isShowing whether the value was accepted. The three saves run in order: a refused save, then a
 * lost avatar upload, then a successful one. Each replyOnce affects only the next request of its
 * name.
 */
package com.norrorix.work.jiumanstore.a.user;

import static android.os.Looper.getMainLooper;
import static com.norrorix.work.jiumanstore.TestSupport.tap;
import static com.norrorix.work.jiumanstore.TestSupport.waitUntil;
import static com.norrorix.work.jiumanstore.a.user.LoginsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.TestSupport;
import com.norrorix.work.jiumanstore.a.MainActivity;
import com.norrorix.work.jiumanstore.bean.UserInfo;
import com.norrorix.work.jiumanstore.database.UserDao;
import com.norrorix.work.jiumanstore.dialog.ToastDialog;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserAmendActivityTest {

    private final Backend backend = TestSupport.backend();

    /** Types into the SetNameDialog the row has just opened and taps its sure button. */
    private static Dialog enter(String value) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.name_edit)).setText(value);
        tap(dialog.findViewById(R.id.sure_btn));
        return dialog;
    }

    @Test
    public void editingTheProfileFromSettingsSavesItAndTheMineTabShowsIt() {
        String phone = "13800000021";
        TestSupport.signIn(phone);
        UserSetActivity settings = Robolectric.buildActivity(UserSetActivity.class).setup().get();
        tap(settings.findViewById(R.id.update_view));
        Intent next = shadowOf(settings).getNextStartedActivity();
        // The intent that settings started is passed in, so the screen gets whatever extras
        // settings gave it; the same intent is reused for the recreation checks at the end.
        UserAmendActivity amend = Robolectric.buildActivity(UserAmendActivity.class, next).setup().get();
        assertEquals("u" + phone, text(amend, R.id.name_text));

        tap(amend.findViewById(R.id.sex_view));
        // Idling lets the sex dialog show before UserPerfectActivityTest.pickSex chooses in it.
        shadowOf(getMainLooper()).idle();
        UserPerfectActivityTest.pickSex(R.id.male_text);
        assertEquals("男", text(amend, R.id.sex_text));
        tap(amend.findViewById(R.id.name_view));
        // A name of only a space is refused: the dialog stays open and a must-not-be-empty toast
        // is shown.
        assertTrue(enter(" ").isShowing());
        assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(enter("李四").isShowing());
        assertEquals("李四", text(amend, R.id.name_text));
        tap(amend.findViewById(R.id.wx_view));
        assertFalse(enter("wx_li").isShowing());
        assertEquals("wx_li", text(amend, R.id.wx_text));
        // Sets a clipped picture as the avatar, so each save below also uploads a file.
        amend.setAvatarFile(UserPerfectActivityTest.clippedPicture(amend));

        // a refused save shows the backend's msg, keeps the screen and stores nothing
        TestSupport.replyOnce("updateuser", body -> "{\"code\":0,\"msg\":\"保存失败\"}");
        tap(amend.findViewById(R.id.operate_view));
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ToastDialog);
        assertEquals("保存失败", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg_text)).getText().toString());
        assertFalse(amend.isFinishing());
        // After the refusal the local row still holds the old name.
        assertEquals("u" + phone, UserDao.getInstance(amend).getUser(backend.user(phone).id).mName);

        // a lost avatar upload closes the wait dialog and keeps the screen
        TestSupport.replyOnce("UploadFile", null);
        tap(amend.findViewById(R.id.operate_view));
        // Taken right after the tap, the latest dialog is the wait dialog the save shows.
        Dialog wait = ShadowDialog.getLatestDialog();
        waitUntil(() -> !wait.isShowing());
        assertFalse(amend.isFinishing());

        // With no reply staged, the third save succeeds and the screen finishes.
        tap(amend.findViewById(R.id.operate_view));
        waitUntil(amend::isFinishing);
        Backend.User user = backend.user(phone);
        assertEquals("李四", user.uname);
        assertEquals("男", user.sex);
        assertEquals("wx_li", user.wx);
        // The backend's headimg names an upload with content.
        assertTrue(backend.upload(user.headimg).length() > 0);
        UserInfo saved = UserDao.getInstance(amend).getUser(user.id);
        assertEquals("李四", saved.mName);
        assertEquals("wx_li", saved.mWeChat);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.mine_view));
        // The mine tab's fragment has tag "3"; a freshly built main screen reads the saved name.
        View mine = main.getSupportFragmentManager().findFragmentByTag("3").getView();
        assertEquals("李四", ((TextView) mine.findViewById(R.id.name_text)).getText().toString());

        ActivityController<UserAmendActivity> rotated = Robolectric.buildActivity(UserAmendActivity.class, next).setup().recreate();
        assertEquals("李四", text(rotated.get(), R.id.name_text)); // the stored profile, not blanks
        rotated.get().onResult(1, "王五"); // and an edit not yet saved comes back as typed
        // The second recreation keeps the unsaved name, so the screen carries its edits across
        // recreation instead of rereading the stored profile.
        assertEquals("王五", text(rotated.recreate().get(), R.id.name_text));
    }
}

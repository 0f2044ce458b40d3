/*
 * Robolectric test of SignupClassSuccessActivity, the page shown after a signup. It orders a free
 * class of 趣味数学思维 through openSignup, builds the success page from the intent the form started,
 * then checks the page's texts, the permission-guarded service call, the teacher contact dialog,
 * the home button and a recreated page. The teacher helper reads the page's private teacherInfo
 * field by reflection, so the test can wait for the teacher reply before opening the contact
 * dialog.
 */
package com.norrorix.work.jiumanstore.a.signup;

import static com.norrorix.work.jiumanstore.TestSupport.tap;
import static com.norrorix.work.jiumanstore.TestSupport.waitUntil;
import static com.norrorix.work.jiumanstore.a.signup.ConfirmSignupClassChargingActivityTest.openSignup;
import static com.norrorix.work.jiumanstore.a.signup.ConfirmSignupClassChargingActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.TestSupport;
import com.norrorix.work.jiumanstore.a.MainActivity;
import com.norrorix.work.jiumanstore.bean.ClassInfo;
import com.norrorix.work.jiumanstore.bean.TeacherInfo;
import com.norrorix.work.jiumanstore.fragment.HomeFragment;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SignupClassSuccessActivityTest {

    /**
     * Reflection failures become an AssertionError, so the helper can be called inside waitUntil
     * lambdas without a checked exception.
     */
    private static TeacherInfo teacher(SignupClassSuccessActivity done) {
        try {
            Field field = SignupClassSuccessActivity.class.getDeclaredField("teacherInfo");
            field.setAccessible(true);
            return (TeacherInfo) field.get(done);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void freeClassOrderShowsTheSuccessPageTeacherContactDialsAndGoesHome() throws Exception {
        Backend backend = TestSupport.backend();
        TestSupport.signIn("13900000004");
        ConfirmSignupClassChargingActivity form = openSignup("趣味数学思维", 0);
        // The second start day of the class, which the picker below selects at index 1.
        String day = ((ClassInfo) form.getIntent().getSerializableExtra("mClassInfo")).mStartDateShow.split("、")[1];
        tap(form.findViewById(R.id.chartime_view));
        PopupWindow days = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPicker) days.getContentView().findViewById(R.id.value_picker)).setValue(1);
        tap(days.getContentView().findViewById(R.id.sure_text));
        int orders = backend.orders().size();
        tap(form.findViewById(R.id.signup_text));
        waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        Backend.Order order = backend.orders().get(orders);
        assertEquals("free", order.status);
        assertEquals(day + " 10:00:00", order.planStartTime); // the chosen start day

        SignupClassSuccessActivity done = Robolectric.buildActivity(SignupClassSuccessActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        assertEquals("报名成功", text(done, R.id.title_text));
        assertEquals("趣味数学思维", text(done, R.id.lesson_text));
        assertEquals("周日数学班", text(done, R.id.class_text));
        assertEquals("u13900000004", text(done, R.id.name_text));
        assertEquals("13900000004", text(done, R.id.phone_text));
        // The order section is hidden here for the free order; the paid test reads
        // ordernumber_text instead.
        assertEquals(View.GONE, done.findViewById(R.id.order_view).getVisibility());

        // the service line needs CALL_PHONE: first asked for, then dialled
        ShadowToast.reset();
        tap(done.findViewById(R.id.phone_view));
        // Without CALL_PHONE, the first tap asks for it with request code 2 and shows a toast
        // instead of dialling.
        assertEquals(2, shadowOf(done).getLastRequestedPermission().requestCode);
        assertTrue(ShadowToast.getTextOfLatestToast() != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Once the permission is granted, the same tap starts an ACTION_CALL intent for the
        // service number.
        tap(done.findViewById(R.id.phone_view));
        Intent call = shadowOf(done).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13000000000", call.getDataString());

        // the class teacher from QueryTeacherContactInfo, with a phone button and a cancel button
        waitUntil(() -> !teacher(done).mPhone.isEmpty());
        tap(done.findViewById(R.id.contact_view));
        Dialog contact = ShadowDialog.getLatestDialog();
        assertTrue(contact.isShowing());
        assertEquals("李老师", ((TextView) contact.findViewById(R.id.name_text)).getText().toString());
        assertEquals("13800000022", ((TextView) contact.findViewById(R.id.phone_text)).getText().toString());
        // The phone button starts a dial intent for the teacher's number shown in the dialog.
        tap(contact.findViewById(R.id.phone_btn));
        assertEquals("tel:13800000022", shadowOf(done).getNextStartedActivity().getDataString());
        tap(contact.findViewById(R.id.menu_cancel_btn));
        assertTrue(!contact.isShowing());

        // the main screen under the signup screens (its update check may start screens of its own)
        Robolectric.buildActivity(MainActivity.class).setup();
        tap(done.findViewById(R.id.homepager_text));
        Intent[] home = {null};
        // Drains the page's started intents and keeps the first one aimed at MainActivity,
        // skipping others and those without a component. home is an array so that the lambda can
        // store the match.
        waitUntil(() -> {
            Intent next = shadowOf(done).getNextStartedActivity();
            home[0] = next != null && MainActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName()) ? next : home[0];
            return home[0] != null;
        });
        // The home intent asks for fragment index 0, and the built main screen shows it under the
        // tag "0".
        assertEquals(0, home[0].getIntExtra("mCurrentFragemntIndex", -1));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home[0]).setup().get();
        assertEquals(0, main.getCurrentIndex());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("0") instanceof HomeFragment);

        // recreated (as on rotation) the page shows the class and fetches its teacher again
        SignupClassSuccessActivity again = Robolectric.buildActivity(SignupClassSuccessActivity.class, done.getIntent()).setup().recreate().get();
        waitUntil(() -> !teacher(again).mPhone.isEmpty());
        assertEquals("周日数学班", text(again, R.id.class_text));
    }
}

/*
 * Robolectric tests of the class signup form, reached through openSignup: the lesson details
 * screen from LessonDetailsActivityTest, then the signup button on one class row. For 小学语文阅读, row
 * 1 is the free trial class, which has a date dialog and a duration popup. Row 0 is the paid
 * class, which has a start-day popup, coupons and Alipay. Most tests sign in through TestSupport
 * before opening the form, drive its dialogs and popups through Robolectric's shadows and then
 * check the orders recorded by the Backend.
 */
package com.norrorix.work.jiumanstore.a.signup;

import static com.norrorix.work.jiumanstore.TestSupport.tap;
import static com.norrorix.work.jiumanstore.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.TestSupport;
import com.norrorix.work.jiumanstore.a.lesson.LessonDetailsActivity;
import com.norrorix.work.jiumanstore.a.lesson.LessonDetailsActivityTest;
import com.norrorix.work.jiumanstore.a.user.LoginsActivity;
import com.norrorix.work.jiumanstore.a.user.WebUrlActivity;
import com.norrorix.work.jiumanstore.bean.ClassInfo;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.StoragePath;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfirmSignupClassChargingActivityTest {

    /** Opens the lesson's details and taps 报名 on the class row, as a user reaches the form. */
    public static ConfirmSignupClassChargingActivity openSignup(String lesson, int row) {
        LessonDetailsActivity details = LessonDetailsActivityTest.openLesson(lesson);
        RecyclerView classes = details.findViewById(R.id.recycler_view);
        // row counts laid-out children of the class list, matching the order checked in
        // LessonDetailsActivityTest: 0 is the paid class and 1 is the trial.
        tap(classes.getChildAt(row).findViewById(R.id.signup_text));
        Intent intent = shadowOf(details).getNextStartedActivity();
        // Built by hand from the recorded intent, since Robolectric does not launch started
        // activities.
        ConfirmSignupClassChargingActivity form = Robolectric.buildActivity(ConfirmSignupClassChargingActivity.class, intent).setup().get();
        return form;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Turns a wheel as a user does, so the picker hears of the change. */
    private static void turn(NumberPicker picker, int value) throws Exception {
        // NumberPicker.setValue does not call the value change listener, so the private
        // setValueInternal is called by reflection with notify set to true, as a user's scroll
        // would do.
        Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        set.setAccessible(true);
        set.invoke(picker, value, true);
    }

    /** Picks a trial start at the hour on the same day next year. */
    private static void pickTrialStart(Activity form, int hour) throws Exception {
        // Tapping the date row opens a dialog, which is then found as the latest dialog.
        tap(form.findViewById(R.id.audiodate_view));
        Dialog picker = ShadowDialog.getLatestDialog();
        // Choosing next year keeps the start in the future whatever today is. Month and day are
        // left alone, so the result is today's day a year on.
        turn(picker.findViewById(R.id.year_picker), java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1);
        turn(picker.findViewById(R.id.hour_picker), hour);
        // Minute 0 makes the shown start fall exactly on the hour, so it ends in " 10:00" for hour
        // 10.
        turn(picker.findViewById(R.id.minute_picker), 0);
        tap(picker.findViewById(R.id.sure_text));
    }

    /**
     * The application shadow tracks popup windows, and this returns the one shown most recently.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Toasts are reset first, so only a toast raised after this tap can end the wait. The wait
     * allows for answers that come back after a backend request.
     */
    private static void submitExpectingToast(Activity form, String toast) {
        ShadowToast.reset();
        tap(form.findViewById(R.id.signup_text));
        waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void trialClassPicksDateAndDurationThenOrdersForFree() throws Exception {
        Backend backend = TestSupport.backend();
        TestSupport.signIn("13900000001");
        ConfirmSignupClassChargingActivity form = openSignup("小学语文阅读", 1);
        assertEquals("阅读试听课", text(form, R.id.classname_text));
        assertEquals("小学语文阅读", text(form, R.id.lessontitle_text));
        assertEquals("九漫学堂", text(form, R.id.school_name));
        assertEquals("免费", text(form, R.id.actualprice_text));
        assertEquals("手机号： 13900000001", text(form, R.id.phone_text));
        assertEquals("u13900000001", text(form, R.id.username_text));

        // With no date chosen, submitting stops at the date check. After a date is picked, it
        // stops at the duration check, so neither of these attempts adds an order.
        submitExpectingToast(form, "请选择上课日期");
        pickTrialStart(form, 10);
        String start = text(form, R.id.audiodate_text);
        assertTrue(start, start.endsWith(" 10:00"));
        submitExpectingToast(form, "请选择上课时间");
        tap(form.findViewById(R.id.audiotime_view));
        // Confirming the duration popup without turning it takes the default of 60 minutes.
        tap(latestPopup().getContentView().findViewById(R.id.sure_text));
        assertEquals("60分钟", text(form, R.id.audiotime_text));

        // an hour from 23:00 ends on the next day
        pickTrialStart(form, 23);
        // A start at 23:00 plus 60 minutes runs to 24:00, so the form refuses it with this toast.
        // Picking 10:00 again below lets the final order fit in one day.
        submitExpectingToast(form, "请缩短上课时长或将开课时间往前调整，确保上课时间段在一天之内");
        pickTrialStart(form, 10);

        // The count is read before submitting, so the new order is found at this index whatever
        // earlier tests have added.
        int orders = backend.orders().size();
        tap(form.findViewById(R.id.signup_text));
        // peek leaves the intent queued, so the get below returns the same success intent.
        waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent success = shadowOf(form).getNextStartedActivity();
        assertEquals(SignupClassSuccessActivity.class.getName(), success.getComponent().getClassName());
        // On this path, the success intent carries mFromType 1.
        assertEquals(1, success.getIntExtra("mFromType", -1));
        List<Backend.Order> all = backend.orders();
        assertEquals(orders + 1, all.size());
        Backend.Order order = all.get(orders);
        assertEquals(2, order.classId);
        assertEquals("free", order.status);
        assertEquals("u13900000001", order.userName);
        // The order adds seconds to the shown start. A start ending " 10:00" is sent as "
        // 10:00:00", and the end is one hour later, " 11:00:00", on the same day.
        assertEquals(start + ":00", order.planStartTime);
        assertEquals(start.replace(" 10:00", " 11:00:00"), order.planEndTime);
    }

    @Test
    public void aTrialDatePickerClosedWithoutAChoiceOrdersTheShownStart() {
        Backend backend = TestSupport.backend();
        TestSupport.signIn("13900002201");
        ConfirmSignupClassChargingActivity form = openSignup("小学语文阅读", 1);
        tap(form.findViewById(R.id.audiodate_view));
        // Cancelling the date dialog keeps whatever start the field already shows. The test reads
        // that start back rather than predicting it.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.cancel_text));
        String start = text(form, R.id.audiodate_text);
        tap(form.findViewById(R.id.audiotime_view));
        tap(latestPopup().getContentView().findViewById(R.id.sure_text));
        int orders = backend.orders().size();
        tap(form.findViewById(R.id.signup_text));
        // Characters 11 and 12 of the shown start are read as its hour. Only at 23 does the
        // one-hour class cross midnight, which gives the refusal branch.
        if (start.substring(11, 13).equals("23")) {
            // the shown start is now, and an hour from 23:00 on would end on the next day
            assertEquals("请缩短上课时长或将开课时间往前调整，确保上课时间段在一天之内", ShadowToast.getTextOfLatestToast());
        } else {
            // In any other hour, an order is sent, and its start must match the shown start plus
            // seconds.
            waitUntil(() -> backend.orders().size() > orders);
            assertEquals(start + ":00", backend.orders().get(orders).planStartTime);
        }
    }

    @Test
    public void paidClassStaysUnpaidUntilAlipayPaysAndTakesTheChosenDayAndCoupon() {
        Backend backend = TestSupport.backend();
        TestSupport.signIn("13900000002");
        ConfirmSignupClassChargingActivity form = openSignup("小学语文阅读", 0);
        assertEquals("周六阅读班", text(form, R.id.classname_text));
        assertEquals("¥400", text(form, R.id.actualprice_text));
        // The class's start days are separated by 、 in mStartDateShow. The form first shows day 0
        // with the 09:00 time, joined by two spaces.
        String[] days = ((ClassInfo) form.getIntent().getSerializableExtra("mClassInfo")).mStartDateShow.split("、");
        assertEquals(days[0] + "  09:00", text(form, R.id.chartime_text));

        // the start day popup
        tap(form.findViewById(R.id.chartime_view));
        PopupWindow dayPopup = latestPopup();
        ((NumberPicker) dayPopup.getContentView().findViewById(R.id.value_picker)).setValue(1);
        tap(dayPopup.getContentView().findViewById(R.id.sure_text));
        assertEquals(days[1] + "  09:00", text(form, R.id.chartime_text));

        // PayTask's stand-in answers unpaid: the user stays on the form; the order waits unpaid
        int orders = backend.orders().size();
        // While PayTask is unpaid, the form shows this toast and starts no screen. The order is
        // still stored as pending for the full 400, at the chosen day and 09:00:00.
        submitExpectingToast(form, "已取消支付");
        assertNull(shadowOf(form).peekNextStartedActivity());
        Backend.Order unpaid = backend.orders().get(orders);
        assertEquals("pending", unpaid.status);
        assertEquals(400, unpaid.amount, 0.001);
        assertEquals(days[1] + " 09:00:00", unpaid.planStartTime);

        // the coupon page lists the unused coupons and hands the chosen one back
        tap(form.findViewById(R.id.coupon_view));
        // The coupon page is started for a result, and its request intent is used to build
        // ChooseCouponActivity by hand.
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        ChooseCouponActivity coupons = Robolectric.buildActivity(ChooseCouponActivity.class, request.intent).setup().get();
        RecyclerView list = coupons.findViewById(R.id.rv_coupon);
        // Two rows are expected, one for each unused coupon in the backend.
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("9折优惠券", ((TextView) list.getChildAt(1).findViewById(R.id.tv_coupon)).getText().toString());
        list.getChildAt(1).findViewById(R.id.cb_select_coupon).performClick();
        // Checking the second coupon clears the first, so at most one coupon is chosen.
        waitUntil(() -> !((android.widget.CheckBox) list.getChildAt(0).findViewById(R.id.cb_select_coupon)).isChecked());
        // scrolling hands the first row's holder to the chosen coupon: the choice stays
        list.getAdapter().bindViewHolder(list.getChildViewHolder(list.getChildAt(0)), 1);
        // Confirming must still return the 9折 coupon after the rebind above.
        tap(coupons.findViewById(R.id.tv_confirm));
        assertEquals(2, shadowOf(coupons).getResultCode());
        // Robolectric does not pass results between separately built activities, so result code 2
        // and its intent are handed to the form here.
        shadowOf(form).receiveResult(request.intent, 2, shadowOf(coupons).getResultIntent());
        assertEquals("9折优惠券", text(form, R.id.coupon_text));

        // The paid flag is static on PayTask. It is cleared in finally so that later tests see
        // unpaid answers even if this one fails.
        PayTask.setPaid(true);
        try {
            submitExpectingToast(form, "支付成功");
        } finally {
            PayTask.setPaid(false);
        }
        Intent success = shadowOf(form).getNextStartedActivity();
        assertEquals(SignupClassSuccessActivity.class.getName(), success.getComponent().getClassName());
        // The paid attempt makes a new order at orders + 1 instead of reusing the pending one. The
        // coupon takes 10% off, so 400 × 0.9 = 360, and the code sent is 9.
        Backend.Order paid = backend.orders().get(orders + 1);
        assertEquals("9", paid.discountCode);
        assertEquals(360, paid.amount, 0.001);
        SignupClassSuccessActivity done = Robolectric.buildActivity(SignupClassSuccessActivity.class, success).setup().get();
        // The success page shows the order's outTradeNo as its order number.
        assertEquals(paid.outTradeNo, text(done, R.id.ordernumber_text));
        assertEquals("支付宝支付", text(done, R.id.payment_text));
    }

    @Test
    public void nameRulesNotesAndNothingSentWhenLoggedOut() throws Exception {
        Backend backend = TestSupport.backend();
        // nobody signed in: submitting sends nothing and says nothing
        ConfirmSignupClassChargingActivity form = openSignup("古诗词诵读", 0);
        // With nobody signed in, submitting leaves both the toast and the order count unchanged.
        int orders = backend.orders().size();
        ShadowToast.reset();
        tap(form.findViewById(R.id.signup_text));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(orders, backend.orders().size());

        // The notes entry opens WebUrlActivity with the order notes page as its url extra.
        tap(form.findViewById(R.id.note_view));
        Intent notes = shadowOf(form).getNextStartedActivity();
        assertEquals(WebUrlActivity.class.getName(), notes.getComponent().getClassName());
        assertEquals("http://edu.store.example:8081/indexapp.php?c=Room&a=OrderMessage", notes.getStringExtra("url"));

        // an account whose profile has no name
        TestSupport.register("13900000003", "123456");
        // The account's profile name is blanked in the backend before signing in, so the form has
        // no name to prefill.
        backend.user("13900000003").uname = "";
        LoginsActivity login = Robolectric.buildActivity(LoginsActivity.class).setup().get();
        StoragePath.setParentPath(login, Environment.getExternalStorageDirectory() + File.separator);
        tap(login.findViewById(R.id.type_text));
        ((EditText) login.findViewById(R.id.phone_edit)).setText("13900000003");
        ((EditText) login.findViewById(R.id.sms_edit)).setText("123456");
        // The code typed into sms_edit is the one given to TestSupport.register.
        tap(login.findViewById(R.id.action_text));
        waitUntil(() -> AppUtils.isLoggedIn(login));
        // A fresh form after signing in shows the empty name, and submitting stops at the name
        // check.
        form = openSignup("古诗词诵读", 0);
        assertEquals("", text(form, R.id.username_text));
        submitExpectingToast(form, "请输入学员姓名");

        tap(form.findViewById(R.id.username_view));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ShadowToast.reset();
        // Confirming with an empty name shows a toast. The dialog stays open, so the name can then
        // be typed into it.
        tap(dialog.findViewById(R.id.sure_btn));
        assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.name_edit)).setText("小明");
        tap(dialog.findViewById(R.id.sure_btn));
        assertEquals("小明", text(form, R.id.username_text));
        assertTrue(!dialog.isShowing());
        submitExpectingToast(form, "已取消支付");
        // The typed name reaches the order's userName, and because PayTask is unpaid the submit
        // ends in the cancel toast.
        assertEquals("小明", backend.orders().get(orders).userName);
    }
}

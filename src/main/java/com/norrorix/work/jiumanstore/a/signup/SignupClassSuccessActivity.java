/*
 * Shows the confirmation screen after a class signup. It reads the class from the launching Intent
 * and the logged-in user from the local database, fills the course, payer and optional order
 * sections, and asks for the class teacher's contact. initView stores the activity in the static
 * instance field and reads the extras. onCreate then queues two handler messages, so binding and
 * the teacher request run on the main looper after onCreate returns. Taps pass a double-click
 * guard, and the teacherInfo handed to the teacher task is the same object that the contact dialog
 * and the dialer read later.
 */
package com.norrorix.work.jiumanstore.a.signup;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.a.MainActivity;
import com.norrorix.work.jiumanstore.base.BaseActivity;
import com.norrorix.work.jiumanstore.bean.ClassInfo;
import com.norrorix.work.jiumanstore.bean.TeacherInfo;
import com.norrorix.work.jiumanstore.bean.UserInfo;
import com.norrorix.work.jiumanstore.database.UserDao;
import com.norrorix.work.jiumanstore.thread.teacher.TeacherContactTask;
import com.norrorix.work.jiumanstore.utils.AppConfig;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.listener.ActionListener;
import com.norrorix.work.jiumanstore.view.dialog.ClassContactDialog;

/**
 * 报名成功界面
 */
public class SignupClassSuccessActivity extends BaseActivity implements View.OnClickListener, ActionListener {
    private RelativeLayout backView;
    private TextView titleText;
    private LinearLayout phoneView;

    private TextView homepageText;
    private TextView timetableText;

    //课程信息
    private ImageView coverImage;
    private TextView lessonText;
    private TextView classText;
    private TextView dateText;
    private TextView timeText;
    private TextView auditionText;
    private TextView actualPriceText;  //折后价格
    private TextView oldPriceText;  //原价格

    //支付信息
    private TextView nameText;
    private TextView phoneText;
    private TextView priceText;
    private LinearLayout contactView;

    //订单信息
    private LinearLayout orderView;
    private TextView orderNumberText;
    private TextView paymentText;
    private TextView payTimeText;

    /**
     * These start as empty objects so the fields are never null. initView replaces userInfo and
     * classInfo, but teacherInfo is never reassigned; it is only passed to the task, the dialog
     * and the dialer.
     */
    private UserInfo userInfo = new UserInfo();
    private ClassInfo classInfo = new ClassInfo();
    private TeacherInfo teacherInfo = new TeacherInfo();

    /**
     * Points at the live activity from initView until onDestroy clears it. It is the Context
     * handed to the database, the teacher task, the dialer, MainActivity and the dialog.
     */
    public static SignupClassSuccessActivity instance;

    /**
     * The value 0 shows the order section in bindData. initView falls back to 1 when the launching
     * Intent has no mFromType extra, which hides that section.
     */
    private int fromType = 0;
    private ClassContactDialog contactDialog;

    /**
     * These are the what codes for the handler below, and each one maps to one private method.
     */
    private final int MSG_BIND_DATA = 1;
    private final int MSG_REQUEST_TEACHER = 2;
    private final int MSG_SHOW_CONTACT = 3;

    /**
     * The extra keys mClassInfo and mFromType must match the keys initView reads, and ClassInfo is
     * read back there with getSerializableExtra.
     */
    public static void start(Context context, ClassInfo classInfo, int fromType) {
        Intent intent = new Intent(context, SignupClassSuccessActivity.class);
        intent.putExtra("mClassInfo", classInfo);
        intent.putExtra("mFromType", fromType);
        context.startActivity(intent);
        AppUtils.animateLeftIn(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_signup_class_success;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are queued rather than called directly, so bindData and requestTeacher run on a
        // later pass of the main looper, after onCreate has returned. Both go to the same queue,
        // so binding runs before the request.
        handler.sendEmptyMessage(MSG_BIND_DATA);
        handler.sendEmptyMessage(MSG_REQUEST_TEACHER);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so that the static field no longer refers to this destroyed activity.
        instance = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initView() {
        instance = this;
        // Looks up the stored user by the current login uid, and bindData later shows its mName
        // and mPhone.
        userInfo = UserDao.getInstance(instance).getUser(AppUtils.getLoginUid(instance));
        classInfo = (ClassInfo) getIntent().getSerializableExtra("mClassInfo");
        fromType = getIntent().getIntExtra("mFromType", 1);
    }

    @Override
    public void initData() {
        backView = (RelativeLayout) findViewById(R.id.back_view);
        titleText = (TextView) findViewById(R.id.title_text);
        phoneView = (LinearLayout) findViewById(R.id.phone_view);
        titleText.setText(R.string.jm_orders_complete_str);
        backView.setVisibility(View.GONE);

        homepageText = (TextView) findViewById(R.id.homepager_text);
        timetableText = (TextView) findViewById(R.id.timetable_text);

        coverImage = (ImageView) findViewById(R.id.cover_img);
        lessonText = (TextView) findViewById(R.id.lesson_text);
        classText = (TextView) findViewById(R.id.class_text);
        dateText = (TextView) findViewById(R.id.date_text);
        timeText = (TextView) findViewById(R.id.time_text);
        auditionText = (TextView) findViewById(R.id.audition_text);
        actualPriceText = (TextView) findViewById(R.id.actualprice_text);
        oldPriceText = (TextView) findViewById(R.id.oldprice_text);

        nameText = (TextView) findViewById(R.id.name_text);
        phoneText = (TextView) findViewById(R.id.phone_text);
        contactView = (LinearLayout) findViewById(R.id.contact_view);

        orderView = (LinearLayout) findViewById(R.id.order_view);
        orderNumberText = (TextView) findViewById(R.id.ordernumber_text);
        paymentText = (TextView) findViewById(R.id.payment_text);
        payTimeText = (TextView) findViewById(R.id.paytime_text);
        priceText = (TextView) findViewById(R.id.price_text);
    }

    @Override
    public void initListener() {
        homepageText.setOnClickListener(this);
        timetableText.setOnClickListener(this);
        contactView.setOnClickListener(this);
        phoneView.setOnClickListener(this);
    }

    private void bindData() {
        ImageLoader.getInstance().displayImage(classInfo.mLessonFaceImg, coverImage);
        lessonText.setText(classInfo.mLessonName);
        classText.setText(classInfo.mClassName);
        dateText.setText("开课日期：" + classInfo.mStartDate);
        timeText.setText("共" + classInfo.mTotalNumber + "课；");
        nameText.setText(userInfo.mName);
        phoneText.setText(userInfo.mPhone);
        priceText.setText(classInfo.mPayoney + "");

        // For example, start(context, info, 0) shows the order section with out_trade_no, a fixed
        // payment-method label and mAddTime. Any other fromType hides that section.
        if (fromType == 0) {
            orderView.setVisibility(View.VISIBLE);
            orderNumberText.setText(classInfo.out_trade_no);
            paymentText.setText("支付宝支付");
            payTimeText.setText(classInfo.mAddTime);
        } else {
            orderView.setVisibility(View.GONE);
        }

        //加删除线
        oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        //去除锯齿
        oldPriceText.getPaint().setAntiAlias(true);
        // A demo class (mDemoClass 1) shows the free label in green, with the full total as the
        // struck-through old price. Any other class hides the audition label, shows mActualPrice
        // in red, and fills the old price only when the discount is above zero. For example,
        // mDiscount "0" leaves the old price with the text the layout gave it.
        if (classInfo.mDemoClass == 1) {
            actualPriceText.setText("免费");
            priceText.setText(classInfo.mActualPrice);
            //着色
            actualPriceText.setTextColor(ContextCompat.getColor(this, R.color.color_tv_dark_green));
            oldPriceText.setText("\u00a5" + classInfo.mTotalPrice);
        } else {
            priceText.setText(classInfo.mActualPrice + "");
            auditionText.setVisibility(View.GONE);
            actualPriceText.setText("\u00a5" + classInfo.mActualPrice);
            //着色
            actualPriceText.setTextColor(ContextCompat.getColor(this, R.color.color_tv_red));
            if (Double.valueOf(classInfo.mDiscount) > 0) {
                oldPriceText.setText("\u00a5" + classInfo.mTotalPrice);
            }
        }

        // This config flag has the last say on the old price: when it is true, the old price is
        // shown even if the branch above set no text.
        if (AppConfig.showOldPrice) {
            oldPriceText.setVisibility(View.VISIBLE);
        } else {
            oldPriceText.setVisibility(View.GONE);
        }
    }

    private void requestTeacher() {
        // Passes this activity as the ActionListener, whose onAction does nothing here, along with
        // the lesson id and mRid of the class. The shared teacherInfo object is handed to the
        // query.
        TeacherContactTask task = new TeacherContactTask(instance, this, classInfo.mLessonId, classInfo.mRid, 0, 0);
        task.queryTeacherContact(teacherInfo);
    }

    @Override
    public void onClick(View v) {
        // When AppUtils.isDoubleClick reports a repeated tap, the whole click is ignored.
        if (!AppUtils.isDoubleClick()) {
            switch (v.getId()) {
                case R.id.homepager_text: //主页
                    MainActivity.getInstance().startWithIndex(instance, 0);
                    break;
                case R.id.phone_view:
                    // 打电话
                    if (!hasPermissions(new String[]{Manifest.permission.CALL_PHONE})) {
                        requestPermissionsWithTip(2, new String[]{Manifest.permission.CALL_PHONE});
                        return;
                    }
                    AppUtils.dialPhone(instance, "13000000000");
                    break;
                case R.id.contact_view:
                    // 班级老师
                    handler.sendEmptyMessage(MSG_SHOW_CONTACT);
                    break;
                case R.id.phone_btn:
                    // 打电话
                    if (!hasPermissions(new String[]{Manifest.permission.CALL_PHONE})) {
                        requestPermissionsWithTip(2, new String[]{Manifest.permission.CALL_PHONE});
                        return;
                    }
                    AppUtils.dialPhone(instance, teacherInfo.mPhone);
                    break;
                // Before showContactDialog has run, contactDialog is null and this tap does
                // nothing.
                case R.id.menu_cancel_btn:
                    if (contactDialog != null) {
                        contactDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPermissionGranted() {
        // Reads teacherInfo.mPhone at the moment the permission is granted, so it uses whatever
        // that object holds then.
        AppUtils.dialPhone(instance, teacherInfo.mPhone);
    }

    @Override
    public void onAction(int reqCode, int resultCode) {

    }

    /**
     * Created while the activity is constructed, so messages run on that thread's looper. Each of
     * the three cases calls the matching private method.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_BIND_DATA:
                    bindData();
                    break;
                case MSG_REQUEST_TEACHER:
                    requestTeacher();
                    break;
                case MSG_SHOW_CONTACT:
                    showContactDialog();
                    break;
                default:
                    break;
            }
        }
    };

    private void showContactDialog() {
        contactDialog = new ClassContactDialog(instance, teacherInfo);
        contactDialog.show();
    }

}

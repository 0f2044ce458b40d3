/*
 * Drives a class sign-up confirmation screen. It reads the class, lesson and school from the
 * starting intent and fills the views. It then takes a class user name plus either a trial date
 * and duration or a start day, and places an order. Most steps run as numbered messages on
 * uiHandler: view setup leads to showClassInfo, which sets payPrice through applyDiscountPrice.
 * submitSignup sends a positive payPrice to AlipayOrderTask and any other amount to
 * OrderClassTask, and their replies come back through onResult. A paid order then runs PayTask on
 * a worker thread and reports to payHandler. Popup and dialog results return through onAction and
 * onResult, keyed by the code each was created with, and update the shared classInfo and index
 * fields.
 */
package com.norrorix.work.jiumanstore.a.signup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.a.signup.bean.SelectCouponBean;
import com.norrorix.work.jiumanstore.a.user.WebUrlActivity;
import com.norrorix.work.jiumanstore.base.BaseActivity;
import com.norrorix.work.jiumanstore.bean.ClassInfo;
import com.norrorix.work.jiumanstore.bean.LessonInfo;
import com.norrorix.work.jiumanstore.bean.SchoolInfo;
import com.norrorix.work.jiumanstore.bean.UserInfo;
import com.norrorix.work.jiumanstore.database.UserDao;
import com.norrorix.work.jiumanstore.dialog2.SetNameDialog;
import com.norrorix.work.jiumanstore.thread.order2.AlipayOrderTask;
import com.norrorix.work.jiumanstore.thread.order2.OrderClassTask;
import com.norrorix.work.jiumanstore.utils.AppConfig;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.DateUtil;
import com.norrorix.work.jiumanstore.utils.pay.PayResult;
import com.norrorix.work.jiumanstore.utils.listener.ActionListener;
import com.norrorix.work.jiumanstore.utils.listener.AvatarCallback;
import com.norrorix.work.jiumanstore.view.popup.ClassDayPopup;
import com.norrorix.work.jiumanstore.view.popup.DurationPopup;
import com.norrorix.work.jiumanstore.view.dateview.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Confirmation screen for signing up to a class. It shows the class, lesson and school passed in
 * by start, collects a class user name and either a trial time or a start date, then places
 * either a paid Alipay order or a free order. Screen steps are funnelled through uiHandler message
 * codes, and the task callbacks come back through onResult.
 */
public class ConfirmSignupClassChargingActivity extends BaseActivity implements View.OnClickListener, AvatarCallback, ActionListener {
    /**
     * Set in initView and cleared in onDestroy; it is the Context passed to dialogs, popups, tasks
     * and UserDao, so those calls depend on the screen being alive.
     */
    public static ConfirmSignupClassChargingActivity instance;

    private TextView nameText;// 申请人姓名
    private TextView phoneText;// 手机号
    private TextView schoolNameText;// 学校名称
    private TextView classNameText;// 课表班级
    private TextView lessonTitleText;// 预约课程
    private TextView priceText;// 课程价格
    private TextView messageText;// 课程消息
    private TextView charTimeText;// 开课时间
    private TextView actualPriceText;// 实际价格
    private TextView oldPriceText;// 课程原价
    private TextView auditionText;// 试听
    private TextView userNameText;// 班级用户名
    private ImageView coverImg;// 封面
    private ImageView closeImg;// 关闭
    private ImageView headImg;// 学校头像
    private LinearLayout hintView;
    private TextView signupText;
    private LinearLayout noteView;
    /**
     * Parsed from classInfo.mActualPrice in showClassInfo, or 0 for a free trial class; it is the
     * only input applyDiscountPrice uses.
     */
    private double actualPriceValue;//实际价格
    private LinearLayout refactorView;
    private LinearLayout charTimeView;
    private LinearLayout audioView;
    private LinearLayout audioDateView;
    private LinearLayout audioTimeView;
    private TextView audioDateText;
    private TextView audioTimeText;
    private View charView;

    private TextView couponText;
    // 优惠卷View
    private LinearLayout couponView;
    // 选中优惠卷数据
    private SelectCouponBean selectedCoupon;

    private ClassDayPopup dayPopup;

    private RelativeLayout mainLayout;
    private RelativeLayout backView;
    private TextView titleText;
    private LinearLayout userNameView;

    /**
     * One entry per day from classInfo.mStartDateShow split on "、"; selectedDateIndex points into
     * it.
     */
    private ArrayList<String> dateList = new ArrayList<>();

    private ClassInfo classInfo = new ClassInfo();
    private LessonInfo lessonInfo = new LessonInfo();
    private SchoolInfo schoolInfo = new SchoolInfo();
    private UserInfo userInfo = new UserInfo();
    /**
     * Never negative once applyDiscountPrice has run; above 0 picks the paid route in
     * submitSignup, otherwise the free route.
     */
    private double payPrice = 0;// 要支付的价格
    /**
     * Starts on the first day and changes only through onAction type 1 from the day popup.
     */
    private int selectedDateIndex = 0;
    /**
     * Added to the trial start time to get the end time; changed by the duration popup through
     * onAction type 12.
     */
    private int classMinutes = 60; // 课程时长，默认1小时

    /**
     * The extras are keyed mClassInfo, mLessonInfo and mSchoolInfo, the same keys initView reads
     * back, so renaming one side breaks the other.
     */
    public static void start(Context context, ClassInfo classInfo, LessonInfo lessonInfo, SchoolInfo schoolInfo) {
        Intent intentItem = new Intent(context, ConfirmSignupClassChargingActivity.class);
        intentItem.putExtra("mClassInfo", classInfo);
        intentItem.putExtra("mLessonInfo", lessonInfo);
        intentItem.putExtra("mSchoolInfo", schoolInfo);
        context.startActivity(intentItem);
        AppUtils.animateLeftIn(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_confirm_signup_class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh creation queues message 2, which ends in noop; a recreated screen skips it.
        if (savedInstanceState == null) {
            requestInit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Message 0 reloads the user on every resume, so returning from the coupon or success
        // screens refreshes name and phone.
        uiHandler.sendEmptyMessage(0);
    }

    /**
     * 第一步加载数据，开始获取上层页面传递的数据
     */
    @Override
    public void initView() {
        instance = this;
        // These replace the default objects built at field declaration; initData reads all three,
        // so this step has to run before it.
        classInfo = (ClassInfo) getIntent().getSerializableExtra("mClassInfo");
        schoolInfo = (SchoolInfo) getIntent().getSerializableExtra("mSchoolInfo");
        lessonInfo = (LessonInfo) getIntent().getSerializableExtra("mLessonInfo");
        // The split always yields at least one element: "A、B" gives two days and an empty string
        // gives one empty day, so dateList.get(0) in showClassInfo stays in range.
        String[] dates = classInfo.mStartDateShow.split("、");//试听日期
        for (int i = 0; i < dates.length; i++) {
            dateList.add(dates[i]);
        }
    }

    /**
     * 第二步，初始化控件
     */
    @Override
    public void initData() {
        mainLayout = (RelativeLayout) findViewById(R.id.main);
        backView = (RelativeLayout) findViewById(R.id.back_view);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.jm_confirm_the_lesson_registration_str);
        nameText = (TextView) findViewById(R.id.name_text);
        phoneText = (TextView) findViewById(R.id.phone_text);
        schoolNameText = (TextView) findViewById(R.id.school_name);
        schoolNameText.setText(schoolInfo.mSchoolName);
        classNameText = (TextView) findViewById(R.id.classname_text);
        lessonTitleText = (TextView) findViewById(R.id.lessontitle_text);
        classNameText.setText(classInfo.mClassName);
        lessonTitleText.setText(lessonInfo.mLessonName);
        coverImg = (ImageView) findViewById(R.id.cover_img);
        headImg = (ImageView) findViewById(R.id.head_img);
        closeImg = (ImageView) findViewById(R.id.close_img);
        hintView = (LinearLayout) findViewById(R.id.hint_view);
        signupText = (TextView) findViewById(R.id.signup_text);
        noteView = (LinearLayout) findViewById(R.id.note_view);
        auditionText = (TextView) findViewById(R.id.audition_text);
        priceText = (TextView) findViewById(R.id.price_text);
        messageText = (TextView) findViewById(R.id.message_text);
        actualPriceText = (TextView) findViewById(R.id.actualprice_text);
        oldPriceText = (TextView) findViewById(R.id.oldprice_text);
        charTimeText = (TextView) findViewById(R.id.chartime_text);
        charTimeView = (LinearLayout) findViewById(R.id.chartime_view);
        refactorView = (LinearLayout) findViewById(R.id.refactor_view);
        audioView = (LinearLayout) findViewById(R.id.audio_view);
        audioDateView = (LinearLayout) findViewById(R.id.audiodate_view);
        audioTimeView = (LinearLayout) findViewById(R.id.audiotime_view);
        audioDateText = (TextView) findViewById(R.id.audiodate_text);
        audioTimeText = (TextView) findViewById(R.id.audiotime_text);
        charView = findViewById(R.id.char_view);
        userNameView = (LinearLayout) findViewById(R.id.username_view);
        userNameText = (TextView) findViewById(R.id.username_text);
        couponText = (TextView) findViewById(R.id.coupon_text);
        couponView = (LinearLayout) findViewById(R.id.coupon_view);

        // Queued only after every view is bound, because showClassInfo writes into them.
        uiHandler.sendEmptyMessage(1);
    }

    /**
     * 第三步，初始化监听事件
     */
    @Override
    public void initListener() {
        backView.setOnClickListener(this);
        closeImg.setOnClickListener(this);
        signupText.setOnClickListener(this);
        noteView.setOnClickListener(this);
        refactorView.setOnClickListener(this);
        charTimeView.setOnClickListener(this);
        couponView.setOnClickListener(this);
        audioView.setOnClickListener(this);
        audioDateView.setOnClickListener(this);
        audioTimeView.setOnClickListener(this);
        userNameView.setOnClickListener(this);
    }

    private void refreshUserInfo() {
        // 获取用户信息，刷新用户信息界面
        userInfo = UserDao.getInstance(instance).getUser(AppUtils.getLoginUid(instance));
        nameText.setText("我的姓名： " + userInfo.mName);
        phoneText.setText("手机号： " + userInfo.mPhone);
        userNameText.setText(userInfo.mName);
    }

    // 显示课程信息
    private void showClassInfo() {
        ImageLoader.getInstance().displayImage(lessonInfo.mFaceImgPath, coverImg);
        ImageLoader.getInstance().displayImage(schoolInfo.mSchoolHeadPath, headImg);
        // The strike-through marks the original price; it is set for both class kinds before the
        // branch fills the text.
        oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线,并且是抗锯齿效果
        oldPriceText.getPaint().setAntiAlias(true);

        charTimeText.setText(dateList.get(selectedDateIndex) + "  " + classInfo.mStartTime);
        messageText.setText("共" + classInfo.mTotalNumber + "课");
        // mDemoClass 1 marks a free trial: the start-day row is hidden, the trial date and
        // duration rows are shown, and actualPriceValue is 0 so the order later takes the free
        // route.
        if (classInfo.mDemoClass == 1) {
            charView.setVisibility(View.GONE);
            charTimeView.setVisibility(View.GONE);
            audioView.setVisibility(View.VISIBLE);

            actualPriceValue = 0;
            actualPriceText.setText("免费");
            priceText.setText(classInfo.mActualPrice);
            actualPriceText.setTextColor(ContextCompat.getColor(this, R.color.color_tv_dark_green));
            oldPriceText.setText("¥" + classInfo.mTotalPrice);
        } else {
            charView.setVisibility(View.VISIBLE);
            charTimeView.setVisibility(View.VISIBLE);
            audioView.setVisibility(View.GONE);
            priceText.setText("" + classInfo.mActualPrice);
            auditionText.setVisibility(View.GONE);
            actualPriceText.setText("¥" + classInfo.mActualPrice);
            actualPriceText.setTextColor(ContextCompat.getColor(this, R.color.color_tv_red));
            // Double.valueOf throws on text that is not a number, so a charged class needs a
            // numeric mActualPrice; "120" gives 120.0.
            actualPriceValue = Double.valueOf(classInfo.mActualPrice);
            // mDiscount must also be numeric; a value of 0 leaves the original price text unset.
            if (Double.valueOf(classInfo.mDiscount) > 0) {//如果有优惠才显示原价
                oldPriceText.setText("¥" + classInfo.mTotalPrice);
            }
        }
        // This overrides any visibility set above, for both class kinds.
        if (AppConfig.showOriginalPrice) {//是否显示原价
            oldPriceText.setVisibility(View.VISIBLE);
        } else {
            oldPriceText.setVisibility(View.GONE);
        }
        // Message 4 derives payPrice from the actualPriceValue just set, so it is queued after the
        // branch.
        uiHandler.sendEmptyMessage(4);
    }

    private void showDayPopup() {
        // The 1 given here comes back as onAction's pickerType, where the chosen index is stored
        // in selectedDateIndex.
        dayPopup = new ClassDayPopup(instance, ConfirmSignupClassChargingActivity.this, 1, selectedDateIndex, dateList);
        dayPopup.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
    }

    // 显示日期选择框
    private void showStartDatePicker() {
        // The picker range runs from now onward. The label is pre-filled with now when empty, so
        // the dialog opens on the current time; now also becomes the trial start, so the label
        // shows what is ordered even if the dialog is closed without a choice.
        final String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        String selectedValue = audioDateText.getText().toString();
        if (selectedValue.isEmpty()) {
            audioDateText.setText(now);
            // now is formatted as date, one space, then time, so the part before the space becomes
            // the start date and the part after becomes the start time.
            classInfo.mStartDate = now.split(" ")[0];
            classInfo.mStartTime = now.split(" ")[1];
        }
        DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(String dateTime) {
                // The callback text must have the same date-space-time shape; without a space,
                // parts[1] does not exist and the lookup throws.
                String[] parts = dateTime.split(" ");
                classInfo.mStartDate = parts[0];
                classInfo.mStartTime = parts[1];
                audioDateText.setText(dateTime);
            }
        }, now, "2100-01-01 00:00");

        // With time selection on, the callback text carries hours and minutes as well as the date,
        // which the split above relies on.
        datePicker.setShowTime(true);
        datePicker.setScrollLoop(true);
        // The first argument is the current label, so the picker reopens on the last choice; now
        // is the lowest selectable value.
        datePicker.show(audioDateText.getText().toString(), now);
    }

    private void showDurationPicker() {
        // Opens on the current classMinutes; 12 is the code onAction matches to store the chosen
        // minutes.
        DurationPopup durationPopup = new DurationPopup(instance, ConfirmSignupClassChargingActivity.this, classMinutes, 12);
        durationPopup.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
    }

    private void showNameEditor() {
        // Opens on the current class user name; the edited text returns through onResult type 11.
        new SetNameDialog(ConfirmSignupClassChargingActivity.this, this, true, this.userNameText.getText().toString(), 11, R.string.jm_amend_class_user_name_str);
    }

    // 计算要支付的金额
    private void applyDiscountPrice() {
        // payPrice copies actualPriceValue and is floored at 0: 120.0 stays 120.0 and -5 becomes
        // 0, which sends the order down the free route.
        payPrice = actualPriceValue;
        payPrice = payPrice > 0 ? payPrice : 0;
        priceText.setText("" + payPrice);
    }

    private void refreshChartime() {
        // Runs after the day popup changes selectedDateIndex; the time part is
        // classInfo.mStartTime, which the trial date picker can also rewrite.
        charTimeText.setText(dateList.get(selectedDateIndex) + "  " + classInfo.mStartTime);
    }

    private void noop() {

    }

    private void submitSignup() {
        // When no user is logged in, the tap does nothing and shows no message.
        if (AppUtils.hasLogin(instance)) {
            String username = userNameText.getText().toString();
            if (username.isEmpty()) {
                AppUtils.showToastRes(instance, R.string.jm_please_enter_student_class_name_str);
                return;
            }
            // 判断是否是免费试听
            if (classInfo.mDemoClass == 1) {
                String startDate = audioDateText.getText().toString();// 开课日期
                if (startDate.isEmpty()) {
                    AppUtils.showToastRes(instance, R.string.jm_please_choose_classdate_str);
                    return;
                }
                String startTime = audioTimeText.getText().toString();// 开课时间
                if (startTime.isEmpty()) {
                    AppUtils.showToastRes(instance, R.string.jm_please_choose_classtime_str);
                    return;
                }
                // 已选择试听时间，检查上课时间段是否在一天之内
                classInfo.mEndTime = DateUtil.addMinutesToTime(classInfo.mStartTime, classMinutes);
                long timeDiff = DateUtil.diffMinutes(classInfo.mStartTime, classInfo.mEndTime);
                if (timeDiff < 0) {
                    AppUtils.showToast(instance, "请缩短上课时长或将开课时间往前调整，确保上课时间段在一天之内");
                    return;
                }
            }
            // A positive amount goes through Alipay with the chosen day from dateList. A free
            // order sends the trial date picker's classInfo.mStartDate, or for a formal class the chosen day.
            if (payPrice > 0) {
                // Without a coupon, an empty discount string is passed.
                if (selectedCoupon != null && selectedCoupon.getDiscount() != "") {
                    new AlipayOrderTask(instance, this, 0, classInfo, String.valueOf(lessonInfo.mLessonId), selectedCoupon.getDiscount().trim(), dateList.get(selectedDateIndex), userNameText.getText().toString()).submitOrder();
                } else {
                    new AlipayOrderTask(instance, this, 0, classInfo, String.valueOf(lessonInfo.mLessonId), "", dateList.get(selectedDateIndex), userNameText.getText().toString()).submitOrder();
                }
            } else {
                // A trial class sends the date from the trial picker; a charged class whose
                // payPrice is 0 sends the chosen day from dateList.
                new OrderClassTask(instance, this, 1, classInfo, String.valueOf(lessonInfo.mLessonId), "", classInfo.mDemoClass == 1 ? classInfo.mStartDate : dateList.get(selectedDateIndex), userNameText.getText().toString()).submitOrder();
            }
        }
    }

    /**
     * 初始化方法
     */
    private void requestInit() {
        uiHandler.sendEmptyMessage(2);
    }

    /**
     * Created on the main thread when the activity is built, so every step runs there; the what
     * codes are the screen steps, and no step uses 3.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:// 刷新数据
                    refreshUserInfo();
                    break;
                case 1:// 显示界面
                    showClassInfo();
                    break;
                case 2:
                    noop();
                    break;
                case 4:
                    applyDiscountPrice();
                    break;
                case 5://提交订单
                    submitSignup();
                    break;
                case 6:
                    // arg1 carries fromType for the success screen: 0 after a paid order, 1 after
                    // a free one.
                    openSuccess(msg.arg1);
                    break;
                case 7:
                    showDayPopup();
                    break;
                case 8:
                    refreshChartime();
                    break;
                case 9:
                    showStartDatePicker();
                    break;
                case 10:
                    showDurationPicker();
                    break;
                case 11:
                    showNameEditor();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Taps that AppUtils.isDoubleClick flags are dropped, so a quick second tap on submit does
        // not queue another message 5.
        if (!AppUtils.isDoubleClick()) {
            switch (v.getId()) {
                case R.id.back_view://返回
                    onBackPressed();
                    break;
                case R.id.close_img:
                    hintView.setVisibility(View.GONE);
                    break;
                case R.id.signup_text://提交表单
                    uiHandler.sendEmptyMessage(5);
                    break;
                case R.id.username_view://设置用户名
                    uiHandler.sendEmptyMessage(11);
                    break;
                case R.id.chartime_view://开课时间
                    uiHandler.sendEmptyMessage(7);
                    break;
                case R.id.audiodate_view:
                    uiHandler.sendEmptyMessage(9);
                    break;
                case R.id.audiotime_view:
                    uiHandler.sendEmptyMessage(10);
                    break;
                case R.id.coupon_view:
                    ChooseCouponActivity.start(instance);
                    break;
                case R.id.note_view://选课说明
                    WebUrlActivity.start(instance, R.string.jm_notes_to_buy_str, "http://edu.store.example:8081/indexapp.php?c=Room&a=OrderMessage");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with result code 2 is handled; the coupon travels in an extra named
        // resultCode, and its name replaces the coupon label.
        switch (requestCode) {
            case 1:// 返回选中的优惠券
                switch (resultCode) {
                    case 2:
                        selectedCoupon = (SelectCouponBean) data.getSerializableExtra("resultCode");
                        couponText.setText(selectedCoupon.getCouponName());
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes through AppUtils with its exit animation instead of the default back
        // handling.
        AppUtils.finishWithAnimation(this);
    }

    // -----------------------------其他功能的实现-----------------------------------------------------------------------------------------------------------------------------------
    private void pay(final String orderInfo) {
        // payV2 waits for the payment UI to finish, so it runs on a new thread and hands the
        // result map to payHandler; the what value 4 is not read there.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(ConfirmSignupClassChargingActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 4;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Built on the main thread, so the toasts and the follow-up message to uiHandler run there.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);

            // 支付结果状态码
            String resultStatus = payResult.getResultStatus();

            // Each listed status gets its own toast and any other status falls to the default;
            // only 9000 leads to the success screen.
            switch (resultStatus) {
                case "9000":
                    String out_trade_no = "";
                    try {
                        // The trade number comes from the alipay_trade_app_pay_response object in
                        // the result JSON. If that object is absent, optJSONObject returns null,
                        // the next call throws, and the catch stores an empty trade number.
                        JSONObject object = new JSONObject(payResult.getResult());
                        out_trade_no = object.optJSONObject("alipay_trade_app_pay_response").optString("trade_no");
                        classInfo.out_trade_no = out_trade_no;
                    } catch (Exception e) {
                        classInfo.out_trade_no = "";
                    }

                    AppUtils.showToast(ConfirmSignupClassChargingActivity.this, "支付成功");
                    // 打开报名成功页面
                    Message payMessage = new Message();
                    payMessage.arg1 = 0;
                    payMessage.what = 6;
                    // arg1 0 marks the paid route for openSuccess.
                    uiHandler.sendMessage(payMessage);
                    break;
                case "8000":
                    AppUtils.showToast(ConfirmSignupClassChargingActivity.this, "正在处理中");
                    break;
                case "4000":
                    AppUtils.showToast(ConfirmSignupClassChargingActivity.this, "订单支付失败");
                    break;
                case "5000":
                    AppUtils.showToast(ConfirmSignupClassChargingActivity.this, "重复请求");
                    break;
                case "6001":
                    AppUtils.showToast(ConfirmSignupClassChargingActivity.this, "已取消支付");
                    break;
                case "6002":
                    AppUtils.showToast(ConfirmSignupClassChargingActivity.this, "网络连接出错");
                    break;
                case "6004":
                    AppUtils.showToast(ConfirmSignupClassChargingActivity.this, "正在处理中");
                    break;
                default:
                    AppUtils.showToast(ConfirmSignupClassChargingActivity.this, "支付失败");
                    break;
            }
        }
    };

    private void openSuccess(int fromType) {
        // Receives classInfo after onResult has filled its school, lesson and payment fields.
        SignupClassSuccessActivity.start(instance, classInfo, fromType);
    }

    @Override
    public void onResult(int type, String result) {
        // These copies run for every type, including 11, so classInfo carries the school and
        // lesson before any success screen opens.
        classInfo.mRid = Integer.valueOf(schoolInfo.mSchoolId);
        classInfo.mRoomFaceimg = schoolInfo.mSchoolHeadPath;
        classInfo.mRoomName = schoolInfo.mSchoolName;

        classInfo.mLessonId = lessonInfo.mLessonId;
        classInfo.mLessonFaceImg = lessonInfo.mFaceImgPath;
        classInfo.mLessonName = lessonInfo.mLessonName;

        if (type == 0) {
            classInfo.mDiscount = String.valueOf(0);
            // The cast drops any fraction: 99.5 is stored as 99.
            classInfo.mPayoney = (long) payPrice;
            pay(result);
        } else if (type == 1) {
            // On this route payPrice is 0, so mDiscount becomes "0.0" and nothing is charged.
            classInfo.mDiscount = String.valueOf(payPrice);
            classInfo.mPayoney = 0;
            Message payMessage = new Message();
            payMessage.arg1 = 1;
            payMessage.what = 6;
            uiHandler.sendMessage(payMessage);
        } else if (type == 11) {
            userNameText.setText(result);
        }
    }

    @Override
    public void onAction(int pickerType, int value) {
        switch (pickerType) {
            case 1:
                selectedDateIndex = value;
                uiHandler.sendEmptyMessage(8);
                break;
            case 12:
                classMinutes = value;
                // Filling this label is what lets submitSignup pass its duration check for a trial
                // class.
                audioTimeText.setText(value + getResources().getString(R.string.jm_min_str));
                break;
        }
    }
}

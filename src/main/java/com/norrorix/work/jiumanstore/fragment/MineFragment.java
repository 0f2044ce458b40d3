/*
 * Drives the "mine" page: a header with the user's avatar and name, plus entries for works, tasks,
 * wealth, coupons, recommending and settings. The header is refreshed by posting a message to
 * handler on every resume and every hidden-state change. The handler reads the logged-in user from
 * UserDao and fills the header, or shows the default avatar and a login prompt. Any tap first
 * passes a double-click guard and then a login check that sends logged-out users to
 * LoginsActivity. The works entry queries through WorkQueryDialog and opens the finished-lesson
 * list with the parsed result, or with null after a toast.
 */
package com.norrorix.work.jiumanstore.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.a.user.LoginsActivity;
import com.norrorix.work.jiumanstore.a.user.UserCouponActivity;
import com.norrorix.work.jiumanstore.a.user.UserDaliyTaskActivity;
import com.norrorix.work.jiumanstore.a.user.UserFinishedLessonListActivity;
import com.norrorix.work.jiumanstore.a.user.UserRecommendActivity;
import com.norrorix.work.jiumanstore.a.user.UserSetActivity;
import com.norrorix.work.jiumanstore.a.user.UserWealthActivity;
import com.norrorix.work.jiumanstore.a.work.MyWorkActivity;
import com.norrorix.work.jiumanstore.base.BaseFragment;
import com.norrorix.work.jiumanstore.bean.UserInfo;
import com.norrorix.work.jiumanstore.database.UserDao;
import com.norrorix.work.jiumanstore.fragment.bean.QueryUserCourseWorkBean;
import com.norrorix.work.jiumanstore.fragment.course.WorkQueryDialog;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.view.imageview.CircleImageView;

public class MineFragment extends BaseFragment implements View.OnClickListener{

    public final String TAG = "trh"+getClass().getSimpleName();

    private View rootView;
    private RelativeLayout userView;
    //我的作业
    private LinearLayout workView;
    //任务
    private LinearLayout missionView;
    //妙财富
    private LinearLayout wealthView;
    //设置
    private LinearLayout setView;
    //推荐给好友
    private LinearLayout recommendView;
    //使用打折券
    private LinearLayout couponView;
    //头像
    private CircleImageView userImage;
    //名字
    private TextView nameText;

    /**
     * Starts as an empty UserInfo so there is something to save before any load; each header
     * refresh replaces it with the database result, which refreshUserInfo checks for null.
     */
    private UserInfo userInfo = new UserInfo();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout only once; a kept view is removed from its previous parent before
        // being returned, because a view with a parent cannot be attached again.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_main_mine, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //初始化数据
        initData();
        // A null bundle leaves savedState as it was instead of clearing it.
        if (savedInstanceState != null) {
            savedState = savedInstanceState;
        }
        // initViews must run before bindClicks and before any handler message, since both use the
        // views it looks up.
        initViews();
        bindClicks();
        loadData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putSerializable requires UserInfo to implement Serializable; the loaded flag is stored
        // alongside it.
        outState.putSerializable("mUserInfo", userInfo);
        outState.putBoolean("mIsLoaded", isLoaded);
    }

    @Override
    protected void loadData() {
        if (!isUserVisible || getActivity() == null || getActivity().isFinishing() || isCreated) {
            return;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes the header both when the fragment is hidden and when it is shown again.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume makes the header follow login or profile changes made in screens
        // started from this page.
        handler.sendEmptyMessage(1);
    }

    /**初始化数据*/
    public void initData(){

    }
    /**初始化控件*/
    public void initViews(){
        userView = (RelativeLayout) rootView.findViewById(R.id.user_view);
        workView = (LinearLayout) rootView.findViewById(R.id.work_view);
        missionView = (LinearLayout) rootView.findViewById(R.id.mission_view);
        wealthView = (LinearLayout) rootView.findViewById(R.id.wealth_view);
        setView = (LinearLayout) rootView.findViewById(R.id.set_view);
        userImage = (CircleImageView)rootView.findViewById(R.id.user_img);
        nameText = (TextView)rootView.findViewById(R.id.name_text);
        recommendView=(LinearLayout)rootView.findViewById(R.id.recommend_view);
        couponView=(LinearLayout)rootView.findViewById(R.id.coupon_view);
    }

    /**绑定点击事件*/
    public void bindClicks(){
        setView.setOnClickListener(this);
        userView.setOnClickListener(this);
        workView.setOnClickListener(this);
        missionView.setOnClickListener(this);
        wealthView.setOnClickListener(this);
        couponView.setOnClickListener(this);
        recommendView.setOnClickListener(this);
    }

    /**
     * The Handler is bound to the Looper of the thread that creates the fragment, so handleMessage
     * runs there; msg.what is never read, so any message triggers a refresh.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Reads the profile from the local database, not the network; when the user is logged
            // out the header goes back to the default avatar and the login prompt.
            if (AppUtils.isLoggedIn(getContext())) {
                String uid = AppUtils.getLoginUid(getContext());
                userInfo = UserDao.getInstance(getContext()).getUser(uid);
                refreshUserInfo();
            } else {
                // Logging out resets both the avatar and the name, so the previous user's header
                // does not stay on screen.
                userImage.setImageResource(R.mipmap.ic_normal_headimg);
                nameText.setText("点击登录");
            }
        }
    };

    //刷新当前登陆用户信息
    private void refreshUserInfo() {
        // The avatar updates only when an avatar name exists; mAvatarImage must be non-null or
        // this throws. The name updates in either case.
        if (userInfo != null) {
            if (!userInfo.mAvatarImage.isEmpty()) {
                Glide.with(this).load(userInfo.mAvatarImagePath).dontAnimate().into(userImage);
            }
            nameText.setText(userInfo.mName);
        }
    }

    @Override
    public void onClick(View v) {

        // The double-click guard runs first, then the login check; a logged-out tap on any entry,
        // the header included, opens LoginsActivity and goes no further.
        if (AppUtils.isDoubleClick()) {
            return;
        }

        if (!AppUtils.isLoggedIn(getContext())) {
            LoginsActivity.start(getContext());
            return;
        }

        switch (v.getId()){
            case R.id.user_view:
                startActivity(new Intent(getContext(), MyWorkActivity.class));
                break;
            case R.id.coupon_view:
                UserCouponActivity.start(getContext());
                break;
            case R.id.work_view:
                //我的作业
                WorkQueryDialog dialog = new WorkQueryDialog(getContext(), new WorkQueryDialog.OnWorkResultListener() {
                    @Override
                    public void onResult(String data, int flag) {
                        switch (flag) {
                            case 0:
                                QueryUserCourseWorkBean bean = JSON.parseObject(data, QueryUserCourseWorkBean.class);
                                UserFinishedLessonListActivity.start(getContext(), bean.getList());
                                break;
                            case 1:
                                AppUtils.showToast(getContext(), "没有我的作业");
                                UserFinishedLessonListActivity.start(getContext(), null);
                                break;
                            case 2:
                                AppUtils.showToast(getContext(), "网络异常");
                                UserFinishedLessonListActivity.start(getContext(), null);
                                break;
                        }
                    }
                });
                // query() starts the lookup whose outcome arrives later through onResult.
                dialog.query();
                break;
            case R.id.mission_view:
                //任务
                UserDaliyTaskActivity.start(getContext());
                break;
            case R.id.wealth_view:
                //妙财富
                UserWealthActivity.start(getContext());
                break;
            case R.id.recommend_view:
                //推荐给朋友
                UserRecommendActivity.start(getContext());
                break;
            case R.id.set_view:
                //设置
                UserSetActivity.start(getContext());
                break;
        }
    }
}

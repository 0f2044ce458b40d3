/*
 * Fills a bottom dialog with the teacher's details and hands both button clicks to the opening
 * screen.
 */
package com.norrorix.work.jiumanstore.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.bean.TeacherInfo;

/**
 * 班级老师的联系方式（昵称、手机号、微信号）。"拨打电话"和"取消"的点击交给打开它的界面，
 * 所以context必须实现View.OnClickListener（phone_btn、menu_cancel_btn）。
 */
public class ClassContactDialog extends Dialog {

    public ClassContactDialog(Context context, TeacherInfo teacherInfo) {
        super(context, R.style.jmDialog);
        setContentView(R.layout.dialog_class_contact);
        // Bottom gravity with full width and wrapped height makes the dialog sit along the screen
        // bottom.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView) findViewById(R.id.name_text)).setText(teacherInfo.mTeacherName);
        ((TextView) findViewById(R.id.phone_text)).setText(teacherInfo.mPhone);
        ((TextView) findViewById(R.id.wx_text)).setText(teacherInfo.mWeChat);
        // The cast throws ClassCastException if the context doesn't implement
        // View.OnClickListener; the dialog never dismisses itself, so the handler gets both
        // clicks.
        findViewById(R.id.phone_btn).setOnClickListener((View.OnClickListener) context);
        findViewById(R.id.menu_cancel_btn).setOnClickListener((View.OnClickListener) context);
    }
}

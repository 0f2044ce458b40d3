/*
 * Shows a picker dialog of lesson grades, built either from course list beans or from WorkInfo
 * objects, with the first entry preselected. Taps go through MoreLessonAdapter, whose listener
 * posts a delayed message to this class's own handler to redraw the old and new rows. The confirm
 * button sends the checked index to the caller's Handler as what 0 with the index in arg1, then
 * closes the dialog. Each constructor shows the dialog before setupViews replaces the window
 * content.
 */
package com.norrorix.work.jiumanstore.lesson.home.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.lesson.home.bean.MoreLessonRecyclerViewBean;
import com.norrorix.work.jiumanstore.bean.WorkInfo;
import com.norrorix.work.jiumanstore.fragment.bean.QueryUserCourseWorkBean;
import com.norrorix.work.jiumanstore.lesson.home.adapter.MoreLessonAdapter;
import com.norrorix.work.jiumanstore.utils.ChineseNumberUtils;

import java.util.ArrayList;
import java.util.List;

public class MoreLessonDialog {
	private String tag = "trh" + getClass().getSimpleName();
    /**
     * Built with no Looper argument, so it runs on the looper of the thread that creates the
     * dialog. It reads adapter, which setupViews assigns before any message can be posted.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                //两个条目刷新
                adapter.notifyItemChanged(msg.arg1);
                adapter.notifyItemChanged(msg.arg2);
            }
        }
    };
    /**
     * The mode tells the confirm button whether an empty source should still send a result.
     */
    private static int MODE_FROM_WORKS = 0;
    private static int MODE_FROM_LIST = 1;

    private Context context;
    private AlertDialog dialog;
    private RecyclerView levelList;
    private MoreLessonAdapter adapter;
    private ArrayList<WorkInfo> workInfos;
    private List<QueryUserCourseWorkBean.ListBean> lessonBeans;
    private TextView confirmButton;
    private Handler callback;
    private List<MoreLessonRecyclerViewBean> items;
    private int mode = MODE_FROM_WORKS;

    public MoreLessonDialog(Context context, Handler callback, List<QueryUserCourseWorkBean.ListBean> lessonBeans) {
        this.context = context;
        this.callback = callback;
        this.lessonBeans = lessonBeans;
        dialog = new AlertDialog.Builder(context).create();
        // show() runs before setupViews because AlertDialog installs its own content on show,
        // which would replace a layout set earlier with setContentView.
        dialog.show();
        mode = MODE_FROM_LIST;
        items = new ArrayList<>();
        if (lessonBeans != null) {
            for (QueryUserCourseWorkBean.ListBean lessonBean : lessonBeans) {
                items.add(new MoreLessonRecyclerViewBean(lessonBean.getPressgrade_name()));
            }
        }
        setupViews();
    }

    public MoreLessonDialog(Context context, ArrayList<WorkInfo> workInfos, Handler callback) {
		this.context = context;
		this.callback = callback;
		this.workInfos = workInfos;
        items = new ArrayList<>();
        // Unlike the other constructor, this one throws on a null workInfos, so it needs a list.
        for (WorkInfo workInfo : workInfos) {
            items.add(new MoreLessonRecyclerViewBean(workInfo.mPressGrade_Name));
        }
        dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        mode = MODE_FROM_WORKS;
		setupViews();
	}

	private void setupViews() {
        // Marks the first item checked to match the adapter's initial checkedPosition of 0; an
        // empty list has none to mark.
        if (!items.isEmpty()) {
            items.get(0).setCheck(true);
        }
		Window window = dialog.getWindow();
		window.setContentView(R.layout.more_lesson_dialog);
		WindowManager.LayoutParams params = window.getAttributes();
		// Sizes the window to 300 by 386 dp, converted to pixels.
		params.height = ChineseNumberUtils.dpToPx(386.0F);
		params.width = ChineseNumberUtils.dpToPx(300.0F);
		window.setAttributes(params);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		bindViews(window);
		setupConfirmClick();

        adapter = new MoreLessonAdapter(context, items, new MoreLessonAdapter.OnItemCheckedListener() {
            @Override
            public void onItemChecked(int currentPosition, int previousPosition) {
                Message msg = Message.obtain();
                msg.what = 100;
                msg.arg1 = currentPosition;
                msg.arg2 = previousPosition;
                // The two-row refresh runs 100 ms later through handler, not inside the checkbox
                // callback.
                handler.sendMessageDelayed(msg,100);
            }
        });
		levelList.setAdapter(adapter);
		levelList.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
	}

	private void bindViews(Window window) {
		confirmButton = (TextView) window.findViewById(R.id.tv_confirm);
		levelList = (RecyclerView) window.findViewById(R.id.rv_level_select);
        SimpleItemAnimator defaultItemAnimator = (SimpleItemAnimator) levelList.getItemAnimator();	// 关闭条目刷新时的动画
        // The cast relies on RecyclerView's default animator being a SimpleItemAnimator.
        defaultItemAnimator.setSupportsChangeAnimations(false);
	}

	private void setupConfirmClick() {
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // In list mode nothing is sent when lessonBeans is null or empty, so the caller
                // gets no message. In works mode, index 0 is sent even for an empty list.
                if (mode == MODE_FROM_WORKS || (lessonBeans != null && lessonBeans.size() > 0)) {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.arg1 = adapter.getCheckedPosition();
                    callback.sendMessage(msg);
                }
				dismiss();
			}
		});
	}

	public void dismiss() {
        // Clearing dialog makes later calls do nothing, and this instance cannot be shown again.
        if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

}

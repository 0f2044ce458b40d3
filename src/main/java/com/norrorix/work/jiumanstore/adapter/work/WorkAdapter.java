package com.norrorix.work.jiumanstore.adapter.work;

import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.bean.WorkInfo;

import java.util.ArrayList;

public class WorkAdapter extends com.a.a.a.a.a_2<WorkInfo, com.a.a.a.a.b_2> {
    public WorkAdapter(int layoutResId, ArrayList list) {
        super(layoutResId, list);
    }

    @Override
    protected void a(com.a.a.a.a.b_2 holder, WorkInfo workInfo) {
        holder.a(R.id.name_text, workInfo.mSubject_Name + "_LV" + workInfo.level);
        holder.a(R.id.grade_text, workInfo.mPressGrade_Name);
        // Multiplying before dividing keeps the percentage from truncating to 0. For example, 3 of
        // 8 sections gives 300/8 = 37%.
        holder.a(R.id.progress_text, "学习进度：" + workInfo.mFinishCount * 100 / workInfo.mSectionCount + "%");
        ((ProgressBar) holder.d(R.id.progress_bar)).setProgress(workInfo.mFinishCount * 100 / workInfo.mSectionCount);
        Glide.with(b).load(workInfo.mFaceImg).c().into((ImageView) holder.d(R.id.cover_img));
    }
}

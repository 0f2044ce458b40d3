/*
 * Binds course work cards through BaseQuickAdapter. Each card shows the subject name with a level
 * suffix, the grade name, a progress percentage as text and on a ProgressBar, and a centre-cropped
 * cover loaded with Glide.
 */
package com.norrorix.work.jiumanstore.adapter.work;

import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.bean.WorkInfo;

import java.util.ArrayList;

public class WorkAdapter extends com.chad.library.adapter.base.BaseQuickAdapter<WorkInfo, com.chad.library.adapter.base.BaseViewHolder> {
    public WorkAdapter(int layoutResId, ArrayList list) {
        super(layoutResId, list);
    }

    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder holder, WorkInfo workInfo) {
        // For example, subject "Math" at level 2 shows "Math_LV2".
        holder.setText(R.id.name_text, workInfo.mSubject_Name + "_LV" + workInfo.level);
        holder.setText(R.id.grade_text, workInfo.mPressGrade_Name);
        // Multiplying before dividing keeps the percentage from truncating to 0. For example, 3 of
        // 8 sections gives 300/8 = 37%; a work with no sections shows 0%.
        int progress = workInfo.mSectionCount == 0 ? 0 : workInfo.mFinishCount * 100 / workInfo.mSectionCount;
        holder.setText(R.id.progress_text, "学习进度：" + progress + "%");
        ((ProgressBar) holder.getView(R.id.progress_bar)).setProgress(progress);
        Glide.with(mContext).load(workInfo.mFaceImg).centerCrop().into((ImageView) holder.getView(R.id.cover_img));
    }
}

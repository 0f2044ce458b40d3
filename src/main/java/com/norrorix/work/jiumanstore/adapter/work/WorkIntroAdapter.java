/*
 * Fills each work introduction row with a title and body text. BaseQuickAdapter creates and
 * recycles the holders, and this adapter does no click handling or styling.
 */
package com.norrorix.work.jiumanstore.adapter.work;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.bean.WorkIntroduceInfo;

import java.util.ArrayList;

public class WorkIntroAdapter extends com.chad.library.adapter.base.BaseQuickAdapter<WorkIntroduceInfo, com.chad.library.adapter.base.BaseViewHolder> {
    public WorkIntroAdapter(int layoutResId, ArrayList list) {
        super(layoutResId, list);
    }

    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder holder, WorkIntroduceInfo workIntroduceInfo) {
        holder.setText(R.id.title_text, workIntroduceInfo.mTitle);
        holder.setText(R.id.content_text, workIntroduceInfo.mContent);
    }
}

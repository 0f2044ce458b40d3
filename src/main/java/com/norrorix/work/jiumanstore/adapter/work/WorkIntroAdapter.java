package com.norrorix.work.jiumanstore.adapter.work;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.bean.WorkIntroduceInfo;

import java.util.ArrayList;

/**
 * Binds each item's title and content into the two text views.
 */
public class WorkIntroAdapter extends com.a.a.a.a.a_2<WorkIntroduceInfo, com.a.a.a.a.b_2> {
    public WorkIntroAdapter(int layoutResId, ArrayList list) {
        super(layoutResId, list);
    }

    @Override
    protected void a(com.a.a.a.a.b_2 holder, WorkIntroduceInfo workIntroduceInfo) {
        holder.a(R.id.title_text, workIntroduceInfo.mTitle);
        holder.a(R.id.content_text, workIntroduceInfo.mContent);
    }
}

/*
 * Binds daily task rows through BaseQuickAdapter. Each row shows the task name, its points and an
 * action label. The label's background, text colour and text depend on completion status and on
 * which of three known task names the row holds. setControlStyle applies those three values to
 * control_text. The adapter registers that view for child clicks, so the hosting screen's
 * child-click listener handles the action.
 */
package com.norrorix.work.jiumanstore.adapter.dailytask;

import android.widget.TextView;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.bean.DaliyTaskInfo;

import java.util.ArrayList;

public class DaliyTaskAdapter extends com.chad.library.adapter.base.BaseQuickAdapter<DaliyTaskInfo, com.chad.library.adapter.base.BaseViewHolder> {
    public DaliyTaskAdapter(int layoutResId, ArrayList list) {
        super(layoutResId, list);
    }

    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder holder, DaliyTaskInfo daliyTaskInfo) {
        holder.setText(R.id.name_text, daliyTaskInfo.mName);
        // For example, mPoint 5 shows "+5积分".
        holder.setText(R.id.score_text, "+" + daliyTaskInfo.mPoint + "积分");

        // Status 1 gives all three tasks the same grey background and white text with a "had
        // studied" or "had shared" label. Any other status gives each task its own coloured button
        // and an action label. A name other than these three leaves control_text unstyled by this
        // method.
        if (daliyTaskInfo.mStatus == 1) {
            if (daliyTaskInfo.mName.equals("学习一课")) {
                setControlStyle((TextView) holder.getView(R.id.control_text), R.drawable.bg_corners_10px_solid_ccc_btn, R.color.color_white, R.string.jm_had_study_str);
            } else if (daliyTaskInfo.mName.equals("分享到朋友圈")) {
                setControlStyle((TextView) holder.getView(R.id.control_text), R.drawable.bg_corners_10px_solid_ccc_btn, R.color.color_white, R.string.jm_had_shared_str);
            } else if (daliyTaskInfo.mName.equals("分享到QQ空间")) {
                setControlStyle((TextView) holder.getView(R.id.control_text), R.drawable.bg_corners_10px_solid_ccc_btn, R.color.color_white, R.string.jm_had_shared_str);
            }
        } else {
            if (daliyTaskInfo.mName.equals("学习一课")) {
                setControlStyle((TextView) holder.getView(R.id.control_text), R.drawable.bg_corners_10px_solid_ffffff_stroke_5fb89b, R.color.color_tv_blue, R.string.jm_go_study_str);
            } else if (daliyTaskInfo.mName.equals("分享到朋友圈")) {
                setControlStyle((TextView) holder.getView(R.id.control_text), R.drawable.bg_corners_10px_solid_48e157_btn, R.color.color_white, R.string.jm_shared_str);
            } else if (daliyTaskInfo.mName.equals("分享到QQ空间")) {
                setControlStyle((TextView) holder.getView(R.id.control_text), R.drawable.bg_corners_10px_solid_febe3e_btn, R.color.color_white, R.string.jm_shared_str);
            }
        }

        holder.addOnClickListener(R.id.control_text);
    }

    /**
     * colorId is resolved to a colour through mContext resources before it is set. resId and
     * textId are passed on as resource ids.
     */
    private void setControlStyle(TextView view, int resId, int colorId, int textId) {
        view.setBackgroundResource(resId);
        view.setTextColor(mContext.getResources().getColor(colorId));
        view.setText(textId);
    }
}

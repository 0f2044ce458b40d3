/*
 * Feeds an ExpandableListView with course units as groups and their chapters as children for
 * review. Group rows show the unit name; child rows show the section name and a review button.
 * Tapping the button starts a QueryUnitSectionTask for that chapter's id, and onPlayUrl then opens
 * WebUrlActivity on the URL it reports back.
 */
package com.norrorix.work.jiumanstore.adapter.work;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.a.user.WebUrlActivity;
import com.norrorix.work.jiumanstore.bean.WorkChapterInfo;
import com.norrorix.work.jiumanstore.bean.WorkUnitInfo;
import com.norrorix.work.jiumanstore.thread.coursework.QueryUnitSectionTask;
import com.norrorix.work.jiumanstore.utils.listener.WebUrlCallback;

import java.util.ArrayList;

public class WorkReviewAdapter extends BaseExpandableListAdapter implements WebUrlCallback {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The units list is kept by reference. Each unit's mChapters must be non-null, because the
     * child count and child lookups call it directly.
     */
    private ArrayList<WorkUnitInfo> units = new ArrayList<WorkUnitInfo>();

    public WorkReviewAdapter(Context context, ArrayList<WorkUnitInfo> units) {
        this.context = context;
        this.units = units;
        inflater = LayoutInflater.from(context);
    }

    // 获取组的个数
    @Override
    public int getGroupCount() {
        return units.size();
    }

    // 获取指定组中的子元素个数
    @Override
    public int getChildrenCount(int groupPosition) {
        return units.get(groupPosition).mChapters.size();
    }

    // 获取指定组中的数据
    @Override
    public Object getGroup(int groupPosition) {
        return units.get(groupPosition);
    }

    // 获取指定组中的指定子元素数据。
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return units.get(groupPosition).mChapters.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so they follow list order rather than the unit itself.
        return groupPosition;
    }

    // 获取指定组中的指定子元素的ID
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    // 获取显示指定组的视图对象
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is and only its content is rewritten, so every value
        // shown must be set again on each call.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_work_review_first, null);
        WorkUnitInfo unit = units.get(groupPosition);

        TextView nameText = (TextView) convertView.findViewById(R.id.name_text);
        nameText.setText(unit.mUnit_Name);
        // Leaving the row non-clickable lets the ExpandableListView itself receive the tap and
        // expand or collapse the group.
        convertView.setClickable(false);
        return convertView;
    }

    // 获取显示指定组中的指定子元素数据的视图。
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_work_review_second, null);
        TextView nameText = (TextView) convertView.findViewById(R.id.name_text);
        TextView reviewText = (TextView) convertView.findViewById(R.id.review_text);

        WorkUnitInfo unit = units.get(groupPosition);
        // Declared final so the click lambda can capture it. Each call replaces the listener, so a
        // recycled row queries the chapter it now shows.
        final WorkChapterInfo chapter = unit.mChapters.get(childPosition);

        nameText.setText(chapter.mSection_Name);
        reviewText.setOnClickListener((v) -> {
            // This adapter is passed as the callback, so the URL found arrives in onPlayUrl.
            new QueryUnitSectionTask(context, this, chapter.mId).querySection();
        });
        return convertView;
    }

    // 当选择子节点的时候，调用该方法
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onPlayUrl(String url) {
        // The URL is passed on as received, under the play title string.
        WebUrlActivity.start(context, R.string.jm_play_activity_str, url);
    }
}

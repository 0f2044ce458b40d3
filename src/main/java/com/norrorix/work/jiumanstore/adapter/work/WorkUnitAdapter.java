/*
 * Feeds an ExpandableListView with a work's units as groups and their chapters as children. Group
 * rows show a zero-padded unit number and the unit name; child rows show the section name with a
 * lock or play icon. Views are inflated only when no recycled view is given, and they are rebound
 * in full each time. Children report themselves as not selectable, so the list treats chapter rows
 * as disabled.
 */
package com.norrorix.work.jiumanstore.adapter.work;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.bean.WorkChapterInfo;
import com.norrorix.work.jiumanstore.bean.WorkUnitInfo;

import java.util.ArrayList;

public class WorkUnitAdapter extends BaseExpandableListAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The units list is kept by reference. Each unit's mChapters must be non-null, because the
     * child count and child lookups use it directly.
     */
    private ArrayList<WorkUnitInfo> units = new ArrayList<WorkUnitInfo>();

    public WorkUnitAdapter(Context context, ArrayList<WorkUnitInfo> units) {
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
        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_work_details_first, null);
        WorkUnitInfo unit = units.get(groupPosition);
        TextView positionText = (TextView) convertView.findViewById(R.id.position_text);
        TextView nameText = (TextView) convertView.findViewById(R.id.name_text);

        // Indexes up to 9 get a leading zero, and the number is the zero-based group index. For
        // example, 0 shows "00", 7 shows "07" and 10 shows "10".
        positionText.setText(groupPosition > 9 ? "" + groupPosition : "0" + groupPosition);
        nameText.setText(unit.mUnit_Name);

        return convertView;
    }

    // 获取显示指定组中的指定子元素数据的视图。
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_work_details_second, null);
        TextView nameText = (TextView) convertView.findViewById(R.id.name_text);
        ImageView lockImg = (ImageView) convertView.findViewById(R.id.lock_img);

        WorkUnitInfo unit = units.get(groupPosition);
        WorkChapterInfo chapter = unit.mChapters.get(childPosition);

        // Only mIsLock equal to 1 shows the lock icon. Any other value, including 0, shows the
        // play icon.
        lockImg.setImageResource(chapter.mIsLock == 1 ? R.mipmap.ic_unit_section_lock : R.mipmap.ic_unit_section_play);
        nameText.setText(chapter.mSection_Name);
        return convertView;
    }

    // 当选择子节点的时候，调用该方法
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}

/*
 * Fills one grid with numbered section cells for a single unit, choosing each cell's background
 * from that section's lock and finish flags. Views are reused through a ViewHolder stored as the
 * view's tag.
 */
package com.norrorix.work.jiumanstore.lesson.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.lesson.home.bean.QueryUserCourseWorkDetailBean;

import java.util.List;

public class UnitGridAdapter extends BaseAdapter {
    private Context context;
    private List<QueryUserCourseWorkDetailBean.ListBeanX.ListBean> sections;
    
    public UnitGridAdapter(Context context, List<QueryUserCourseWorkDetailBean.ListBeanX.ListBean> sections){
        this.context = context;
        this.sections = sections;
    }

    static class ViewHolder {
        TextView label;
    }
    @Override
    public int getCount() {

        return sections.size();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.unit_grid_item, null);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The label is looked up again on every call, so a reused view always points at its own
        // TextView.
        viewHolder.label = (TextView) convertView.findViewById(R.id.tv_unit);

        // Positions past the end of the list fall to the else branch and get the same background
        // as a section whose islock is "1".
        if(sections.size() > position){
            QueryUserCourseWorkDetailBean.ListBeanX.ListBean bean = sections.get(position);
            // islock and isfinished must be non-null, because equals is called on them, and only
            // the exact string "1" counts as set. A cell with islock "1" gets a background but no
            // new text.
            if(bean.getIslock().equals("1")){
                viewHolder.label.setBackgroundResource(R.drawable.lesson_list_bg_unlock);
                convertView.setTag(viewHolder);
            }else {
                if(bean.getIsfinished().equals("1")){
                    viewHolder.label.setBackgroundResource(R.drawable.lesson_list_bg_already);
                    // Cell numbers are 1-based: position 0 shows "1" and position 4 shows "5".
                    viewHolder.label.setText((position+1)+"");
                }else {
                    viewHolder.label.setBackgroundResource(R.drawable.lesson_list_bg_yet);
                    viewHolder.label.setText((position+1)+"");
                }
            }
        }else {
            viewHolder.label.setBackgroundResource(R.drawable.lesson_list_bg_unlock);
            convertView.setTag(viewHolder);
        }

        return convertView;
    }
}

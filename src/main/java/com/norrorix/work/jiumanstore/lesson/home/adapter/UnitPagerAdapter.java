/*
 * Shows one ViewPager page per unit, each page holding a GridView of that unit's sections backed
 * by a new UnitGridAdapter. A tap on a section is not handled here. It is forwarded to the
 * caller's Handler as a message with what 4 and the tapped cell's position in arg1.
 */
package com.norrorix.work.jiumanstore.lesson.home.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.lesson.home.bean.QueryUserCourseWorkDetailBean;

import java.util.List;

public class UnitPagerAdapter extends PagerAdapter {
    
    public final String tag = "trh" + getClass().getSimpleName();
    
    /**
     * Overwritten on each instantiateItem, so it holds only the grid adapter of the page created
     * most recently.
     */
    private UnitGridAdapter gridAdapter;
    private Context context; 
    private final LayoutInflater inflater;  
    private List<QueryUserCourseWorkDetailBean.ListBeanX> units;
    
    Handler handler;

    public UnitPagerAdapter(Context context,List<QueryUserCourseWorkDetailBean.ListBeanX> units, Handler handler){
        this.context = context;
        this.units = units;
        this.handler = handler;
        this.inflater = LayoutInflater.from(this.context);
    }



    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.unit_view_pager_adapter_item, null);
        GridView gv = (GridView) view.findViewById(R.id.gv_unit);
        gridAdapter = new UnitGridAdapter(context,units.get(position).getList());
        gv.setAdapter(gridAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Message message = Message.obtain();
                message.what = 4;
                // This position is the cell index within this page's grid, not the page index, so
                // the receiver must learn the page some other way.
                message.arg1 = position;
                handler.sendMessage(message);
            }
        });
        container.addView(view);
        // The page view itself is the key object, which is why isViewFromObject compares by
        // identity and destroyItem casts the object back to View.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
    
    

    @Override
    public int getCount() {
        return units.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager destroy and rebuild all pages, so each grid
        // is rebuilt from the current units list.
        return POSITION_NONE;   //notifyDatasetChange时刷新列表
    }
    
}

/*
 * Lists selectable lesson-grade names as checkboxes in a RecyclerView and keeps one model item
 * marked checked, tracked by index. Each bind attaches a listener to the row. The listener clears
 * the previously checked item in the shared list, records the new position in checkedPosition and
 * reports both indices to the OnItemCheckedListener. That callback is expected to refresh those
 * two rows so their checkboxes redraw from the model.
 */
package com.norrorix.work.jiumanstore.lesson.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.lesson.home.bean.MoreLessonRecyclerViewBean;

import java.util.List;

public class MoreLessonAdapter extends RecyclerView.Adapter<MoreLessonAdapter.LessonViewHolder> {
    private final String tag = "trh" + getClass().getSimpleName();

    private Context context;
	private OnItemCheckedListener listener;
	private LayoutInflater inflater;
	private final List<MoreLessonRecyclerViewBean> lessons;
    /**
     * Index of the model item currently marked checked. It starts at 0, so the caller must mark
     * item 0 checked in the list for the two to agree.
     */
    private int checkedPosition;

    public MoreLessonAdapter(Context context, List<MoreLessonRecyclerViewBean> lessons,OnItemCheckedListener listener) {
		this.context = context;
		this.lessons = lessons;
		this.checkedPosition = 0;
		this.listener = listener;
		inflater = LayoutInflater.from(context);
	}

    public int getCheckedPosition() {
        return checkedPosition;
    }

    @Override
    public LessonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LessonViewHolder(context,inflater.inflate(R.layout.recycler_item_more_lesson,null));
    }

    @Override
    public void onBindViewHolder(LessonViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
	public int getItemCount() {
		return lessons.size();
	}

	class LessonViewHolder extends RecyclerView.ViewHolder {
		private CheckBox checkBox;
		private Context context;
		public LessonViewHolder(Context context, View view) {
			super(view);
			this.context = context;
			this.checkBox = (CheckBox) view.findViewById(R.id.cb_select_lesson);
			
		}

		/**
		 * The listener is replaced on every bind because the holder is recycled; the previous one is
		 * removed before setChecked so restoring the state does not fire the previous item's listener.
		 */
		public void bind(final int position) {
            final boolean check = lessons.get(position).isCheck();
			checkBox.setText(lessons.get(position).getPressgrade_name());
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setChecked(check);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The isChecked argument is not read, so any toggle makes this row the checked
                    // one. Example: with checkedPosition 0, tapping row 3 clears item 0, sets
                    // checkedPosition to 3, marks item 3 and calls onItemChecked(3, 0).
                    int preChecked = checkedPosition;
                    lessons.get(preChecked).setCheck(false);
                    checkedPosition = position;
                    Log.i(tag, "onCheckedChanged: preChecked" + preChecked + "currentChecked:" + checkedPosition);
                    lessons.get(checkedPosition).setCheck(true);
                    listener.onItemChecked(checkedPosition,preChecked);
                }
            });
		}
	}
	/**
	 * Receives the newly checked index and the one it replaced. Tapping the already checked row
	 * again gives equal values, for example onItemChecked(3, 3).
	 */
	public interface OnItemCheckedListener{
		void onItemChecked(int currentPosition, int previousPosition);
	}

}

/*
 * Shows a list of coupon choice strings in a RecyclerView and tracks one selected index. When a
 * row's position equals selectedIndex, bindView paints it blue on a blue-bordered background;
 * every other row is black on a grey-bordered one. A tap on a row's text stores that position as
 * the new selection and reports it through MessageListener.onSmsSent. It then redraws every row so
 * only the new choice stays highlighted.
 */
package com.norrorix.work.jiumanstore.adapter.coupon;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.listener.MessageListener;

import java.util.ArrayList;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.CouponViewHolder> {
    private ArrayList<String> choices = new ArrayList<String>();
    private LayoutInflater inflater;
    private Context context;
    private MessageListener listener;
    /**
     * Position of the highlighted row. A value outside 0..size-1, such as -1, highlights nothing
     * because no position ever matches it.
     */
    private int selectedIndex;  //选中项

    /**
     * The choices list is kept by reference, not copied, so later changes to it appear only after
     * the adapter is notified.
     */
    public CouponAdapter(Context context, MessageListener listener, int selectedIndex, ArrayList<String> choices) {
        this.context = context;
        this.listener = listener;
        this.selectedIndex = selectedIndex;
        inflater = LayoutInflater.from(this.context);
        this.choices = choices;
    }

    @Override
    public void onBindViewHolder(CouponViewHolder holder, int position) {
        bindView(holder, position);
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void bindView(CouponAdapter.CouponViewHolder holder, int position) {
        String choice = choices.get(position);

        //是否要默认选中
        if (selectedIndex == position) {
            holder.typeText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color_tv_blue));
            holder.itemLayout.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_blue);
        } else {
            holder.typeText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color_tv_black));
            holder.itemLayout.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffffffff_c5c5c5);
        }

        // The icon is hidden on every row, so only the text and the highlight tell the choices
        // apart.
        holder.typeImg.setVisibility(View.GONE);
        holder.typeText.setText(choice);

        //监听
        holder.typeText.setOnClickListener(new ChoiceClickListener(position));
    }

    public CouponAdapter.CouponViewHolder createHolder(ViewGroup parent, int viewType) {
        return new CouponViewHolder(inflater.inflate(R.layout.item_choose_coupon, null, false));
    }

    @Override
    public int getItemCount() {
        return choices.size();
    }

    public class CouponViewHolder extends RecyclerView.ViewHolder {
        public TextView typeText;
        public ImageView typeImg;
        public LinearLayout itemLayout;

        public CouponViewHolder(View view) {
            super(view);
            itemLayout = (LinearLayout) view.findViewById(R.id.item_view);
            typeText = (TextView) view.findViewById(R.id.type_text);
            typeImg = (ImageView) view.findViewById(R.id.type_img);
        }
    }

    /**
     * Remembers the position it was bound with. Each bind attaches a new instance, so a recycled
     * row always reports the position it currently shows.
     */
    private class ChoiceClickListener implements View.OnClickListener {
        private int position;

        public ChoiceClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // AppUtils.isDoubleClick() decides which taps count. A flagged tap returns here,
            // before the selection changes or the listener hears of it.
            if (AppUtils.isDoubleClick()) return;

            selectedIndex = position;
            listener.onSmsSent(selectedIndex);
            // Redrawing all rows, not just the tapped one, is what clears the highlight from the
            // previous choice. For example, moving from 2 to 4 repaints row 2 black and row 4
            // blue.
            notifyDataSetChanged();
        }
    }
}

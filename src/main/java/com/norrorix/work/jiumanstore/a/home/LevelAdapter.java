/*
 * A RecyclerView adapter that shows each WorkInfo's cover image in a list. Tapping a cover sends a
 * CourseWorkRequest for that work. When the request answers, the adapter opens LessonListActivity
 * with the same list and the tapped row's 1-based position. The list is held by reference, so the
 * lesson screen's static list is this same object.
 */
package com.norrorix.work.jiumanstore.a.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.a.home.request.CourseWorkRequest;
import com.norrorix.work.jiumanstore.bean.WorkInfo;

import java.util.ArrayList;

public class LevelAdapter extends RecyclerView.Adapter<LevelAdapter.LevelViewHolder> {
    private final String tag = "dev" + getClass().getSimpleName();
    private Context context;
    private String imagePrefix;
    private LayoutInflater inflater;

    /**
     * Shared with the caller, which clears and refills it in place, so getItemCount reflects the
     * caller's current contents.
     */
    private final ArrayList<WorkInfo> workInfos;

    public LevelAdapter(Context context, ArrayList<WorkInfo> workInfos, String imagePrefix) {
        this.context = context;
        this.workInfos = workInfos;
        this.imagePrefix = imagePrefix;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public LevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LevelViewHolder(context, inflater.inflate(R.layout.item_select_lv, null));
    }

    @Override
    public void onBindViewHolder(LevelViewHolder holder, int position) {
        holder.bindData(position);
    }

    @Override
    public int getItemCount() {
        return this.workInfos.size();
    }

    class LevelViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        public LevelViewHolder(Context context, View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.iv_select_lv);
        }

        /**
         * The click listener is set again on every bind, so a recycled holder's listener captures
         * the position it was last bound to.
         */
        public void bindData(final int position) {
            Log.i(tag, "setData: " + workInfos.get(position).mFaceImg);

            Glide.with(context).load(workInfos.get(position).mFaceImg).into(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new CourseWorkRequest(context, String.valueOf(workInfos.get(position).mWorkId), new CourseWorkRequest.CourseWorkCallback() {
                        @Override
                        public void onResult(String result, boolean success) {
                            // Converts the 0-based row to LessonListActivity's 1-based position.
                            // The first row passes 1, which that screen reads as workInfos.get(0).
                            // It opens whatever the success flag.
                            LessonListActivity.start(context, workInfos, position + 1);
                        }
                    }).execute();
                }
            });
        }
    }
}

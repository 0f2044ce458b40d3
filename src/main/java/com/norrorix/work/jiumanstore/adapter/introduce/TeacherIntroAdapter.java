/*
 * Lays out a teacher introduction as a RecyclerView of blocks, each either text or an image. Text
 * blocks hide the image view and reset its size. Image blocks hide the text and size the image to
 * the screen width minus two margins, keeping the source aspect ratio, before Glide loads it. The
 * layout params, the point and the width and height fields are scratch values shared by all rows
 * and rewritten on every bind.
 */
package com.norrorix.work.jiumanstore.adapter.introduce;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.bean.IntroduceInfo;
import com.norrorix.work.jiumanstore.utils.AppUtils;

import java.util.ArrayList;

public class TeacherIntroAdapter extends RecyclerView.Adapter<TeacherIntroAdapter.IntroduceViewHolder> {
    private ArrayList<IntroduceInfo> introduces = new ArrayList<IntroduceInfo>();
    private LayoutInflater inflater;
    private Context context;
    private RelativeLayout.LayoutParams layoutParams;
    private int margin;
    private int imageWidth;
    private int imageHeight;
    private Point emptySize = new Point(0, 0);
    /**
     * The widest an image may be: the screen width from AppUtils minus the 10dp margin on each
     * side. It is computed once in the constructor.
     */
    private int maxWidth;

    public TeacherIntroAdapter(Context context, RecyclerView mRecyclerView, ArrayList<IntroduceInfo> introduces) {
        this.context = context;
        this.introduces = introduces;
        inflater = LayoutInflater.from(this.context);

        margin = AppUtils.dpToPx(this.context, 10.0F);
        maxWidth = AppUtils.getScreenWidth(this.context) - margin * 2;
    }

    @Override
    public void onBindViewHolder(IntroduceViewHolder holder, int position) {
        bindView(holder, position);
    }

    @Override
    public IntroduceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return introduces.size();
    }

    public IntroduceViewHolder createHolder(ViewGroup parent, int viewType) {
        return new IntroduceViewHolder(inflater.inflate(R.layout.item_introduce_preview_teacher, parent, false));
    }

    public void bindView(TeacherIntroAdapter.IntroduceViewHolder holder, int position) {
        IntroduceInfo info = introduces.get(position);
        if (!info.mIsImage) {
            holder.contentText.setVisibility(View.VISIBLE);
            holder.coverImg.setVisibility(View.GONE);
            holder.contentText.setText(info.mContent);

            // A recycled holder may still carry the fixed size of an image from an earlier bind.
            // Resetting it to wrap_content keeps that size from lingering on a text row.
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            holder.coverImg.setLayoutParams(layoutParams);
        } else {
            holder.contentText.setVisibility(View.GONE);
            holder.coverImg.setVisibility(View.VISIBLE);
            // With no image path, or no width to scale by, the image view is collapsed to 0x0 and
            // no load is started.
            if (info.mImageMd5Path == null || info.mImageMd5Path.isEmpty() || info.mImgWidth == 0) {
                emptySize.set(0, 0);

                layoutParams = new RelativeLayout.LayoutParams(emptySize.x, emptySize.y);
                holder.coverImg.setLayoutParams(layoutParams);
            } else {
                imageWidth = maxWidth;
                // Height scales with the source ratio, and multiplying before dividing keeps
                // integer precision. For example, maxWidth 1020 and an 800x600 source give
                // 1020*600/800 = 765.
                imageHeight = imageWidth * info.mImgHeight / info.mImgWidth;

                layoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // The margin is applied on the left while the view is also centred horizontally.
                layoutParams.leftMargin = margin;
                holder.coverImg.setLayoutParams(layoutParams);

                // Glide first shows a thumbnail at a tenth of the size, then the full image.
                // DiskCacheStrategy.ALL caches both the source and the resized result on disk.
                Glide.with(context).load(info.mImagePath).thumbnail(0.1F).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.coverImg);
            }
        }
    }

    public class IntroduceViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImg;
        public TextView contentText;

        public IntroduceViewHolder(View view) {
            super(view);
            coverImg = (ImageView) view.findViewById(R.id.content_img);
            contentText = (TextView) view.findViewById(R.id.content_text);
        }
    }
}

/*
 * Shows recommendation images in a ViewPager, one full-bleed ImageView per list entry. Each image
 * URL is the bean's image prefix followed by the entry's face image path, loaded with Glide. Both
 * the prefix and the list are read from the bean once, in the constructor.
 */
package com.norrorix.work.jiumanstore.ui.user.coupon;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norrorix.work.jiumanstore.ui.user.bean.RecommendImageBean;

import java.util.List;

public class RecommendPagerAdapter extends PagerAdapter {

    private Context context;
    private List<RecommendImageBean.ListBean> images;
    private String imgPrefix;
    private RecommendImageBean recommendImage;

    public RecommendPagerAdapter(Context context,
                                 RecommendImageBean recommendImage) {
        this.context = context;
        this.recommendImage = recommendImage;
        // Read once here; each page joins this prefix with an entry path, so a prefix "p/" and
        // path "a.jpg" load "p/a.jpg".
        imgPrefix = recommendImage.getImgprefix();
        images = recommendImage.getList();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new ImageView is created for each page and then removed in destroyItem, so nothing is
        // reused between pages.
        ImageView imageView = new ImageView(context);
        Glide.with(context).load(imgPrefix + images.get(position).getFaceimg()).into(imageView);
        // FIT_XY stretches the image to fill the page and ignores its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        container.addView(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The page count is the size of the list taken in the constructor, so that list must be
        // non-null.
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}

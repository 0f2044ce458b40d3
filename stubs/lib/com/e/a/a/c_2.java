// Stand-in for the ViewPager page transformer that UserRecommendActivity names com.e.a.a.c_2. Its library is
// unknown (perhaps MagicViewPager's ScaleInTransformer): this is a plain scale-in transform.
package com.e.a.a;

import android.support.v4.view.ViewPager;
import android.view.View;

public class c_2 implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        float scale = Math.max(0.85f, 1 - Math.abs(position) * 0.15f);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}

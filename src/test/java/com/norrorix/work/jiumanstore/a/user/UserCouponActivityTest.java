/*
 * Checks the coupon screen for a signed-in user. The screen shows a two-page ViewPager of unused
 * and invalid coupons, with radio tabs kept in step with the pager. A reload view replaces the
 * pager when a coupon query fails. page and text reach pages and rows by child index, so they only
 * work after waitUntil has seen them laid out. The screen sends two QueryUserCoupon requests, and
 * losing one of them is enough to show the reload view.
 */
package com.norrorix.work.jiumanstore.a.user;

import static com.norrorix.work.jiumanstore.TestSupport.backend;
import static com.norrorix.work.jiumanstore.TestSupport.replyOnce;
import static com.norrorix.work.jiumanstore.TestSupport.signIn;
import static com.norrorix.work.jiumanstore.TestSupport.tap;
import static com.norrorix.work.jiumanstore.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norrorix.work.jiumanstore.R;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserCouponActivityTest {

    /** The coupon list on the page with this index (pages are added in their order). */
    private static RecyclerView page(ViewPager pager, int index) {
        return pager.getChildAt(index).findViewById(R.id.rv_coupon);
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void unusedAndInvalidCouponsOnTheirTabs() {
        signIn("13300000021");
        Backend.User user = backend().user("13300000021");
        // Marking the second coupon used moves it from the unused page to the invalid one. The
        // unused page then holds one coupon, and the invalid page holds two: the used one and an
        // expired one.
        user.coupons.get(1).used = "1";
        UserCouponActivity activity = Robolectric.buildActivity(UserCouponActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_coupon);
        waitUntil(() -> pager.getAdapter() != null && pager.getChildCount() == 2 && page(pager, 0).getChildCount() > 0);
        assertEquals(View.VISIBLE, pager.getVisibility());

        RecyclerView unused = page(pager, 0);
        assertEquals(1, unused.getChildCount());
        assertEquals("8.5折", text(unused, 0, R.id.tv_discount));
        assertEquals("截至日期：2099-12-31", text(unused, 0, R.id.tv_closing_date));

        RadioGroup tabs = activity.findViewById(R.id.rg);
        // Checking the invalid radio button turns the pager to page 1.
        tabs.check(R.id.rb_invalid);
        assertEquals(1, pager.getCurrentItem());
        RecyclerView invalid = page(pager, 1);
        waitUntil(() -> invalid.getChildCount() == 2);
        assertEquals("9折", text(invalid, 0, R.id.tv_discount));
        assertEquals("已使用", text(invalid, 0, R.id.tv_state));
        assertEquals("7折", text(invalid, 1, R.id.tv_discount));
        assertEquals("已过期", text(invalid, 1, R.id.tv_state));
        // scrolling hands the expired coupon's holder to the used one
        invalid.getAdapter().bindViewHolder(invalid.getChildViewHolder(invalid.getChildAt(1)), 0);
        assertEquals("已使用", text(invalid, 1, R.id.tv_state));

        // Turning the pager back checks the unused radio button again.
        pager.setCurrentItem(0);
        assertEquals(R.id.rb_not_used, tabs.getCheckedRadioButtonId());
    }

    @Test
    public void failedReplyShowsTheReloadViewWhichLoadsAgain() throws InterruptedException {
        signIn("13300000022");
        replyOnce("QueryUserCoupon", null); // one of the two requests is lost
        UserCouponActivity activity = Robolectric.buildActivity(UserCouponActivity.class).setup().get();
        View reload = activity.findViewById(R.id.reload_view);
        ViewPager pager = activity.findViewById(R.id.vp_coupon);
        waitUntil(() -> reload.getVisibility() == View.VISIBLE);
        assertEquals("网络存在问题", ShadowToast.getTextOfLatestToast());
        Thread.sleep(500); // the other reply arrives too
        shadowOf(Looper.getMainLooper()).idle();
        // Even after the second reply succeeds the pager stays GONE, because one failed query is
        // enough to hide it.
        assertEquals(View.GONE, pager.getVisibility());

        // A tap on reload loads again; with no failure staged both pages fill, and this user's two
        // coupons are both unused.
        tap(reload);
        waitUntil(() -> pager.getAdapter() != null);
        assertEquals(View.GONE, reload.getVisibility());
        assertEquals(View.VISIBLE, pager.getVisibility());
        waitUntil(() -> pager.getChildCount() == 2 && page(pager, 0).getChildCount() == 2);

        replyOnce("QueryUserCoupon", body -> "{\"success\":false,\"code\":500,\"msg\":\"查询失败\"}"); // a refusal, not a lost reply
        UserCouponActivity refused = Robolectric.buildActivity(UserCouponActivity.class).setup().get();
        // A refusal from the backend shows the reload view just as a lost reply does.
        waitUntil(() -> refused.findViewById(R.id.reload_view).getVisibility() == View.VISIBLE);
    }
}

/*
 * Tests the share screen, whose ViewPager of pictures is filled from the backend's
 * QuerySpreadImage reply. recommend() builds the screen, waits for the adapter and lets one layout
 * pass run so the page scales can be read. The tests cover QQ sharing the spread code of the
 * picture on show, WeChat and Moments ending in an error toast, and the failure paths: a lost
 * picture query, nobody signed in, and lost GenerateSpreadCode replies. Each tap is checked by
 * waiting for a toast right after ShadowToast.reset, so an earlier toast cannot end the wait.
 */
package com.norrorix.work.jiumanstore.a.user;

import static com.norrorix.work.jiumanstore.TestSupport.replyOnce;
import static com.norrorix.work.jiumanstore.TestSupport.signIn;
import static com.norrorix.work.jiumanstore.TestSupport.tap;
import static com.norrorix.work.jiumanstore.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.norrorix.work.jiumanstore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UserRecommendActivityTest {

    private static UserRecommendActivity recommend() {
        UserRecommendActivity activity = Robolectric.buildActivity(UserRecommendActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_share_image);
        waitUntil(() -> pager.getAdapter() != null);
        // The test reads the page transformer's scales right after this returns, so they must be
        // applied before it does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a layout pass
        return activity;
    }

    private static void waitForToast() {
        // Only meaningful after ShadowToast.reset(), which clears the latest toast to null;
        // without it an older toast would end the wait at once.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void qqSharesTheSpreadCodeOfThePictureShown() {
        signIn("13300000031");
        UserRecommendActivity activity = recommend();
        ViewPager pager = activity.findViewById(R.id.vp_share_image);
        // Three pictures in the pager; the current one at full scale.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1f, pager.getChildAt(0).getScaleX(), 0.001f);
        assertTrue(pager.getChildAt(1).getScaleX() < 1f); // the neighbour, scaled by the transformer

        // Moves to the second picture without animation, so the shared code must belong to that
        // picture.
        pager.setCurrentItem(1, false);
        String[] reply = {null};
        // The callback stores the reply body and returns it, since an assignment yields its value,
        // so the reply passes through unchanged.
        replyOnce("GenerateSpreadCode", body -> reply[0] = body);
        ShadowToast.reset();
        tap(activity.findViewById(R.id.iv_qq));
        waitForToast();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // The _2 in the file name goes with the second picture chosen above; the message shows the
        // body if the check fails.
        assertTrue(reply[0], reply[0].contains("\"faceimg\":\"code/JM") && reply[0].contains("_2.png"));
    }

    @Test
    public void weChatAndMomentsAreNotSentHere() {
        signIn("13300000032");
        UserRecommendActivity activity = recommend();
        // Both buttons must give the same error toast, each checked after its own reset.
        for (int id : new int[]{R.id.iv_wechat, R.id.iv_friend}) {
            ShadowToast.reset();
            tap(activity.findViewById(id));
            waitForToast();
            assertEquals("分享出错", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void failedRepliesShareNothing() {
        // A null reply makes the picture query fail, so the pager stays empty and the network
        // toast appears.
        replyOnce("QuerySpreadImage", null);
        ShadowToast.reset();
        UserRecommendActivity unloaded = Robolectric.buildActivity(UserRecommendActivity.class).setup().get();
        waitForToast();
        assertEquals("网络存在问题", ShadowToast.getTextOfLatestToast());
        // Back still finishes the screen with nothing loaded.
        tap(unloaded.findViewById(R.id.back_view));
        assertTrue(unloaded.isFinishing());

        UserRecommendActivity stranger = recommend(); // nobody signed in: the backend doesn't know the user
        ShadowToast.reset();
        tap(stranger.findViewById(R.id.iv_qq));
        waitForToast();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        signIn("13300000033");
        UserRecommendActivity activity = recommend();
        for (int id : new int[]{R.id.iv_wechat, R.id.iv_friend}) {
            // A lost reply is set up for each tap, because replyOnce covers a single request.
            replyOnce("GenerateSpreadCode", null);
            ShadowToast.reset();
            tap(activity.findViewById(id));
            waitForToast();
            // Idling another second lets any later toast replace the first one, so the assertion
            // checks the final message, which carries the IOException text.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("java.io.IOException: 网络不可用", ShadowToast.getTextOfLatestToast());
        }
    }
}

/*
 * Checks that cancelling a work-type load whose reply is held back makes the loader report event
 * -1001 and leaves the given list empty. holdReply keeps the QueryCourseSubject reply waiting on a
 * latch, so onCancel runs before any data can arrive. The latch is released only after that,
 * letting the held reply finish into an already cancelled load.
 */
package com.norrorix.work.jiumanstore.fragment;

import static com.norrorix.work.jiumanstore.TestSupport.holdReply;
import static com.norrorix.work.jiumanstore.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import com.norrorix.work.jiumanstore.TestSupport;
import com.norrorix.work.jiumanstore.a.MainActivity;
import com.norrorix.work.jiumanstore.bean.WorkTypeInfo;
import com.norrorix.work.jiumanstore.thread.loader.WorkTypeLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void aCancelledWorkTypeLoadDeliversNoTypes() {
        TestSupport.backend();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // A one-element array lets the lambda store the event code; 0 means nothing has been
        // delivered yet.
        int[] got = {0};
        ArrayList<WorkTypeInfo> types = new ArrayList<>();
        WorkTypeLoader loader = new WorkTypeLoader(main, (event, value) -> got[0] = event, 7);
        CountDownLatch cancelled = new CountDownLatch(1); // the reply waits until the load is cancelled
        holdReply("QueryCourseSubject", cancelled);
        loader.loadWorkTypes(types);
        // The cancel has to come before countDown, or the released reply could complete the load
        // first.
        loader.onCancel(null);
        cancelled.countDown();
        // The callback comes after the latch is released, so it is polled for.
        waitUntil(() -> got[0] != 0);
        assertEquals(-1001, got[0]);
        assertEquals(0, types.size());
    }
}

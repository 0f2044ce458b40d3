/*
 * Robolectric tests that hand small JSON arrays to JsonParser's parseClasses and parseWorkUnits,
 * then check the returned count and the objects added to the caller's list.
 */
package com.norrorix.work.jiumanstore.utils.json;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;

import com.norrorix.work.jiumanstore.bean.ClassInfo;
import com.norrorix.work.jiumanstore.bean.WorkUnitInfo;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

    @Test
    public void classesWithAShortStartDateOrNoPeriodAreParsed() throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the phone's clock: both start dates have passed
        // The two entries differ in the start day, written without and with a zero pad, and in
        // democlass.
        JSONArray data = new JSONArray("[{\"id\":1,\"startdate\":\"2026-11-7\",\"classperiod\":0,\"democlass\":0},"
                + "{\"id\":2,\"startdate\":\"2026-11-07\",\"classperiod\":0,\"democlass\":1}]");
        ArrayList<ClassInfo> classes = new ArrayList<>();
        assertEquals(2, JsonParser.getInstance().parseClasses(RuntimeEnvironment.getApplication(), data, classes, null, "", 0));
        // Each shown start date keeps the sent text unchanged, and the list order follows the
        // array order.
        assertEquals("2026-11-7", classes.get(0).mStartDateShow);
        assertEquals("2026-11-07", classes.get(1).mStartDateShow);
    }

    @Test
    public void aUnitWithoutASectionListIsParsed() throws Exception {
        ArrayList<WorkUnitInfo> units = new ArrayList<>();
        // An activity built by Robolectric is passed here, while parseClasses above gets the
        // Application.
        assertEquals(1, JsonParser.getInstance().parseWorkUnits(Robolectric.setupActivity(Activity.class),
                new JSONArray("[{\"id\":1,\"unit_name\":\"第一单元\"}]"), units, true));
        // The unit has no sections key, and the test still requires an empty chapter list rather
        // than null.
        assertEquals(0, units.get(0).mChapters.size());
    }
}

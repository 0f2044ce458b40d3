/*
 * Checks that saveUser replaces an existing user with the same id instead of adding a row. The
 * latest fields are read back through getUser, and the row count comes from a raw query on the
 * t_users table.
 */
package com.norrorix.work.jiumanstore.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.norrorix.work.jiumanstore.bean.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserDaoTest {

    @Test
    public void savingAUserTwiceKeepsOneRowWithTheLatestFields() {
        // The DAO is built on the Robolectric application, the same context passed to
        // DatabaseHelper.getInstance for the count below.
        UserDao dao = new UserDao(RuntimeEnvironment.getApplication());
        UserInfo user = new UserInfo();
        user.mUserId = "42";
        user.mName = "张三";
        user.mPhone = "13800000000";
        dao.saveUser(user);
        user.mName = "李四";
        // Same object and same id, with only the name changed.
        dao.saveUser(user);

        UserInfo stored = dao.getUser("42");
        assertEquals("李四", stored.mName);
        assertEquals("13800000000", stored.mPhone);
        Cursor cursor = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("select * from t_users where userid=?", new String[]{"42"});
        // A count of 2 would mean the second save inserted a new row.
        assertEquals(1, cursor.getCount());
        cursor.close();
    }
}

/*
 * Checks the about screen's title, its version text and the update check that a tap on the version
 * starts. A newer version on the backend leads to an offer dialog whose confirm button starts
 * ApkDownloadService. An up-to-date, refused or lost reply ends instead in a toast and no offer.
 * waitDialog finds the check's progress dialog by its message, and check waits until that dialog
 * has closed and a new toast has appeared.
 */
package com.norrorix.work.jiumanstore.a.user;

import static com.norrorix.work.jiumanstore.TestSupport.tap;
import static com.norrorix.work.jiumanstore.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.TestSupport;
import com.norrorix.work.jiumanstore.thread.download.ApkDownloadService;
import com.norrorix.work.jiumanstore.utils.PreferenceHelper;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The about screen: its version text and the manual update check behind it. */
@RunWith(RobolectricTestRunner.class)
public class UserAboutUsActivityTest {

    private final Backend backend = TestSupport.backend();

    @Test
    public void tappingTheVersionFindsTheNewerVersionAndOffersIt() {
        UserAboutUsActivity about = Robolectric.buildActivity(UserAboutUsActivity.class).setup().get();
        assertEquals("关于我们", text(about.findViewById(R.id.title_text)));
        TextView version = about.findViewById(R.id.version_text);
        // The installed version is 1.0.7, matching the version_code 107 that the second test puts
        // on the backend to mean up to date.
        assertEquals("V 1.0.7", text(version));

        tap(version);
        Dialog wait = waitDialog();
        // Waits until a dialog newer than the wait dialog is the latest one, which is the offer.
        waitUntil(() -> ShadowDialog.getLatestDialog() != wait);
        assertFalse(wait.isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("最新版本:1.0.8\n1.修复已知问题\n2.优化学习体验", text(offer.findViewById(R.id.msg_text)));
        // Showing the offer also stores the download address under "apkPath": the apk host with
        // the backend's apk file name appended.
        assertEquals("http://edu.store.example:8081/apk/" + backend.apk().getString("file"),
                PreferenceHelper.getInstance().getString(about, "apkPath", ""));

        tap(offer.findViewById(R.id.sure_text));
        assertEquals(ApkDownloadService.class.getName(),
                shadowOf(about.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void checkTellsUpToDateRefusedOrUnreachable() {
        UserAboutUsActivity about = Robolectric.buildActivity(UserAboutUsActivity.class).setup().get();
        // The backend's newest version_code is swapped for the installed one and restored in
        // finally, so a failed assertion does not leave the shared apk record changed.
        Object newest = backend.apk().get("version_code");
        backend.apk().put("version_code", 107); // the installed version
        try {
            check(about);
            assertEquals("已是最新", ShadowToast.getTextOfLatestToast());
        } finally {
            backend.apk().put("version_code", newest);
        }

        // A reply with code 500 makes the screen toast the backend's msg.
        TestSupport.replyOnce("GetApkInfo", body -> "{\"code\":500,\"msg\":\"服务器维护中\"}");
        check(about);
        assertEquals("服务器维护中", ShadowToast.getTextOfLatestToast());

        // A lost reply shows the network-not-connected toast instead.
        TestSupport.replyOnce("GetApkInfo", null);
        check(about);
        assertEquals("网络未连接，请检查网络", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the version text and waits until the wait dialog is gone; no update dialog may follow. */
    private static void check(UserAboutUsActivity about) {
        // Counting toasts first makes the wait need a new toast, since an earlier toast may
        // already hold the same text.
        int toasts = ShadowToast.shownToastCount();
        tap(about.findViewById(R.id.version_text));
        Dialog wait = waitDialog();
        waitUntil(() -> !wait.isShowing() && ShadowToast.shownToastCount() > toasts);
        assertTrue(wait == ShadowDialog.getLatestDialog());
    }

    /** The check's wait dialog (the reply may already have closed it). */
    private static Dialog waitDialog() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans from the newest dialog backwards, so after several checks the latest check's
        // dialog is found rather than one left from earlier.
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.view.View message = shown.get(i).findViewById(R.id.msg_text);
            if (message != null && "正在检查更新…".equals(text(message))) {
                return shown.get(i);
            }
        }
        throw new AssertionError("no wait dialog");
    }

    static String text(android.view.View view) {
        return ((TextView) view).getText().toString();
    }
}

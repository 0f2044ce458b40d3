/*
 * Robolectric tests of the main screen against the test backend. They cover the update dialog at
 * start, downloading the offered APK through ApkDownloadService, resuming a partial download, the
 * install-permission route through settings, tab state after recreation, double back to exit, and
 * the startup permission request. setUp points the storage root at the test's external storage and
 * clears FileProvider's cached roots before each test. Helpers start the screen, run the download
 * service until its finished notification appears, and check the install intent. Tests that change
 * the backend's APK record put the old value back in a finally block.
 */
package com.norrorix.work.jiumanstore.a;

import static android.os.Looper.getMainLooper;
import static com.norrorix.work.jiumanstore.TestSupport.tap;
import static com.norrorix.work.jiumanstore.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.TestSupport;
import com.norrorix.work.jiumanstore.bean.ApkInfo;
import com.norrorix.work.jiumanstore.database.ApkDao;
import com.norrorix.work.jiumanstore.thread.download.ApkDownloadService;
import com.norrorix.work.jiumanstore.utils.PreferenceHelper;
import com.norrorix.work.jiumanstore.utils.StoragePath;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/** The app's shell (back key, permissions at start) and the update offered at start. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * assertArrayEquals compares order too, so this must list the permissions in the order the
     * start requests them.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS};

    private Backend backend;
    private Application app;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        // The root is set before any screen starts, as the splash screen does when the app runs
        // normally.
        StoragePath.setParentPath(app, Environment.getExternalStorageDirectory() + File.separator);
        // Each test has its own external storage folder, so roots cached by an earlier test would
        // point at the wrong directory.
        TestSupport.resetFileProvider();
    }

    @Test
    public void acceptedUpdateDownloadsTheApkAndOpensItsInstallAlsoFromTheNotification() throws Exception {
        // This lets installApk open the installer directly, without the settings detour tested
        // further down.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        MainActivity main = startMain();
        waitUntil(() -> dialogShowing());
        assertEquals("最新版本:1.0.8\n1.修复已知问题\n2.优化学习体验", dialogText(R.id.msg_text));

        // Accepting must both close the dialog and start ApkDownloadService by its component.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.sure_text));
        assertFalse(dialogShowing());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ApkDownloadService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records the started service, so the test runs it itself.
        runDownload(service);

        File apk = new File(StoragePath.getApkPath(app) + "downloaded_app.apk");
        assertArrayEquals(apkBytes(), Files.readAllBytes(apk.toPath()));
        // A finished download leaves the whole file, keeps no resume row in ApkDao and stops the
        // service.
        assertFalse(ApkDao.getInstance(app).hasApk());
        assertEquals(ApkDownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertInstallOpened(main);

        // the "download success" notification's tap opens the same install
        doneNotification().contentIntent.send();
        // Idling runs whatever the send posted before the next started activity is read.
        shadowOf(getMainLooper()).idle();
        assertInstallOpened(main);
    }

    @Test
    public void releaseNotesKeepEveryLetter() {
        // The old notes are saved so finally can restore them and the changed text does not reach
        // other tests.
        Object notes = backend.apk().get("apk_msg");
        // In Java this string holds a backslash followed by n. The expected dialog text has a real
        // line break there, so the app must turn that escape into a newline and keep every other
        // character.
        backend.apk().put("apk_msg", "1.New lessons\\n2.Faster start");
        try {
            startMain();
            waitUntil(() -> dialogShowing());
            assertEquals("最新版本:1.0.8\n1.New lessons\n2.Faster start", dialogText(R.id.msg_text));
        } finally {
            backend.apk().put("apk_msg", notes);
        }
    }

    @Test
    public void interruptedDownloadResumesFromTheStoredProgress() throws Exception {
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        startMain();
        String url = "http://edu.store.example:8081/apk/" + backend.apk().getString("file");
        byte[] whole = apkBytes();
        // as left by an interrupted download: 8 KB on disk (marked with zeros) and the row in t_apks
        ApkInfo info = new ApkInfo();
        info.apkPath = url;
        info.apkSize = whole.length;
        ApkDao.getInstance(app).saveApkInfo(info);
        // 8192 matches the zero bytes written to disk below, so the stored progress and the file
        // agree.
        ApkDao.getInstance(app).updateApkProgress(8192, 40);
        new File(StoragePath.getApkPath(app)).mkdirs();
        File apk = new File(StoragePath.getApkPath(app) + "downloaded_app.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[8192]);
        }
        // The preferences get the same URL and size as the row, completing the leftover state the
        // service starts from.
        PreferenceHelper.getInstance().putString(app, "apkPath", url);
        PreferenceHelper.getInstance().putLong(app, "apkSize", whole.length);

        // This is a plain intent with no extras, so the service has only the stored state to go
        // on.
        runDownload(new Intent(app, ApkDownloadService.class));

        byte[] got = Files.readAllBytes(apk.toPath());
        assertEquals(whole.length, got.length);
        // The first 8 KB must still be zeros and the rest must equal the server's bytes from
        // offset 8192. That proves the service appended from the stored offset instead of starting
        // over.
        assertArrayEquals(new byte[8192], Arrays.copyOfRange(got, 0, 8192));
        assertArrayEquals(Arrays.copyOfRange(whole, 8192, whole.length), Arrays.copyOfRange(got, 8192, got.length));
    }

    @Test
    public void withoutInstallPermissionTheInstallWaitsForTheSettingsScreen() throws Exception {
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        MainActivity main = startMain();
        new File(StoragePath.getApkPath(app)).mkdirs();
        String path = StoragePath.getApkPath(app) + "downloaded_app.apk";
        // An empty file is enough, since only the install routing is checked.
        new FileOutputStream(path).close();

        main.installApk(path);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(4, request.requestCode);
        // Android throws "permission cannot be null or empty" for an empty list (Robolectric lets it pass)
        assertArrayEquals(new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, request.requestedPermissions);
        // This drains the permission screen so the next read finds the settings intent.
        shadowOf(main).getNextStartedActivity(); // the system's permission screen
        // A denial must lead to the unknown-sources settings screen, started for a result.
        main.onRequestPermissionsResult(4, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());

        // Installs are allowed before the result returns, so the result handler opens the install.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(main).receiveResult(settings, android.app.Activity.RESULT_OK, null);
        assertInstallOpened(main);
    }

    @Test
    public void declinedOrNoNewerVersionDownloadsNothing() {
        startMain();
        waitUntil(() -> dialogShowing());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.cancel_text));
        assertFalse(dialogShowing());
        assertNull(shadowOf(app).getNextStartedService());

        // The newest version code is saved for the finally block.
        Object newest = backend.apk().get("version_code");
        backend.apk().put("version_code", 107); // the installed version
        try {
            // Dialogs and updatestate are reset so the second start is judged on its own; the wait
            // below looks for updatestate to become 2.
            ShadowDialog.reset();
            PreferenceHelper.getInstance().putInt(app, "updatestate", 0);
            startMain();
            // Waiting on the preference rather than on a dialog shows that the check finished and
            // still showed nothing.
            waitUntil(() -> PreferenceHelper.getInstance().getInt(app, "updatestate", 0) == 2);
            assertNull(ShadowDialog.getLatestDialog());
            assertFalse("已是最新".equals(ShadowToast.getTextOfLatestToast())); // the start's check is silent
        } finally {
            backend.apk().put("version_code", newest);
        }
    }

    @Test
    public void aRecreatedMainScreenStillHighlightsTheChosenTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The tap is needed so that recreation restores a tab other than the first.
        tap(controller.get().findViewById(R.id.mine_view));
        MainActivity main = controller.recreate().get();
        shadowOf(getMainLooper()).idle();
        // Index 3 is the tab mine_view selects, and after recreation its label must keep the
        // selected color.
        assertEquals(3, main.getCurrentIndex());
        assertEquals(ContextCompat.getColor(main, R.color.color_tv_main_activity_selected),
                ((TextView) main.findViewById(R.id.mine_text)).getCurrentTextColor());
    }

    @Test
    public void backTwiceWithinOneAndAHalfSecondsExits() {
        MainActivity main = startMain();
        // This baseline lets the test count exactly two toasts, one for each first press.
        int shown = ShadowToast.shownToastCount();
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 1600 ms is past the 1500 ms window, so the press that follows starts over.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1600));
        main.onBackPressed(); // too late: counts as a first press again
        assertFalse(main.isFinishing());
        assertEquals(shown + 2, ShadowToast.shownToastCount());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // This press comes straight after, inside the window, so the activity finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void startAsksForThePermissionsAndTellsWhatARefusalMeans() {
        MainActivity main = startMainKeepingRequests();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        shadowOf(getMainLooper()).idle();
        assertEquals("如果拒绝授权,会导致应用无法正常使用", ShadowToast.getTextOfLatestToast());

        int shown = ShadowToast.shownToastCount();
        // 0 is PERMISSION_GRANTED; when all four are granted, no toast follows.
        main.onRequestPermissionsResult(1, PERMISSIONS, new int[]{0, 0, 0, 0});
        shadowOf(getMainLooper()).idle();
        assertEquals(shown, ShadowToast.shownToastCount());
        // -1 is PERMISSION_DENIED; refusing all four shows the settings hint.
        main.onRequestPermissionsResult(1, PERMISSIONS, new int[]{-1, -1, -1, -1});
        shadowOf(getMainLooper()).idle();
        assertEquals("您拒绝授权,会导致应用无法正常使用，可以在系统设置中重新开启权限", ShadowToast.getTextOfLatestToast());

        // once granted, a later start asks nothing
        shadowOf(app).grantPermissions(PERMISSIONS);
        // This start must make no new request at all.
        MainActivity again = startMainKeepingRequests();
        assertNull(shadowOf(again).getLastRequestedPermission());
    }

    private MainActivity startMainKeepingRequests() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts the main screen and drops what it started before (the system's permission screen). */
    private MainActivity startMain() {
        MainActivity main = startMainKeepingRequests();
        // Every started activity is consumed so later reads see only what the test triggers.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drained
        }
        return main;
    }

    private void runDownload(Intent service) {
        // create and then startCommand (flags 0, startId 1) run the service here. waitUntil idles
        // the looper until the finished notification is posted.
        Robolectric.buildService(ApkDownloadService.class, service).create().startCommand(0, 1);
        waitUntil(() -> doneNotification() != null);
        assertEquals("点击安装", doneNotification().extras.getString(Notification.EXTRA_TEXT));
    }

    private Notification doneNotification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Progress and completion share tag APK_DOWNING with id 0, so only the one titled as
        // finished counts; an in-progress one gives null.
        Notification n = shadowOf(nm).getNotification("APK_DOWNING", 0);
        return n != null && ("九漫(下载完成)").equals(n.extras.getString(Notification.EXTRA_TITLE)) ? n : null;
    }

    private void assertInstallOpened(MainActivity main) {
        // This consumes the next started activity, so each call checks a fresh install intent.
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The path depends on the storage root and FileProvider roots reset in setUp.
        assertEquals("content://com.norrorix.work.jiumanstore.fileprovider/northwind/work/apk/downloaded_app.apk",
                install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer needs the read grant to open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    private static boolean dialogShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The sure_text check tells the update dialog apart from any other dialog.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.sure_text) != null;
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private byte[] apkBytes() throws IOException {
        // This reads the backend's copy of the APK, which is the bytes the download must
        // reproduce.
        try (InputStream in = new URL("http://edu.store.example:8081/apk/" + backend.apk().getString("file")).openStream()) {
            return in.readAllBytes();
        }
    }
}

package com.norrorix.work.jiumanstore.thread.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import com.norrorix.work.jiumanstore.a.MainActivity;

import java.io.File;

/**
 * Receives the click on the "download success" notification and opens the install of the
 * downloaded apk: through MainActivity.installApk while it is alive, otherwise with the same
 * FileProvider view intent.
 */
public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // This key must match the extra the download notification puts into its intent.
        String apkPath = intent.getStringExtra("mApkPath");
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().installApk(apkPath);
        } else {
            Intent install = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is needed to start an activity from a receiver context. The read grant lets
            // the installer open the content URI.
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority must match the app's FileProvider, the same one ImageCategoryActivity
            // uses.
            install.setDataAndType(FileProvider.getUriForFile(context, "com.norrorix.work.jiumanstore.fileprovider", new File(apkPath)), "application/vnd.android.package-archive");
            context.startActivity(install);
        }
    }
}

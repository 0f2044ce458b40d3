/*
 * Builds an update prompt that lists the new version name and its release notes. On confirmation
 * it saves the APK path and size to preferences and starts ApkDownloadService. The other button
 * only dismisses the prompt.
 */
package com.norrorix.work.jiumanstore.dialog2;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.dialog.MessageDialog;
import com.norrorix.work.jiumanstore.thread.download.ApkDownloadService;
import com.norrorix.work.jiumanstore.utils.PreferenceHelper;

public class UpdatePrompt {
    public void showUpdateDialog(final Context context, final String apkPath, String updateinfostr, final long apksize, String versionname) {
        MessageDialog dialog=new MessageDialog(context);
        // A literal "\n" in the text becomes a line break, other backslashes are removed, and the
        // notes are split into lines.
        String[] updateinfo =updateinfostr.replace("\\n","\n").replace("\\","").trim().split("\n");
        StringBuffer info=new StringBuffer();
        info.append(context.getResources().getString(R.string.jm_current_update_version_str)+":"+versionname+"\n");
        // Every note line except the last gets a trailing newline, so the raw notes "fix\nnew"
        // become the lines "fix" and "new" with no newline after "new".
        for(int m=0;m<updateinfo.length;m++){
            if(m<updateinfo.length-1){
                info.append(updateinfo[m]+"\n");
            }else if(m==updateinfo.length-1){
                info.append(updateinfo[m]);
            }
        }
        dialog.showMessage(info.toString());
        dialog.setSureButton(R.string.jm_update_version_str, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        dialog.dismiss();
        // The path and size are written before the service is started, so both are already stored
        // when it runs.
        PreferenceHelper.getInstance().putString(context,"apkPath",apkPath);
        PreferenceHelper.getInstance().putLong(context,"apkSize",apksize);
        context.startService(new Intent(context,ApkDownloadService.class));
    }
});

        dialog.setCancelButton(R.string.jm_no_update_str, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}

/*
 * Wraps an AlertDialog and a TextView: dismissDialog closes a showing dialog and clears it, and
 * setText sets a string resource.
 */
package com.norrorix.work.jiumanstore.dialog;

import android.app.AlertDialog;
import android.widget.TextView;

public class TextDialog {
    private AlertDialog dialog;
    private TextView textView;

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void setText(int rid) {
        textView.setText(rid);
    }
}

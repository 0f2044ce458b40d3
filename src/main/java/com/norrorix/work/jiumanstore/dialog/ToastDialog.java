/*
 * Shows a short message as a dialog anchored to the bottom of the screen that closes by itself
 * after three seconds. The constructor fixes the layout, the full screen width and a bottom offset
 * equal to the status bar height. showToast sets the text, shows the dialog and schedules
 * dismissRunnable on the handler. dismissToast, called by the timer or directly, cancels the
 * pending timer and closes the dialog.
 */
package com.norrorix.work.jiumanstore.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.utils.AppUtils;

public class ToastDialog extends Dialog {
    private TextView messageText;
    private int yOffset;
    private int screenWidth;
    /**
     * Time in milliseconds before the toast closes itself.
     */
    private int duration = 3000;//3s
    /**
     * Created with the constructing thread's looper, so the dismiss timer runs on that thread.
     */
    private Handler handler = new Handler();

    public ToastDialog(Context context) {
        super(context, R.style.jmDialog);
        setContentView(R.layout.dialog_toast);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        yOffset = AppUtils.getStatusBarHeight(context);
    }

    public void showToast(String msg) {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams params = window.getAttributes();
        // With bottom gravity, y is measured up from the bottom edge, so the toast sits one status
        // bar height above it.
        params.y = yOffset;
        params.width = screenWidth;
        messageText = (TextView) findViewById(R.id.msg_text);
        messageText.setText(msg);
        show();
        // A timer from an earlier call is removed, so each toast gets its full duration.
        handler.removeCallbacks(dismissRunnable);
        handler.postDelayed(dismissRunnable, duration);
    }

    public void dismissToast() {
        if (isShowing()) {
            // Removing the callback stops a pending timer from closing a toast shown again later.
            handler.removeCallbacks(dismissRunnable);
            dismiss();
        }
    }

    public Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismissToast();
        }
    };
}

/*
 * Shows a fixed-size loading dialog with an animated image and a message as soon as it is built.
 * The constructor shows the AlertDialog, then initViews puts the layout into its window, makes the
 * dialog not cancelable, sets its size and starts the frame animation from the image. dismiss
 * stops the animation and closes the dialog; setCancelable and setOnCancelListener change how a
 * showing dialog reacts to back presses and outside touches.
 */
package com.norrorix.work.jiumanstore.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.utils.AppUtils;

public class WaitDialog {
    private Context context;
    private AlertDialog dialog;
    private TextView messageText;
    private AnimationDrawable loadingAnimation;

    public WaitDialog(Context context) {
        this.context = context;
        dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        // initViews must follow show(), because setCancelable inside it only acts while the dialog
        // is showing.
        initViews();
    }

    private void initViews() {
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_wait);
        // The wait dialog starts out not closable by back press or outside touch; callers can
        // switch this later with setCancelable(true).
        setCancelable(false);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Size is fixed at 180 by 150 dp, converted to pixels for this screen.
        params.width = AppUtils.dpToPx(context, 180);
        params.height = AppUtils.dpToPx(context, 150);
        dialog.getWindow().setAttributes(params);
        messageText = (TextView) window.findViewById(R.id.msg_text);
        ImageView iv = (ImageView) window.findViewById(R.id.load_img);
        // The cast needs the load_img drawable to be an AnimationDrawable; any other drawable
        // throws a ClassCastException here.
        loadingAnimation = (AnimationDrawable) iv.getDrawable();
        if (!loadingAnimation.isRunning()) {
            loadingAnimation.start();
        }
    }

    public void setMessage(int rid) {
        messageText.setText(rid);
    }

    public void dismiss() {
        // The animation is stopped before the dialog closes, and the dialog is closed only while
        // the animation is still running.
        if (loadingAnimation != null && loadingAnimation.isRunning()) {
            loadingAnimation.stop();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }

    }

    /**
     * Does nothing once the dialog is dismissed or null; the flag covers both the back press and
     * touches outside the dialog.
     */
    public void setCancelable(boolean flag) {
        if (dialog != null && dialog.isShowing()) {
            dialog.setCancelable(flag);
            dialog.setCanceledOnTouchOutside(flag);
        }
    }

    /**
     * The listener is only called if the dialog has been made cancelable, since it starts out not
     * cancelable.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        if (dialog != null) {
            dialog.setOnCancelListener(listener);
        }
    }
}

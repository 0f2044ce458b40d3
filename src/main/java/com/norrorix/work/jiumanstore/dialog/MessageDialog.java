/*
 * Shows a small confirmation dialog at once when it is built, with a message line and two text
 * buttons whose labels and click handlers the caller sets afterwards. The constructor shows the
 * AlertDialog and only then puts the custom layout into its window and finds the views. The other
 * methods then change those views until dismiss closes the dialog.
 */
package com.norrorix.work.jiumanstore.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.utils.AppUtils;

public class MessageDialog {
    private Context context;
    private AlertDialog dialog;
    private TextView messageText;
    private TextView voiceText;
    private TextView sureText, cancelText;

    public MessageDialog(Context context) {
        this.context = context;
        // The dialog is shown right away, so building an instance is enough to put it on screen.
        dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        // This runs after show() because it works on the window that the shown dialog has already
        // set up.
        initViews();
    }

    private void initViews() {
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_normal);
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Width is fixed at 260 dp and converted to pixels for this screen; height follows the
        // content.
        params.width = AppUtils.dpToPx(context, 260);
        window.setAttributes(params);
        // A transparent window background lets the layout's own background and shape show instead
        // of the default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        messageText = (TextView) window.findViewById(R.id.msg_text);
        voiceText = (TextView) window.findViewById(R.id.voice_permission_text);
        sureText = (TextView) window.findViewById(R.id.sure_text);
        cancelText = (TextView) window.findViewById(R.id.cancel_text);
    }

    public void showMessage(String msg) {
        messageText.setVisibility(View.VISIBLE);
        // Showing a plain message hides the voice permission text, so only one of the two texts
        // appears.
        voiceText.setVisibility(View.GONE);
        messageText.setText(msg);
    }

    /**
     * The label is a string resource id rather than literal text; the listener has to call dismiss
     * itself if the dialog should close.
     */
    public void setSureButton(int rid, View.OnClickListener listener) {
        sureText.setText(rid);
        sureText.setOnClickListener(listener);
    }

    public void setCancelButton(int rid, View.OnClickListener listener) {
        cancelText.setText(rid);
        cancelText.setOnClickListener(listener);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // Clearing the reference makes any later call to dismiss do nothing.
            dialog = null;
        }
    }
}

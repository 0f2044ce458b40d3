/*
 * Shows a modal name-entry dialog with confirm and cancel buttons, and reports a non-blank entry
 * through AvatarCallback together with the position the caller passed in. The constructor does all
 * the setup. It shows the dialog and forbids cancelling by the back key or an outside touch. It
 * then lets the soft keyboard work, inflates the layout and wires the buttons. Confirming with
 * blank text keeps the dialog open and shows a toast. Confirming otherwise, or cancelling, closes
 * it and hides the keyboard.
 */
package com.norrorix.work.jiumanstore.dialog2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.listener.AvatarCallback;

/**
 * 输入名称的对话框
 */
public class SetNameDialog extends AlertDialog implements View.OnClickListener {

    private Activity activity;
    private AvatarCallback listener;
    private TextView sureButton;
    private TextView cancelButton;
    private EditText nameEdit;
    private String defaultName="";

    private boolean hideKeyboard=true;

    private int position;

    private int hintRes;

    public SetNameDialog(Activity context, AvatarCallback listener, boolean hideKeyboard, String defaultName, int position, int hintRes) {
        super(context);
        // show() runs before initViews because an AlertDialog builds its own content on first
        // show; setting the window content afterwards replaces that default layout.
        show();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // An AlertDialog sets FLAG_ALT_FOCUSABLE_IM when its own content has no text-input view,
        // which keeps the soft keyboard away; clearing it lets name_edit take typed input.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        activity = context;
        this.hideKeyboard = hideKeyboard;
        this.listener = listener;
        this.position = position;
        this.defaultName = defaultName;
        this.hintRes = hintRes;
        initViews();
        bindListeners();
    }

    private void initViews() {
        Window window = getWindow();

        window.setContentView(R.layout.dialog_set_name);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        sureButton = (TextView) window.findViewById(R.id.sure_btn);
        cancelButton = (TextView) window.findViewById(R.id.cancel_btn);

        nameEdit = (EditText) window.findViewById(R.id.name_edit);
        nameEdit.setHint(hintRes);
        nameEdit.setText(defaultName);
        // defaultName must be non-null here; the cursor lands at the end of the text, so a default
        // of "abc" puts it at index 3.
        nameEdit.setSelection(defaultName.length());


    }

    private void bindListeners() {
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void closeDialog() {
        AppUtils.hideKeyboard(activity);
        dismiss();
    }

    @Override
    public void onClick(View v) {
        if (!AppUtils.isDoubleClick()) {
            switch (v.getId()) {
                case R.id.cancel_btn:
                    closeDialog();
                    break;
                case R.id.sure_btn:
                    // When AppUtils.isBlank rejects the text, the dialog stays open and the
                    // callback is not called.
                    if (AppUtils.isBlank(nameEdit.getText().toString())) {
                        AppUtils.showToast(activity, "不能为空");
                    } else {
                        listener.onResult(position, nameEdit.getText().toString());
                        closeDialog();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void dismiss() {
        // The hideKeyboard flag given to the constructor decides whether every dismissal,
        // including one through closeDialog, also toggles the soft input with HIDE_NOT_ALWAYS.
        if (hideKeyboard) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
        }
        super.dismiss();
    }
}

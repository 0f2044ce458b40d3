/*
 * Shows male, female and cancel choices. Tapping either sex hands its label text and the stored
 * position to AvatarCallback.onResult, and every click dismisses the popup.
 */
package com.norrorix.work.jiumanstore.view.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.base.BasePopupWindow;
import com.norrorix.work.jiumanstore.utils.listener.AvatarCallback;

/**
 * 底部选择性别（男/女），选中的文字通过onResult(position, sex)交回。
 */
public class SexPopupWindow extends BasePopupWindow implements View.OnClickListener {
    private AvatarCallback listener;
    private int position;

    public SexPopupWindow(Activity activity, AvatarCallback listener, int position) {
        super();
        this.listener = listener;
        // Stored only to be passed back unchanged with the result.
        this.position = position;
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_sex, null);
        view.findViewById(R.id.male_text).setOnClickListener(this);
        view.findViewById(R.id.female_text).setOnClickListener(this);
        view.findViewById(R.id.cancel_text).setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than cancel is one of the two labels, so it is cast to TextView
        // and its displayed text becomes the result.
        if (v.getId() != R.id.cancel_text) {
            listener.onResult(position, ((TextView) v).getText().toString());
        }
        dismiss();
    }
}

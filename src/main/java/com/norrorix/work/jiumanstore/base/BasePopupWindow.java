/*
 * An abstract PopupWindow base that only passes three of the platform constructors through to
 * PopupWindow, so subclasses can use the no-argument form or the context-and-attributes forms.
 */
package com.norrorix.work.jiumanstore.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.PopupWindow;

/**
 * Note：所有PopupWindow基类
 */

public abstract class BasePopupWindow extends PopupWindow {


    public BasePopupWindow() {
        super();
    }

    public BasePopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BasePopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}

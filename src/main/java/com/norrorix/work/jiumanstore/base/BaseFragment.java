/*
 * Base for fragments that load data when shown. Each time the visibility hint turns true, lazyLoad
 * runs and by default calls loadData; when the hint turns false, onInvisible runs.
 * onActivityCreated marks the fragment created and visible, and reads isLoaded back from saved
 * state under "mIsLoaded".
 */
package com.norrorix.work.jiumanstore.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Note：所有Fragment基类
 */

public abstract class BaseFragment extends Fragment {
    /**
     * The field is static, so one flag is shared by every BaseFragment instance of every subclass.
     */
    public static boolean isLoaded = false; //是否加载
    public boolean isCreated = false;
    public boolean isUserVisible;
    public final int invalidValue = -999;
    protected Bundle savedState;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isUserVisible = true;
            // This runs on every true hint, so loadData can run many times in one fragment's life.
            lazyLoad();
        } else {
            isUserVisible = false;
            onInvisible();
        }
    }

    protected void lazyLoad() {
        loadData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isCreated = true;
        isUserVisible = true;
        savedState = savedInstanceState;
        if(savedState!=null) {
            isLoaded = savedState.getBoolean("mIsLoaded");
        }
    }

    protected void onInvisible() {}

    protected abstract void loadData();
}

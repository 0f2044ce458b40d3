// Stand-in for SmartRefreshLayout 1.0.x: com.scwang.smartrefresh.layout.api.RefreshHeader (reduced to a view that shows a state text).
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {
    View getView();

    /** state: 0 pulling, 1 past the threshold, 2 refreshing, 3 finished, 4 failed. */
    void onStateChanged(int state);
}

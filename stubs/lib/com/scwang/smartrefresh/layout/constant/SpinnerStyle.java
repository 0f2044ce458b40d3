// Stand-in for SmartRefreshLayout 1.0.x: com.scwang.smartrefresh.layout.constant.SpinnerStyle (only the value the app names).
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Scale
}

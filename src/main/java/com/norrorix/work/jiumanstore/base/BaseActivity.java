/*
 * Sets up every screen through one fixed onCreate sequence: it drops the title bar, inflates the
 * layout id the subclass returns, binds views with ButterKnife, then calls initView, initData and
 * initListener in that order. Subclasses supply those four hooks. It also wraps runtime permission
 * checks and requests. A result for request code 1 whose first entry is granted goes to
 * onPermissionGranted, and any other result for that code shows a toast.
 */
package com.norrorix.work.jiumanstore.base;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import butterknife.ButterKnife;

import com.norrorix.work.jiumanstore.utils.AppUtils;

/**
 * Note：所有Activity基类
 */

public abstract class BaseActivity extends AppCompatActivity {
    public final int invalidValue = -999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        // Binding needs the layout to be inflated already, so the views a subclass annotates are
        // in place by the time initView runs.
        ButterKnife.bind(this);
        initView();
        initData();
        initListener();
    }

    /**************************权限相关方法**************************/
    /**
     * 是否有对应的权限
     *
     * @return true:申请的权限都授权了 ，false:有没授权的权限
     */
    public boolean hasPermissions(String... permissions) {
        // 检测所要申请的权限是否已经授权过了，已经授予了则直接返回true
        int result = 0;
        // The loop returns false at the first permission that is not granted. With no arguments it
        // never runs, and the method returns true.
        for (String permission : permissions) {
            result = ContextCompat.checkSelfPermission(this, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 对应的权限申请权限
     *
     * @param requestCode 对应的code
     */
    protected void requestPermissionsWithTip(int requestCode, String... permissions) {
        // The request returns at once and the answer arrives later in onRequestPermissionsResult,
        // so this toast shows while the system dialog is still open.
        ActivityCompat.requestPermissions(BaseActivity.this, permissions, requestCode);
        AppUtils.showToast(this, "\u5982\u679c\u62d2\u7edd\u6388\u6743,\u4f1a\u5bfc\u81f4\u5e94\u7528\u65e0\u6cd5\u6b63\u5e38\u4f7f\u7528");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only request code 1 is handled, and only grantResults[0] is checked. With two
            // permissions where the first is granted and the second denied, onPermissionGranted
            // still runs. An empty result array takes the denied branch.
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted();
                } else {
                    // Permission Denied
                    AppUtils.showToast(this,"\u60a8\u62d2\u7edd\u6388\u6743,\u4f1a\u5bfc\u81f4\u5e94\u7528\u65e0\u6cd5\u6b63\u5e38\u4f7f\u7528\uff0c\u53ef\u4ee5\u5728\u7cfb\u7edf\u8bbe\u7f6e\u4e2d\u91cd\u65b0\u5f00\u542f\u6743\u9650");
                }
                break;
            default:
                break;
        }
    }
    /**
     * 有权限回调处理
     */
    public void onPermissionGranted() {

    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

}

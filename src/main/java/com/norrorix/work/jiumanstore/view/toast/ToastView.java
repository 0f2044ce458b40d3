package com.norrorix.work.jiumanstore.view.toast;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

/**
 * A Toast shown for a given number of milliseconds instead of Toast's two fixed lengths; the
 * durations used (1200 and 1500 ms) are shorter than LENGTH_SHORT, so it is cancelled on time.
 */
public class ToastView {
    private Toast toast;
    private int duration;
    /**
     * A Handler built with no looper uses the creating thread's looper, so a ToastView must be
     * built on a thread that has one.
     */
    private Handler handler = new Handler();

    public ToastView(Activity activity) {
        toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
    }

    public static ToastView makeText(Activity activity, String text, int duration) {
        ToastView toastView = new ToastView(activity);
        toastView.toast.setText(text);
        toastView.duration = duration;
        return toastView;
    }

    public void show() {
        toast.show();
        // The cancel is timed from show. A duration longer than LENGTH_SHORT is still cut off by
        // the toast itself.
        handler.postDelayed(cancelRunnable, duration);
    }

    public void cancel() {
        // The pending cancel is removed first, so a stale one can't close a later show.
        handler.removeCallbacks(cancelRunnable);
        toast.cancel();
    }

    private Runnable cancelRunnable = new Runnable() {
        @Override
        public void run() {
            toast.cancel();
        }
    };
}

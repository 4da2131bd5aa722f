// Stand-in for the LoadToast library: a small TextView over the activity's content while work runs; success() and
// error() show the outcome and then remove it after a second.
package net.steamcrafted.loadtoast;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class LoadToast {

    private static final String TAG = "LoadToast";
    private static final long HIDE_DELAY_MS = 1000;

    private final Activity activity;
    private String text = "";
    private TextView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            detach();
        }
    };

    public LoadToast(Context context) {
        this.activity = findActivity(context);
        if (activity == null) {
            Log.w(TAG, "not an Activity context: nothing will be shown");
        }
    }

    public LoadToast setText(String text) {
        this.text = text != null ? text : "";
        if (view != null) {
            view.setText(this.text);
        }
        return this;
    }

    /** Shows the text (in progress). */
    public void show() {
        if (attach()) {
            view.setText(text);
            view.setTextColor(Color.WHITE);
            // Only text on a fixed translucent grey box, with no progress spinner or animation,
            // unlike the library's animated loading toast.
            view.setBackgroundColor(0xcc333333);
        }
    }

    /** Shows the text with a tick in green, then goes away. */
    public void success() {
        finish(" \u2713", 0xff2e7d32);
    }

    /** Shows the text with a cross in red, then goes away. */
    public void error() {
        finish(" \u2717", 0xffc62828);
    }

    private void finish(String mark, int color) {
        if (attach()) {
            view.setText(text + mark);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(color);
            handler.postDelayed(hide, HIDE_DELAY_MS);
        }
    }

    /** Puts the view over android.R.id.content (once) and cancels a pending hide. */
    private boolean attach() {
        if (activity == null) {
            return false;
        }
        View content = activity.findViewById(android.R.id.content);
        if (!(content instanceof FrameLayout)) {
            Log.w(TAG, "no content FrameLayout: nothing shown");
            return false;
        }
        if (view == null) {
            view = new TextView(activity);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    activity.getResources().getDisplayMetrics());
            view.setPadding(2 * pad, pad, 2 * pad, pad);
            view.setGravity(Gravity.CENTER);
        }
        handler.removeCallbacks(hide);
        if (view.getParent() != content) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            params.topMargin = view.getPaddingTop() * 3;
            ((FrameLayout) content).addView(view, params);
        }
        return true;
    }

    private void detach() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}

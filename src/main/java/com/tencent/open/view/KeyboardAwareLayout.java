/*
 * Measures as a normal RelativeLayout, but first compares the display height with the window's
 * visible frame to decide whether a soft keyboard is covering part of the screen. It reports that
 * decision to an optional listener. The check runs on every measure pass, so the listener can be
 * told the same state many times.
 */
package com.tencent.open.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

public class KeyboardAwareLayout extends RelativeLayout {

    private static final String TAG = KeyboardAwareLayout.class.getName();

    private Rect visibleFrame = null;
    private boolean keyboardVisible = false;
    private KeyboardListener listener = null;

    public interface KeyboardListener {
        void onKeyboardShown(int height);
        void onKeyboardHidden();
    }

    public KeyboardAwareLayout(Context context) {
        super(context);
        if (visibleFrame == null) {
            visibleFrame = new Rect();
        }
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int oldHeightMeasureSpec = heightMeasureSpec;
        final int heightSize =
            MeasureSpec.getSize(heightMeasureSpec);

        // The context must be an Activity; any other context makes this cast throw.
        Activity activity = (Activity) getContext();
        Window window = activity.getWindow();

        final View decorView = window.getDecorView();
        decorView.getWindowVisibleDisplayFrame(visibleFrame);
        int windowHeight = visibleFrame.top;

        Display display = activity.getWindowManager().getDefaultDisplay();
        int screenHeight = display.getHeight();

        // Example: screen 1920, frame top 60 and measured height 1000 give 860, above the 100
        // threshold, so the keyboard counts as shown.
        int difference = screenHeight - windowHeight - heightSize;

        if (listener != null && heightSize != 0) {
            if (difference > 100) {
                listener.onKeyboardShown(
                        Math.abs(visibleFrame.height()) -
                        getPaddingBottom() - getPaddingTop());
            } else {
                listener.onKeyboardHidden();
            }
        }
        super.onMeasure(widthMeasureSpec, oldHeightMeasureSpec);
    }
}

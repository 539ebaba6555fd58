/*
 * Robolectric tests for three view pieces: KeyboardAwareLayout's shown and hidden callbacks as its
 * measured height changes, SecureInputWebView's masking of key events, and SecureInputConnection's
 * masking of committed text and its delete flag. The KeyRecordingWebView shadow replaces WebView's
 * own key handling, so a test can see which key code SecureInputWebView lets through to WebView.
 * The tests share state through static flags: SecureJsInterface.isPWDEdit,
 * SecureInputConnection.isReduceInput and SecureInputWebView.inputActive. Each test sets these
 * flags directly, and tearDown resets the first two.
 */
package com.tencent.open.view;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;

import com.tencent.open.web.security.SecureInputConnection;
import com.tencent.open.web.security.SecureJsInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ViewsTest.KeyRecordingWebView.class)
public class ViewsTest {
    /** Records the key codes that reach WebView's own dispatchKeyEvent and onKeyDown. */
    @Implements(WebView.class)
    public static class KeyRecordingWebView extends ShadowWebView {
        /**
         * Static, so every WebView in the run shares it; press clears it before each key so that
         * only that key's codes come back.
         */
        static final List<Integer> keys = new ArrayList<Integer>();

        @Implementation
        protected boolean dispatchKeyEvent(KeyEvent event) {
            keys.add(event.getKeyCode());
            // Returning true reports the event as handled, and no real WebView key handling runs.
            return true;
        }

        @Implementation
        protected boolean onKeyDown(int keyCode, KeyEvent event) {
            keys.add(keyCode);
            return true;
        }
    }

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        // Both flags are static, so resetting them keeps one test's password mode or pending
        // delete from reaching the next test.
        SecureJsInterface.isPWDEdit = false;
        SecureInputConnection.isReduceInput = false;
    }

    @Test
    public void keyboardLayoutTellsShownAndHidden() {
        KeyboardAwareLayout layout = new KeyboardAwareLayout(activity);
        activity.setContentView(layout);
        final List<Integer> calls = new ArrayList<Integer>();
        layout.setListener(new KeyboardAwareLayout.KeyboardListener() {
            public void onKeyboardShown(int height) {
                calls.add(height);
            }

            public void onKeyboardHidden() {
                calls.add(-1);
            }
        });
        int full = activity.getWindowManager().getDefaultDisplay().getHeight();
        int width = MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY);
        // The layout is measured three times: first 300 pixels short of the display height, then
        // at full height, then 100 short. The assertion requires one onKeyboardShown carrying the
        // display height, then two onKeyboardHidden calls, with -1 marking each hide in the list.
        layout.measure(width, MeasureSpec.makeMeasureSpec(full - 300, MeasureSpec.EXACTLY));
        layout.measure(width, MeasureSpec.makeMeasureSpec(full, MeasureSpec.EXACTLY));
        layout.measure(width, MeasureSpec.makeMeasureSpec(full - 100, MeasureSpec.EXACTLY));
        assertEquals(Arrays.asList(full, -1, -1), calls);
    }

    /** The key codes that reach the WebView when the key goes through dispatchKeyEvent, then onKeyDown. */
    private List<Integer> press(SecureInputWebView view, int keyCode) {
        KeyRecordingWebView.keys.clear();
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        // Each path adds one entry, so a key that gets through yields two codes: the first from
        // dispatchKeyEvent and the second from onKeyDown.
        view.dispatchKeyEvent(event);
        view.onKeyDown(keyCode, event);
        return new ArrayList<Integer>(KeyRecordingWebView.keys);
    }

    @Test
    public void passwordKeysAreMasked() {
        SecureInputWebView view = new SecureInputWebView(activity);
        activity.setContentView(view);
        assertTrue(view.onCreateInputConnection(new EditorInfo()) instanceof SecureInputConnection);
        // Masking needs both inputActive and isPWDEdit. The last two presses clear one flag each,
        // and the A key then arrives unchanged.
        SecureInputWebView.inputActive = true;
        SecureJsInterface.isPWDEdit = true;
        List<Integer> star = Arrays.asList(KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_STAR);
        // Letters, digits and the grave key all arrive as STAR in both paths, while space and
        // enter below pass through unchanged.
        assertEquals(star, press(view, KeyEvent.KEYCODE_A));
        assertEquals(star, press(view, KeyEvent.KEYCODE_1));
        assertEquals(star, press(view, KeyEvent.KEYCODE_GRAVE));
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_SPACE), press(view, KeyEvent.KEYCODE_SPACE));
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_ENTER), press(view, KeyEvent.KEYCODE_ENTER));
        assertFalse(SecureInputConnection.isReduceInput);
        // Delete goes through as itself but also sets isReduceInput, which was false just before.
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_DEL), press(view, KeyEvent.KEYCODE_DEL));
        assertTrue(SecureInputConnection.isReduceInput);

        SecureJsInterface.isPWDEdit = false;
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_A), press(view, KeyEvent.KEYCODE_A));
        SecureJsInterface.isPWDEdit = true;
        SecureInputWebView.inputActive = false;
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_A), press(view, KeyEvent.KEYCODE_A));
    }

    @Test
    public void connectionMasksCommittedPasswordText() {
        BaseInputConnection target = new BaseInputConnection(new View(activity), true);
        SecureInputConnection connection = new SecureInputConnection(target, false);
        SecureJsInterface.isPWDEdit = true;
        // Five characters committed in password mode become five asterisks, the grave and tilde
        // included.
        connection.commitText("abc`~", 1);
        assertEquals("*****", target.getEditable().toString());
        SecureJsInterface.isPWDEdit = false;
        connection.commitText("abc", 1);
        assertEquals("*****abc", target.getEditable().toString());
        // With isReduceInput set, deleting one character before the cursor removes the trailing c.
        // That delete also clears the flag, as the final assertion checks.
        SecureInputConnection.isReduceInput = true;
        connection.deleteSurroundingText(1, 0);
        assertEquals("*****ab", target.getEditable().toString());
        assertFalse(SecureInputConnection.isReduceInput);
    }
}

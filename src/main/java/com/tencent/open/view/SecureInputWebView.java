/*
 * Routes keyboard input through a SecureInputConnection wrapper and can replace key-down
 * characters with a '*' key press. onCreateInputConnection sets a static flag recording whether a
 * connection exists; dispatchKeyEvent and onKeyDown both read it and pass events straight through
 * while it is false. When the flag is true, delete sets a shared SecureInputConnection flag, and a
 * printable character becomes KEYCODE_STAR only while SecureJsInterface.isPWDEdit is true and
 * SecureInputConnection.isMasked accepts it.
 */
package com.tencent.open.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.tencent.open.api;
import com.tencent.open.log.LogUtil;
import com.tencent.open.web.security.SecureInputConnection;
import com.tencent.open.web.security.SecureJsInterface;

public class SecureInputWebView extends SafeWebView {

    /**
     * The wrapper most recently returned to the input method; it is replaced on each new
     * connection.
     */
    private SecureInputConnection secureConnection;
    /**
     * Static, so one value is shared by every instance; the most recent onCreateInputConnection
     * call in any instance decides it.
     */
    public static boolean inputActive = false;
    /**
     * Last substitute '*' event built by either key path.
     */
    private KeyEvent pendingEvent = null;

    public SecureInputWebView(Context context) {
        super(context);
    }

    /**
     * Wraps the default input connection in a SecureInputConnection
     * when one is available.
     */
    @Override
    public InputConnection onCreateInputConnection(
            EditorInfo editorInfo) {
        LogUtil.i(api.tencent(""),
                api.tencent("") +
                SecureJsInterface.isPWDEdit);
        InputConnection superInputConnection =
                super.onCreateInputConnection(editorInfo);
        LogUtil.verbose(api.tencent(""),
                api.tencent("") + superInputConnection);
        // If inputConnection == null, inputActive should be set to false.
        if (superInputConnection != null) {
            inputActive = true;
        } else {
            inputActive = false;
        }

        // The wrapper is built around the result of a second super call, not around
        // superInputConnection; the false argument is handed to SecureInputConnection unchanged.
        if (superInputConnection != null) {
            secureConnection = new SecureInputConnection(
                    super.onCreateInputConnection(editorInfo), false);
            return secureConnection;
        }
        return superInputConnection;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LogUtil.debug(api.tencent(""),
                api.tencent("") + inputActive);
        if (inputActive == false) {
            return super.dispatchKeyEvent(event);
        }

        // Only ACTION_DOWN is filtered; key-up and other actions reach the superclass unchanged,
        // so an up event keeps its original key code even when its down event was replaced.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DEL:
                    // If backspace is down, set isReduceInput to true.
                    SecureInputConnection.isReduceInput = true;
                    return super.dispatchKeyEvent(event);
                // Enter and Back are never substituted, whatever field is focused.
                case KeyEvent.KEYCODE_ENTER:
                    return super.dispatchKeyEvent(event);
                case KeyEvent.KEYCODE_BACK:
                    return super.dispatchKeyEvent(event);
                default:
                    // A zero Unicode value means the key produces no character, such as an arrow
                    // key, so there is nothing to mask.
                    if (event.getUnicodeChar() == 0) {
                        return super.dispatchKeyEvent(event);
                    }
                    // Example: with isPWDEdit false, 'a' is dispatched as 'a'; with it true and
                    // isMasked('a') true, 'a' falls through to the substitution below.
                    if (SecureJsInterface.isPWDEdit == true) {
                        int c = event.getUnicodeChar();
                        if (!SecureInputConnection.isMasked(c)) {
                            return super.dispatchKeyEvent(event);
                        }
                    } else {
                        return super.dispatchKeyEvent(event);
                    }

                    // In a password field, printable characters are sent as a '*' key press.
                    pendingEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                            KeyEvent.KEYCODE_STAR);
                    // The substitute was built with only an action and a key code, so it carries
                    // none of the original's meta state or repeat count.
                    return super.dispatchKeyEvent(pendingEvent);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Repeats the dispatchKeyEvent rules for keys that arrive through onKeyDown; the switch reads
     * the event's own key code rather than the keyCode parameter.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.debug(api.tencent(""),
                api.tencent("") + inputActive);
        if (inputActive == false) {
            return super.onKeyDown(keyCode, event);
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DEL:
                    // If backspace is down, set isReduceInput to true.
                    SecureInputConnection.isReduceInput = true;
                    return super.onKeyDown(keyCode, event);
                case KeyEvent.KEYCODE_ENTER:
                    return super.onKeyDown(keyCode, event);
                case KeyEvent.KEYCODE_BACK:
                    return super.onKeyDown(keyCode, event);
                default:
                    if (event.getUnicodeChar() == 0) {
                        return super.onKeyDown(keyCode, event);
                    }
                    if (SecureJsInterface.isPWDEdit == true) {
                        int c = event.getUnicodeChar();
                        if (!SecureInputConnection.isMasked(c)) {
                            return super.onKeyDown(keyCode, event);
                        }
                    } else {
                        return super.onKeyDown(keyCode, event);
                    }

                    // In a password field, printable characters are sent as a '*' key press.
                    pendingEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                            KeyEvent.KEYCODE_STAR);
                    // The star code is passed as keyCode so the parameter and the event agree.
                    return super.onKeyDown(pendingEvent.getKeyCode(),
                            pendingEvent);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}

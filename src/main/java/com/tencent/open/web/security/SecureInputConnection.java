package com.tencent.open.web.security;

import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

/**
 * An input connection that, in a password field, commits each printable character as '*'.
 */
public class SecureInputConnection extends InputConnectionWrapper {
	/** Set by the view when backspace is pressed; cleared when a deletion is passed on. */
	public static boolean isReduceInput = false;

	public SecureInputConnection(InputConnection target, boolean mutable) {
		super(target, mutable);
	}

	/** Whether a password field shows the character as '*': printable ASCII, space aside. */
	public static boolean isMasked(int c) {
		// Example: 'a' and '!' are masked, while space (0x20), control characters and non-ASCII
		// characters pass through unchanged.
		return c >= 0x21 && c <= 0x7E;
	}

	@Override
	public boolean commitText(CharSequence text, int newCursorPosition) {
		// The flag is read on each commit, so a change takes effect at the next character.
		if (SecureJsInterface.isPWDEdit) {
			// The copy leaves the caller's text unchanged, but drops any styling spans; a null
			// text throws.
			StringBuilder masked = new StringBuilder(text);
			for (int i = 0; i < masked.length(); i++) {
				char c = masked.charAt(i);
				if (isMasked(c)) {
					masked.setCharAt(i, '*');
				}
			}
			text = masked;
		}
		return super.commitText(text, newCursorPosition);
	}

	@Override
	public boolean deleteSurroundingText(int beforeLength, int afterLength) {
		// Cleared before delegating, even when the wrapped connection refuses the deletion.
		isReduceInput = false;
		return super.deleteSurroundingText(beforeLength, afterLength);
	}
}

/*
 * Turns backspace into edits of the shared string GameView.nativeKbdOutput instead of passing it
 * on. A delete-key release trims that string's last character, and a one-character delete just
 * before the cursor is sent down the same path. All other key events and deletes go to the base
 * connection unchanged.
 */
package com.briverio.game;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

class RInputConnection extends BaseInputConnection {
	public RInputConnection(View targetView, boolean fullEditor) {
		super(targetView, fullEditor);
	}

	public boolean sendKeyEvent(KeyEvent event) {
		int len = 0;
		int keyCode = event.getKeyCode();
		if (GameView.nativeKbdOutput != null)
			len = GameView.nativeKbdOutput.length();
		// Only ACTION_UP is handled, so one press and release removes exactly one character; the
		// matching ACTION_DOWN goes to the base class.
		if ((keyCode == KeyEvent.KEYCODE_DEL)
				&& (event.getAction() == KeyEvent.ACTION_UP)) {
			if (len > 0) {
				GameView.nativeKbdOutput = GameView.nativeKbdOutput.substring(0,
						GameView.nativeKbdOutput.length() - 1);
			} else {
				GameView.nativeKbdOutput = "";
			}
			return true;
		}
		return super.sendKeyEvent(event);
	}

	public boolean deleteSurroundingText(int leftLength, int rightLength) {
		if ((leftLength == 1) && (rightLength == 0)) {
			return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
					KeyEvent.KEYCODE_DEL));
		} else {
			return super.deleteSurroundingText(leftLength, rightLength);
		}
	}
}

/*
 * Draws through GameRenderer and turns Android touch and key input into events queued on the
 * renderer, which hands them to the engine on a later frame. While GameActivity marks the soft
 * keyboard visible, typed characters are also appended to the shared nativeKbdOutput.
 */
package com.briverio.game;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.briverio.game.natives.Utils;

public class GameView extends GLSurfaceView
{
	/**
	 * Text typed for the engine: this view appends to it, and the engine reads and clears it
	 * through NDKJavaLink commands.
	 */
	public static String nativeKbdOutput = "";
	public GameRenderer mRenderer;

	public GameView(Context context)
	{
		super(context);
		mRenderer = new GameRenderer(context.getAssets());
		setRenderer(mRenderer);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		// the pointer that acts gets the action, the others move
		for (int i = 0; i < e.getPointerCount(); i++)
		{
			// When a second finger goes down, getActionIndex is 1, so pointer 1 gets
			// ACTION_POINTER_DOWN and pointer 0 is sent as a move.
			int type = (i == e.getActionIndex()) ? e.getActionMasked() : MotionEvent.ACTION_MOVE;
			mRenderer.queueTouchEvent(new MyTouchEvent(e.getX(i), e.getY(i), type, e.getPointerId(i)));
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		mRenderer.queueKeyEvent(new MyKeyEvent(keyCode, KeyEvent.ACTION_DOWN));
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// getUnicodeChar is 0 for keys with no character, such as arrows, so those add no text but
		// still reach the engine.
		if (GameActivity.mKeyboardVisible && event.getUnicodeChar() != 0)
			nativeKbdOutput += (char) event.getUnicodeChar();
		mRenderer.queueKeyEvent(new MyKeyEvent(keyCode, KeyEvent.ACTION_UP));
		return true;
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
	{
		if (GameActivity.mKeyboardVisible && event.getCharacters() != null)
			nativeKbdOutput += event.getCharacters();
		return true;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		// the player closed the soft keyboard with back
		if (keyCode == KeyEvent.KEYCODE_BACK && GameActivity.mKeyboardVisible && event.getAction() == KeyEvent.ACTION_UP)
		{
			GameActivity.mKeyboardVisible = false;
			Utils.HideRevoKbd();
		}
		// The return value is passed through, so the back key is not consumed here.
		return super.onKeyPreIme(keyCode, event);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs)
	{
		outAttrs.inputType = EditorInfo.TYPE_CLASS_TEXT;
		outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
		return new RInputConnection(this, false);
	}
}

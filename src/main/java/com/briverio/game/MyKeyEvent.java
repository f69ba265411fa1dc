/*
 * Holds a key code and its KeyEvent action until the renderer's next frame.
 */
package com.briverio.game;

class MyKeyEvent
{
	final int keyCode;
	final int type;

	MyKeyEvent(int keyCode, int type)
	{
		this.keyCode = keyCode;
		this.type = type;
	}
}

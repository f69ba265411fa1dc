/*
 * Holds one pointer's position, masked action and id, queued for the renderer.
 */
package com.briverio.game;

class MyTouchEvent
{
	final float x;
	final float y;
	final int type;
	final int id;

	MyTouchEvent(float x, float y, int type, int id)
	{
		this.x = x;
		this.y = y;
		this.type = type;
		this.id = id;
	}
}

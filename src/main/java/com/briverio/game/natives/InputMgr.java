package com.briverio.game.natives;

/**
 * The engine's input queue. Each native method throws UnsatisfiedLinkError if called before its
 * native library is loaded.
 */
public class InputMgr {

    public static native void AddTouchEvent(float x, float y, int type, int id);
    public static native void AddKeyEvent(int keyCode, int type);
}

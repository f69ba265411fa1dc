package com.briverio.game.natives;

/**
 * The engine's game loop. Each native method throws UnsatisfiedLinkError if called before its
 * native library is loaded.
 */
public class Game {

    public static native void Init(int width, int height, int t, boolean tvMode);
    public static native void ReloadTextures();
    public static native boolean AllowChangeOrientation();
    public static native void Update();
    public static native void Render();
    public static native boolean ForceQuit();
}

package com.briverio.game.natives;

/**
 * The engine's file paths. Each native method throws UnsatisfiedLinkError if called before its
 * native library is loaded.
 */
public class FileMgr {

    public static native void SetDocDir(String path);
    public static native void SetAppDir(String path);
    public static native void SetPatchDir(String path);
    public static native void SetApkPath(String path);
}

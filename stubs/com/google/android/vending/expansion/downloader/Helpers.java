package com.google.android.vending.expansion.downloader;

import android.content.Context;

/** Replacement for the expansion downloader's file naming (not served). */
public class Helpers
{
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode)
    {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }
}

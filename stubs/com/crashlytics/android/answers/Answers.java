package com.crashlytics.android.answers;

import android.util.Log;

/** Stand-in for Fabric's Answers analytics (not served): it logs each event with its attributes. */
public class Answers
{
    private static final Answers instance = new Answers();

    public static Answers getInstance()
    {
        return instance;
    }

    public void logCustom(CustomEvent event)
    {
        Log.d("Answers", event.toString());
    }
}

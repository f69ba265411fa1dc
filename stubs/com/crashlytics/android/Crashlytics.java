package com.crashlytics.android;

/** Stand-in for the Crashlytics kit of Fabric (not served): nothing to report to. */
public class Crashlytics
{
}

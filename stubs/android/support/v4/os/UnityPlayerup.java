package android.support.v4.os;

import android.content.Context;

/**
 * Stand-in for an outside class whose code is not here and whose purpose nothing in the project
 * tells: c does nothing.
 */
public class UnityPlayerup
{
    public static void c(Context context, int i)
    {
    }
}

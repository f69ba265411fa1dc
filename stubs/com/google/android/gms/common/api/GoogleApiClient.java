package com.google.android.gms.common.api;

import com.google.android.gms.games.Player;

/**
 * Stand-in for the Play services client (Play Games is a sign-in service, not served): it is
 * connected while a player is signed in through the sign-in helper.
 */
public class GoogleApiClient
{
    public Player player;

    public boolean isConnected()
    {
        return player != null;
    }
}

package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Player;

/**
 * Stand-in for the Play Games sign-in helper (a sign-in service, not served). A sign-in fails
 * unless a test's or the start's own call has named the player to sign in ({@link #signingIn}).
 * The lifecycle hooks have nothing to do here.
 */
public class GameHelper
{
    public static final int CLIENT_GAMES = 1;

    public interface GameHelperListener
    {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    /** The player that the next sign-in signs in; null makes it fail. */
    public static Player signingIn = null;

    private final GoogleApiClient client = new GoogleApiClient();
    private GameHelperListener listener;

    public GameHelper(Activity activity, int clientsToUse)
    {
    }

    public void setup(GameHelperListener l)
    {
        listener = l;
    }

    public void onStart(Activity activity)
    {
    }

    public void onStop()
    {
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent)
    {
    }

    public GoogleApiClient getApiClient()
    {
        return client;
    }

    public boolean isConnecting()
    {
        return false;
    }

    public boolean isSignedIn()
    {
        return client.isConnected();
    }

    public void beginUserInitiatedSignIn()
    {
        client.player = signingIn;
        if (isSignedIn())
            listener.onSignInSucceeded();
        else
            listener.onSignInFailed();
    }
}

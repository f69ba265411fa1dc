/*
 * Static bridge between Java and native code. Most members are native entry points whose bodies
 * live in a native library. Two static fields hold device values for other code to read.
 * StartAsyncHttpRequest runs an AsyncHttpRequest on a new thread. Calling any native method throws
 * UnsatisfiedLinkError unless a library providing it has been loaded first.
 */
package com.briverio.game.natives;

import com.briverio.game.AsyncHttpRequest;

public class Utils {

    /**
     * Plain static fields with no default value, so they read as null until some caller assigns
     * them.
     */
    public static String Android_ID;
    public static String DevLocale;

    public static native void Register();
    public static native boolean Exit(boolean value);
    public static native void SetDeviceLanguage(String lang);
    public static native void SetDUID(String duid);
    public static native void SetDeviceInfo(String device, String OS, String UID);
    /**
     * Java body with no statements, so messages passed here are dropped.
     */
    public static void Print(String msg) {
    }
    public static native void PurchasesRestored(int count);
    public static native boolean GetExitFlag();
    public static native void GooglePlayJoinGame(String p_devluid, String p_hash);
    public static native void GooglePlayCreateGame(String p_gleafsrahc);
    public static native void GooglePlayStartGame();
    public static native void GooglePlayAddGPUID(String p_uid);
    public static native void GooglePlayCleanGPUIDs();
    public static native void GooglePlayIncrementPostsCount();
    public static native void HideRevoKbd();
    public static native void SetControllerState(boolean state);
    public static native void PurchasesRestoredFailed(int err);
    public static native void GoogleAuthStopped(boolean result);
    public static native void AdResponse(int result);

    /**
     * Each call starts its own thread and returns at once without waiting for it; hashKey and
     * reqID are handed unchanged to AsyncHttpRequest.
     */
    public static void StartAsyncHttpRequest(String hashKey, int reqID) {
        Thread multiThread = new Thread(new AsyncHttpRequest(hashKey, reqID));
        multiThread.start();
    }

    public static native void StopFMod();
    public static native void CheckResponse(String key, int reqID);
    public static native void InitAll();
    public static native void DestroyAll();
    public static native void SetResolution(int res1, int res2);
    public static native void SendPlayerID(String str);
    public static native void SendPlayerAlias(String str);
    public static native void PurchaseResponse(int res, String productID, int statID, int reqID);
}
